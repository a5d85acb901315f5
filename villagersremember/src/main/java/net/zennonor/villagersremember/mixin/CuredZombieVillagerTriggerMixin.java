/*
 * Hooks the start of the zombie-villager-cured advancement trigger and records one CURE action for
 * the curing player.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.advancements.triggers.CuredZombieVillagerTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Emits a cure when a player cures a zombie villager; there is nothing to filter on.
 */
@Mixin(CuredZombieVillagerTrigger.class)
abstract class CuredZombieVillagerTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$cured(ServerPlayer player, Zombie zombieVillager, Villager target,
                                         CallbackInfo ci) {
        // The filter accepts every CURE objective, because neither the zombie nor the resulting
        // villager is checked. At HEAD the cure is recorded before the trigger evaluates its own
        // criteria.
        Actions.record(player, Objective.Type.CURE, 1, o -> true);
    }
}
