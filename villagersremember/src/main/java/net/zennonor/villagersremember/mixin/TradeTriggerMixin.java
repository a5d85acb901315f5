/*
 * Records one TRADE action for each trade a player completes with a merchant.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.advancements.triggers.TradeTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.ItemStack;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records the bought item of each trade. */
@Mixin(TradeTrigger.class)
abstract class TradeTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$traded(ServerPlayer player, AbstractVillager merchant, ItemStack bought,
                                          CallbackInfo ci) {
        // Only the bought stack is matched. The merchant is ignored, and the stack's count does
        // not change the amount, which stays 1.
        Actions.record(player, Objective.Type.TRADE, 1, o -> o.matchesItem(bought));
    }
}
