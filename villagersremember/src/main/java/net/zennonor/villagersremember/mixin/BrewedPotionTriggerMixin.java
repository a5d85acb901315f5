package net.zennonor.villagersremember.mixin;

import net.minecraft.advancements.triggers.BrewedPotionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.alchemy.Potion;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records a brewed potion taken out of a brewing stand. */
@Mixin(BrewedPotionTrigger.class)
abstract class BrewedPotionTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$brewed(ServerPlayer player, Holder<Potion> potion, CallbackInfo ci) {
        // Each potion taken adds 1 to the objectives that match its potion.
        Actions.record(player, Objective.Type.BREW, 1, o -> o.matchesPotion(potion));
    }
}
