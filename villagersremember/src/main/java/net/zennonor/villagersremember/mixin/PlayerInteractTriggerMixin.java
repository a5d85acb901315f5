/*
 * Turns the player-interacts-with-entity advancement trigger into SHEAR or MILK progress. The held
 * item chooses the action and the entity's type filters the objectives.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.advancements.triggers.PlayerInteractTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records shearing and milking from the server's own entity-interaction trigger.
 */
@Mixin(PlayerInteractTrigger.class)
abstract class PlayerInteractTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$interacted(ServerPlayer player, ItemStack item, Entity entity, CallbackInfo ci) {
        // Only the held item picks the action. Shears count as shearing, an empty bucket counts as
        // milking, and any other item records nothing.
        if (item.is(Items.SHEARS)) {
            Actions.record(player, Objective.Type.SHEAR, 1, o -> o.matchesEntity(entity.getType()));
        } else if (item.is(Items.BUCKET)) {
            // Every entity used with a bucket reaches this call; the objective's entity filter
            // decides which types count.
            Actions.record(player, Objective.Type.MILK, 1, o -> o.matchesEntity(entity.getType()));
        }
    }
}
