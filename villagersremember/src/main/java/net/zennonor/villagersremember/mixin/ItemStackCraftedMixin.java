/*
 * Passes each crafted stack and its craft count to ActionHooks.crafted when a server player takes
 * it.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.zennonor.villagersremember.ActionHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Observes crafting/smelting the moment a stack is claimed.
 */
@Mixin(ItemStack.class)
abstract class ItemStackCraftedMixin {

    @Inject(method = "onCraftedBy", at = @At("HEAD"))
    private void villagersremember$crafted(Player player, int craftCount, CallbackInfo ci) {
        // Players that are not ServerPlayer instances are skipped, so crafts are only counted on
        // the server side.
        if (player instanceof ServerPlayer serverPlayer) {
            // The double cast lets the mixin pass the target ItemStack itself. craftCount is
            // forwarded unchanged.
            ActionHooks.crafted(serverPlayer, (ItemStack) (Object) this, craftCount);
        }
    }
}
