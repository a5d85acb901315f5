package net.zennonor.villagersremember.mixin;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.zennonor.villagersremember.Prices;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Wraps vanilla's special prices, set for the player as trading starts, with the player's own. */
@Mixin(Villager.class)
abstract class VillagerPricesMixin {

    @Inject(method = "updateSpecialPrices", at = @At("HEAD"))
    private void villagersremember$beforePrices(Player player, CallbackInfo ci) {
        // Queued gossip is cleaned up before vanilla reads the reputation from it.
        Prices.beforeVanilla((Villager) (Object) this, player);
    }

    @Inject(method = "updateSpecialPrices", at = @At("TAIL"))
    private void villagersremember$prices(Player player, CallbackInfo ci) {
        Prices.apply((Villager) (Object) this, player);
    }
}
