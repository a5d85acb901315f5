package net.zennonor.villagersremember.paper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.zennonor.villagersremember.ActionHooks;

/**
 * Wraps the stonecutter's result slot: placing and taking are handed on to the real slot, while
 * quick-crafted output is reported to {@link ActionHooks#crafted} for the given player.
 */
final class StonecutterTake extends Slot
{
    private final Slot slot;
    private final ServerPlayer player;

    StonecutterTake(Slot slot, ServerPlayer player)
    {
        super(slot.container, slot.getContainerSlot(), slot.x, slot.y);
        this.slot = slot;
        this.player = player;
        // The super constructor does not copy the menu index, so it is taken from the wrapped slot
        // and the wrapper answers to the same index as the slot it replaces.
        this.index = slot.index;
    }

    @Override
    public boolean mayPlace(ItemStack stack)
    {
        return this.slot.mayPlace(stack);
    }

    @Override
    public void onTake(Player player, ItemStack carried)
    {
        // Taking is passed on unchanged, so the real slot's own take handling still runs.
        this.slot.onTake(player, carried);
    }

    /**
     * Reports the crafted stack and count to the action hooks.
     */
    protected void onQuickCraft(ItemStack original, int count)
    {
        // The count is reported as given, for the player fixed at construction rather than any
        // player passed to other calls.
        ActionHooks.crafted(player, original, count);
    }
}
