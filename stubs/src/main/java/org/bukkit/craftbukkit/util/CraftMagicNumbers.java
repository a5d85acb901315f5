// Stand-in for CraftBukkit's CraftMagicNumbers: maps Bukkit materials to registered Minecraft items.
package org.bukkit.craftbukkit.util;

import java.util.Locale;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import org.bukkit.Material;

public final class CraftMagicNumbers {
    private CraftMagicNumbers() {}

    public static Item getItem(Material material) {
        return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(material.name().toLowerCase(Locale.ROOT)));
    }
}
