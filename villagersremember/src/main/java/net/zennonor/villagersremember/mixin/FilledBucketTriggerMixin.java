/*
 * Records one FILL_BUCKET action each time the fill-bucket advancement trigger fires for a player.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.advancements.triggers.FilledBucketTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Observes fill-bucket events as they enter the criteria system. */
@Mixin(FilledBucketTrigger.class)
abstract class FilledBucketTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$filled(ServerPlayer player, ItemStack bucket, CallbackInfo ci) {
        // Objectives are matched against the filled bucket stack, not against the fluid source it
        // came from.
        Actions.record(player, Objective.Type.FILL_BUCKET, 1, o -> o.matchesItem(bucket));
    }
}
