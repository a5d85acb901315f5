/*
 * Reports each server-side block break to ActionHooks in two calls. The first carries the block
 * state read before destroyBlock runs; the second carries the player, position and success flag
 * once it returns. ActionHooks therefore sees breaking before broken for each attempt.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.zennonor.villagersremember.ActionHooks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Observes block breaking: the state before the break, and whether the break succeeded.
 */
@Mixin(ServerPlayerGameMode.class)
abstract class DestroyBlockMixin {

    @Shadow protected ServerLevel level;
    @Shadow @Final protected ServerPlayer player;

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void villagersremember$breaking(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // The state is read at HEAD because after a successful break the position already holds
        // the replacement state.
        ActionHooks.breaking(level.getBlockState(pos));
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void villagersremember$broken(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // RETURN covers every return point, so failed breaks also reach broken, with false.
        // getReturnValueZ gives the unboxed boolean.
        ActionHooks.broken(player, pos, cir.getReturnValueZ());
    }
}
