/*
 * Turns the fishing-rod-hooked advancement trigger into CATCH progress, recorded separately for
 * each reeled-in stack.
 */
package net.zennonor.villagersremember.mixin;

import java.util.Collection;

import net.minecraft.advancements.triggers.FishingRodHookedTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Emits the caught count of each stack reeled in. */
@Mixin(FishingRodHookedTrigger.class)
abstract class FishingRodHookedTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$caught(ServerPlayer player, ItemStack rod, FishingHook hook,
                                          Collection<ItemStack> items, CallbackInfo ci) {
        // An empty collection records nothing. Each stack is matched on its own, so a mixed catch
        // only credits objectives that match each item.
        for (ItemStack stack : items) {
            // The amount is the stack size: a stack of 3 adds 3 to a matching objective, not 1.
            Actions.record(player, Objective.Type.CATCH, stack.getCount(), o -> o.matchesItem(stack));
        }
    }
}
