/*
 * Wraps a brewing-stand potion slot, forwarding placement, stack size and icon to the wrapped
 * slot, and credits BREW objectives on take.
 */
package net.zennonor.villagersremember.paper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

/** Wraps a brewing-stand potion slot and records a brew when a potion is taken from it. */
final class PotionTake extends Slot {
    private final Slot slot;

    PotionTake(Slot slot) {
        super(slot.container, slot.getContainerSlot(), slot.x, slot.y);
        this.slot = slot;
        // The menu index is copied, as the wrapper replaces the original in the same menu
        // position.
        this.index = slot.index;
    }

    @Override public boolean mayPlace(ItemStack stack) {
        return slot.mayPlace(stack);
    }

    @Override public int getMaxStackSize() {
        return slot.getMaxStackSize();
    }

    @Override public int getMaxStackSize(ItemStack stack) {
        return slot.getMaxStackSize(stack);
    }

    @Override public Identifier getNoItemIcon() {
        return slot.getNoItemIcon();
    }

    @Override public void onTake(Player player, ItemStack carried) {
        // The potion contents are read before the wrapped slot handles the take.
        PotionContents contents = carried.get(DataComponents.POTION_CONTENTS);
        slot.onTake(player, carried);
        // Only server players taking an item with potion contents that name a potion are credited,
        // one brew per take.
        if (contents != null && player instanceof ServerPlayer sp)
            contents.potion().ifPresent(potion -> Actions.record(sp, Objective.Type.BREW, 1,
                    o -> o.matchesPotion(potion)));
    }
}
