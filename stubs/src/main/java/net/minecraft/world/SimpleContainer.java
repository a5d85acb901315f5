// Stand-in for Minecraft's SimpleContainer: a fixed number of item slots held in a list.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }

    @Override public int getContainerSize() { return items.size(); }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    /** Tops up matching stacks, then fills empty slots; returns what did not fit (EMPTY if all did). */
    public ItemStack addItem(ItemStack stack) {
        ItemStack left = stack.copy();
        for (ItemStack have : items) {
            if (left.isEmpty()) break;
            if (have.isEmpty() || !ItemStack.isSameItemSameComponents(have, left)) continue;
            int n = Math.min(left.getCount(), Math.min(getMaxStackSize(), have.getMaxStackSize()) - have.getCount());
            if (n > 0) { have.grow(n); left.shrink(n); }
        }
        for (int i = 0; i < items.size() && !left.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, left.split(Math.min(getMaxStackSize(), left.getMaxStackSize())));
        }
        setChanged();
        return left.isEmpty() ? ItemStack.EMPTY : left;
    }
}
