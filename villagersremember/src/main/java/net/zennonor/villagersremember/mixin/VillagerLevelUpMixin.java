package net.zennonor.villagersremember.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.zennonor.villagersremember.Trust;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires when a villager's merchant career advances to the next level and reports it to
 * {@link Trust} for the last player who traded with it. Injecting at {@code TAIL} means the
 * level-up has already happened.
 */
@Mixin(Villager.class)
abstract class VillagerLevelUpMixin {

    /**
     * This field may be null, or may hold a player that is not a server player.
     */
    @Shadow private Player lastTradedPlayer;

    @Inject(method = "increaseMerchantCareer", at = @At("TAIL"))
    private void villagersremember$levelledUp(ServerLevel level, CallbackInfo ci) {
        // The check skips level-ups with no server player recorded as the last trader, so nothing
        // is reported for them.
        if (this.lastTradedPlayer instanceof ServerPlayer player) {
            Trust.tradedUp(player, (Villager) (Object) this);
        }
    }
}
