// Stand-in for CraftBukkit's CraftItemStack: a Bukkit item stack wrapping a Minecraft ItemStack.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.item.ItemStack;

public class CraftItemStack extends org.bukkit.inventory.ItemStack {
    private final ItemStack handle;

    private CraftItemStack(ItemStack handle) {
        this.handle = handle;
    }

    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack stack) {
        // Non-Craft stacks give EMPTY; CraftBukkit converts them by material.
        return stack instanceof CraftItemStack c ? c.handle.copy() : ItemStack.EMPTY;
    }

    public static CraftItemStack asBukkitCopy(ItemStack stack) {
        return new CraftItemStack(stack.copy());
    }
}
