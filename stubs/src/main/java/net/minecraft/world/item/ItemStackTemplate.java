// Stand-in for Minecraft's ItemStackTemplate: an immutable snapshot of a non-empty item stack.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public record ItemStackTemplate(Holder<Item> typeHolder, int count, ItemStack stack) implements ItemInstance {
    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Stack must not be empty");
        return new ItemStackTemplate(stack.typeHolder(), stack.getCount(), stack.copy());
    }
}
