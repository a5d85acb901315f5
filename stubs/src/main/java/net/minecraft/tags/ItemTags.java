// Stand-in for Minecraft's ItemTags: item tag keys (members are bound by Items).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> LOGS = create("logs");
    public static final TagKey<Item> WOOL = create("wool");

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
