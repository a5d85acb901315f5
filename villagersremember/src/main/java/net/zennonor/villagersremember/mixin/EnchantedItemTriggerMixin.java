package net.zennonor.villagersremember.mixin;

import net.minecraft.advancements.triggers.EnchantedItemTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.zennonor.villagersremember.ActionHooks;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Objective;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Emits a single-item enchant, gated by the objective's minimum level. */
@Mixin(EnchantedItemTrigger.class)
abstract class EnchantedItemTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void villagersremember$enchanted(ServerPlayer player, ItemStack item, int levels, CallbackInfo ci) {
        // The levels spent are 1 to 3, so the cost the player chose (EnchantmentMenuMixin) must
        // reach the objective's minLevel. An objective with an empty target accepts any enchanted
        // item.
        int level = ActionHooks.enchantLevel(player, levels);
        Actions.record(player, Objective.Type.ENCHANT, 1,
                o -> level >= o.minLevel() && (o.target().isEmpty() || o.matchesItem(item)));
    }
}
