// Stand-in for Minecraft's ItemInstance: anything that names an item type (a stack or a stack template).
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public interface ItemInstance {
    Holder<Item> typeHolder();
}
