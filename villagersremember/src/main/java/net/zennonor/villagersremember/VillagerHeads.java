package net.zennonor.villagersremember;

import com.google.common.collect.ImmutableMultimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.objects.PlayerSprite;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * Villager heads by profession and type.
 *
 * <p>Textures are read from {@code assets/villagersremember/heads.json} as
 * {@code "profession/type" -> texture} pairs and used as player head profiles whose id is
 * derived from the texture.
 */
public final class VillagerHeads {
    /**
     * Keys are "profession/type". load only adds to the map and never clears it.
     */
    private static final Map<String, String> TEXTURES = new HashMap<>();

    public static void load() {
        try (InputStream in = VillagerHeads.class.getClassLoader()
                .getResourceAsStream("assets/villagersremember/heads.json")) {
            // With no resource, every lookup finds nothing, so faces are empty and heads are
            // emeralds.
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet())
                TEXTURES.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            VillagersRemember.LOG.warn("Could not read villager heads: {}", e.toString());
        }
    }

    /** The texture for the profession and type, else its plains one, else its "any" one; null if none exists. */
    public static ResolvableProfile profile(String profession, String type) {
        String texture = TEXTURES.get(profession + "/" + type);
        if (texture == null) texture = TEXTURES.get(profession + "/plains");
        if (texture == null) texture = TEXTURES.get(profession + "/any");
        if (texture == null) return null;

        // A name-based UUID of the texture bytes, so the same texture always gives the same
        // profile id.
        UUID id = UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8));
        var properties = new PropertyMap(ImmutableMultimap.of("textures", new Property("textures", texture)));
        return ResolvableProfile.createResolved(new GameProfile(id, "Villager", properties));
    }

    /** The head as an inline text sprite, or empty text when there is no texture. */
    public static MutableComponent face(String profession, String type) {
        ResolvableProfile profile = profile(profession, type);
        if (profile == null) return Component.empty();
        // White is set explicitly so the sprite does not take the color of the text around it.
        return Component.object(new PlayerSprite(profile, true))
                .withStyle(style -> style.withColor(ChatFormatting.WHITE));
    }

    /** A player head with the villager texture, or an emerald when there is no texture. */
    public static ItemStack head(String profession, String type) {
        ResolvableProfile profile = profile(profession, type);
        if (profile == null) return new ItemStack(Items.EMERALD);
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        stack.set(DataComponents.PROFILE, profile);
        return stack;
    }
}
