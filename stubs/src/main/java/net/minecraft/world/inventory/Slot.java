// Stand-in for Minecraft's Slot: one container slot shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() { return slot; }

    public ItemStack getItem() { return container.getItem(slot); }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) { return true; }

    public int getMaxStackSize() { return container.getMaxStackSize(); }

    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    /** The sprite shown in an empty slot; none by default. */
    public Identifier getNoItemIcon() { return null; }

    public void onTake(Player player, ItemStack carried) { container.setChanged(); }

    /** Results were quick-crafted out of this slot: the old stack less the new one is how many were made. */
    public void onQuickCraft(ItemStack newStack, ItemStack oldStack) {
        int made = oldStack.getCount() - newStack.getCount();
        if (made > 0) onQuickCraft(oldStack, made);
    }

    /** Told how many results were just made when the result is taken by quick-crafting. */
    protected void onQuickCraft(ItemStack original, int count) {}
}
