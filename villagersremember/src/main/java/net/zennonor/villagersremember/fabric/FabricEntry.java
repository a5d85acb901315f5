/*
 * Sets up the mod on Fabric. It installs Fabric-backed Platform services first, runs the shared
 * init, registers the config-sync payloads and their receivers, and then connects server
 * lifecycle, tick, interaction, living-entity, connection and command events to the shared
 * handlers. Platform.set comes first because Platform.get() throws until it has run.
 */
package net.zennonor.villagersremember.fabric;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.zennonor.villagersremember.ActionHooks;
import net.zennonor.villagersremember.ConfigSync;
import net.zennonor.villagersremember.Interactions;
import net.zennonor.villagersremember.Maps;
import net.zennonor.villagersremember.Platform;
import net.zennonor.villagersremember.Tracking;
import net.zennonor.villagersremember.VillagersRemember;

/** Fabric entry point: the same wiring as NeoForgeEntry, on Fabric API's events. */
public final class FabricEntry implements ModInitializer {

    @Override
    public void onInitialize() {
        FabricLoader loader = FabricLoader.getInstance();
        // Each service reads through the captured FabricLoader; send goes out over Fabric's server
        // play networking.
        Platform.set(new Platform.Services() {
            @Override public Path configDir() { return loader.getConfigDir(); }

            @Override public boolean isModLoaded(String id) { return loader.isModLoaded(id); }

            @Override public String version() {
                // Reads the version from this mod's own container metadata; orElseThrow fails if
                // no container is loaded under MOD_ID.
                return loader.getModContainer(VillagersRemember.MOD_ID).orElseThrow()
                        .getMetadata().getVersion().getFriendlyString();
            }

            // UpdateCheck sends this string as the loaders filter of its release query.
            @Override public String loader() { return "fabric"; }

            @Override public void send(ServerPlayer player, CustomPacketPayload payload) {
                ServerPlayNetworking.send(player, payload);
            }
        });

        // Runs only after Platform.set above, so shared code can reach Platform.get() during init.
        VillagersRemember.init();

        // Request and Update travel client to server, and Settings server to client; each type is
        // registered with its codec before any receiver for it.
        PayloadTypeRegistry.playC2S().register(ConfigSync.Request.TYPE, ConfigSync.Request.CODEC);
        PayloadTypeRegistry.playC2S().register(ConfigSync.Update.TYPE, ConfigSync.Update.CODEC);
        PayloadTypeRegistry.playS2C().register(ConfigSync.Settings.TYPE, ConfigSync.Settings.CODEC);
        // Each receiver replies straight to the sending player with the payload ConfigSync
        // computes: answerRequest for a request, answerUpdate for an update carrying the payload.
        ServerPlayNetworking.registerGlobalReceiver(ConfigSync.Request.TYPE, (payload, context) ->
                context.responseSender().sendPacket(ConfigSync.answerRequest(context.player())));
        ServerPlayNetworking.registerGlobalReceiver(ConfigSync.Update.TYPE, (payload, context) ->
                context.responseSender().sendPacket(ConfigSync.answerUpdate(context.player(), payload)));

        ServerLifecycleEvents.SERVER_STARTING.register(VillagersRemember::serverStarting);
        ServerLifecycleEvents.SERVER_STARTED.register(VillagersRemember::serverStarted);
        ServerLifecycleEvents.SERVER_STOPPED.register(VillagersRemember::serverStopped);
        // Only a successful data-pack reload calls dataReloaded; a failed one leaves things as
        // they were.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            if (success) VillagersRemember.dataReloaded(server);
        });
        // Runs at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(VillagersRemember::endTick);

        UseEntityCallback.EVENT.register(Interactions::onUseEntity);
        // beforeUse runs for every block click by a server player, with no hand or spectator
        // check, and before onUseBlock decides whether a bell board opens.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // As on Paper, every right-clicked block opens the window in which picked crops count.
            if (player instanceof ServerPlayer serverPlayer) ActionHooks.beforeUse(serverPlayer, hit.getBlockPos());
            return Interactions.onUseBlock(player, level, hand, hit);
        });
        // Item use is handled only on the server by a ServerPlayer; anything else passes.
        UseItemCallback.EVENT.register((player, level, hand) ->
                !level.isClientSide() && player instanceof ServerPlayer serverPlayer
                        ? Maps.use(serverPlayer, hand) : InteractionResult.PASS);

        ServerLivingEntityEvents.AFTER_DEATH.register(Tracking::onDeath);
        ServerLivingEntityEvents.AFTER_DAMAGE.register(Tracking::onDamage);
        // The conversion parameters are dropped; Tracking gets only the old and the new entity.
        ServerLivingEntityEvents.MOB_CONVERSION.register((previous, converted, params) ->
                Tracking.onConversion(previous, converted));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                VillagersRemember.playerJoined(handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                VillagersRemember.playerLeft(handler.getPlayer()));
        // Commands are registered each time the callback fires, and only the dispatcher is passed
        // on.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                VillagersRemember.registerCommands(dispatcher));

        VillagersRemember.LOG.info("Villagers Remember loaded");
    }
}
