/*
 * Hooks vanilla's tame-animal advancement trigger so each taming adds 1 to the player's TAME
 * objectives that match the animal's type.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.advancements.triggers.TameAnimalTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Animal;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records animals a player tames. */
@Mixin(TameAnimalTrigger.class)
abstract class TameAnimalTriggerMixin {

    /**
     * At HEAD the count is taken on every call of trigger, before vanilla's own handling.
     */
    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$tamed(ServerPlayer player, Animal animal, CallbackInfo ci) {
        // Only objectives whose matchesEntity accepts this animal's type receive the 1.
        Actions.record(player, Objective.Type.TAME, 1, o -> o.matchesEntity(animal.getType()));
    }
}
