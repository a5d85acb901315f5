/*
 * Splits block interactions reported through the shared ItemUsedOnLocationTrigger by which
 * registered instance fired. A placed block becomes PLANT progress filtered by the placed item.
 * Bone meal used on a block becomes BONEMEAL progress. Any other use of this trigger class records
 * nothing.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.advancements.triggers.ItemUsedOnLocationTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.Items;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Observes block interactions. The same trigger class backs both the placed-block and the
 * item-used-on-block criteria, so the instance tells them apart.
 */
@Mixin(ItemUsedOnLocationTrigger.class)
abstract class ItemUsedOnLocationTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$used(ServerPlayer player, BlockPos pos, ItemInstance used, CallbackInfo ci) {
        // The Item is taken from the used instance's type holder so it can be compared by identity
        // below and matched against objectives.
        Item item = used.typeHolder().value();

        // Both criteria are instances of this same class, so only an identity comparison with the
        // CriteriaTriggers constants tells them apart. The cast to Object allows comparing the
        // mixin's this.
        if ((Object) this == CriteriaTriggers.PLACED_BLOCK) {
            Actions.record(player, Objective.Type.PLANT, 1, o -> o.matchesItem(item));
        } else if ((Object) this == CriteriaTriggers.ITEM_USED_ON_BLOCK && item == Items.BONE_MEAL) {
            // Every BONEMEAL objective matches, whatever block was fertilised.
            Actions.record(player, Objective.Type.BONEMEAL, 1, o -> true);
        }
    }
}
