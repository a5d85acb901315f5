package net.zennonor.villagersremember.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.zennonor.villagersremember.ActionHooks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Remembers the level cost of the enchanting option a player clicks, for EnchantedItemTriggerMixin. */
@Mixin(EnchantmentMenu.class)
abstract class EnchantmentMenuMixin {

    @Shadow @Final public int[] costs;

    @Inject(method = "clickMenuButton", at = @At("HEAD"))
    private void villagersremember$chosen(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        // HEAD runs before vanilla checks the id, so an id outside the options is skipped here.
        if (player instanceof ServerPlayer serverPlayer && id >= 0 && id < costs.length) {
            ActionHooks.enchantChosen(serverPlayer, costs[id]);
        }
    }
}
