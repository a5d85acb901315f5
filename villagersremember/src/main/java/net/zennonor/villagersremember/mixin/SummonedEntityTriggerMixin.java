/*
 * Records one SUMMON action whenever the summoned-entity advancement trigger fires for a player.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.advancements.triggers.SummonedEntityTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records entities a player summons.
 */
@Mixin(SummonedEntityTrigger.class)
abstract class SummonedEntityTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$summoned(ServerPlayer player, Entity entity, CallbackInfo ci) {
        // Objectives filter only on the summoned entity's type; each matching objective gains 1.
        Actions.record(player, Objective.Type.SUMMON, 1, o -> o.matchesEntity(entity.getType()));
    }
}
