package net.zennonor.villagersremember.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.objects.AtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.zennonor.villagersremember.VillagersRemember;

/**
 * Inline item icons for text, drawn as atlas sprites.
 *
 * <p>The table is read from {@code assets/villagersremember/icons.json}, mapping an item id to
 * {@code "atlas|sprite"}.
 */
public final class Icons
{
    /** Item id to its atlas and sprite identifiers. */
    private static final Map<String, Identifier[]> SPRITES = new HashMap<>();

    public static void load()
    {
        try(InputStream in = Icons.class.getClassLoader().getResourceAsStream("assets/villagersremember/icons.json"))
        {
            // A missing file leaves the table empty, so every icon is an empty component.
            if(in == null) return;
            JsonObject json = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for(Map.Entry<String, JsonElement> e : json.entrySet())
            {
                // Each value must have the form atlas|sprite. A value without a bar makes parts[1]
                // throw, which stops loading at that entry.
                String[] parts = e.getValue().getAsString().split("\\|");
                SPRITES.put(e.getKey(), new Identifier[] { Identifier.parse(parts[0]), Identifier.parse(parts[1]) });
            }
        }
        catch(Exception e)
        {
            // Any failure is only logged. Entries read before it stay in the table.
            VillagersRemember.LOG.warn("Could not read item icons: {}", e.toString());
        }
    }

    /** The item's icon followed by a space, or an empty component if the item has no icon. */
    public static MutableComponent of(Item item)
    {
        // Items are looked up by their full registry id, such as minecraft:emerald.
        Identifier[] sprite = SPRITES.get(BuiltInRegistries.ITEM.getKey(item).toString());
        if(sprite == null) return Component.empty();

        return Component.empty()
                .append(Component.object(new AtlasSprite(sprite[0], sprite[1]))
                        .withStyle(s -> s.withColor(ChatFormatting.WHITE)))
                .append(" ");
    }

}
