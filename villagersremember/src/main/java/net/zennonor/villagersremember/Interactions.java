/*
 * Sends server-side main-hand right-clicks on entities and blocks to the mod's dialogs, and
 * returns PASS whenever it does not act so the game's own handling goes on. Both handlers first
 * pass through handled(), which drops client-side calls, off-hand clicks, non-server players and
 * spectators. Entity clicks then branch on wandering trader versus adult villager. Block clicks
 * also need the bell config switch, a bell block and a village found for that bell.
 */
package net.zennonor.villagersremember;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.zennonor.villagersremember.ui.ErrandDialogs;

/**
 * Right-clicks shared by every loader: a villager opens its greeting, a bell its village board,
 * and a wandering trader gets the legend goods before vanilla trading opens.
 */
public final class Interactions {

    public static InteractionResult onUseEntity(Player player, Level level, InteractionHand hand,
                                                Entity entity, EntityHitResult hit) {
        // handled() returns null for any click it rejects, and null fails the instanceof pattern,
        // so this one test both filters the click and binds serverPlayer.
        if (!(handled(player, level, hand) instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        if (entity instanceof WanderingTrader trader) {
            Fame.legendGoods(serverPlayer, trader);
            return InteractionResult.PASS;
        }
        // Baby villagers, or a disabled talkMenu, fall through to PASS and keep vanilla behaviour;
        // SUCCESS consumes the click once the greeting is shown.
        if (entity instanceof Villager villager && !villager.isBaby() && ErrandsConfig.INSTANCE.talkMenu) {
            ErrandDialogs.greet(serverPlayer, villager);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // The checks short-circuit in order, so the block state is read only for an accepted click
        // with the board enabled.
        if (!(handled(player, level, hand) instanceof ServerPlayer serverPlayer)
                || !ErrandsConfig.INSTANCE.bellOpensBoard
                || !level.getBlockState(hit.getBlockPos()).is(Blocks.BELL)) return InteractionResult.PASS;
        // Keying by dimension as well as position keeps bells at equal coordinates in different
        // dimensions apart.
        GlobalPos bell = GlobalPos.of(level.dimension(), hit.getBlockPos());
        // The cast relies on handled() having rejected client-side levels; a bell outside any
        // village gives an empty Optional and so PASS.
        return Villages.villageOf((ServerLevel) level, bell).map(village -> {
            ErrandDialogs.board(serverPlayer, bell, village.center);
            return InteractionResult.SUCCESS;
        }).orElse(InteractionResult.PASS);
    }

    /** The server player behind a main-hand click, or null when the click is not ours to handle. */
    private static ServerPlayer handled(Player player, Level level, InteractionHand hand) {
        return !level.isClientSide() && hand == InteractionHand.MAIN_HAND
                && player instanceof ServerPlayer serverPlayer && !serverPlayer.isSpectator() ? serverPlayer : null;
    }

    private Interactions() {}
}
