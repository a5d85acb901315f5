// Stand-in for Minecraft's player Inventory: 36 main slots (the first 9 the hotbar) plus the offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SLOT_OFFHAND = 40;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    private ItemStack offhand = ItemStack.EMPTY;
    private int selected;

    public List<ItemStack> getNonEquipmentItems() { return items; }

    public ItemStack getItem(int slot) {
        return slot == SLOT_OFFHAND ? offhand : slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot == SLOT_OFFHAND) offhand = stack;
        else items.set(slot, stack);
    }

    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = slot; }
    public ItemStack getSelectedItem() { return items.get(selected); }

    /** Merges the stack into matching stacks, then empty slots; returns whether all of it fitted (the rest stays in stack). */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack have = items.get(i);
                if (pass == 0 && !have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack)) {
                    int n = Math.min(stack.getCount(), have.getMaxStackSize() - have.getCount());
                    if (n > 0) {
                        have.grow(n);
                        stack.shrink(n);
                    }
                } else if (pass == 1 && have.isEmpty()) {
                    int n = Math.min(stack.getCount(), stack.getMaxStackSize());
                    items.set(i, stack.copyWithCount(n));
                    stack.shrink(n);
                }
            }
        }
        return stack.isEmpty();
    }

    public void setChanged() {
        // Nothing listens for inventory changes here.
    }
}
