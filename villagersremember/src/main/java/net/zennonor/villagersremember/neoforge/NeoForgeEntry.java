/*
 * Connects the mod to NeoForge: the constructor installs platform services backed by FML and
 * NeoForge, runs the shared initialization, registers the config-sync payloads on the mod bus, and
 * forwards game events from the NeoForge event bus to the shared handlers. Platform.set runs
 * before VillagersRemember.init, so the services are in place by the time init runs. For the three
 * right-click events, a result other than PASS from the shared code is stored on the event and the
 * event is cancelled, so the default interaction does not go ahead.
 */
package net.zennonor.villagersremember.neoforge;

import java.nio.file.Path;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.zennonor.villagersremember.ActionHooks;
import net.zennonor.villagersremember.ConfigSync;
import net.zennonor.villagersremember.Interactions;
import net.zennonor.villagersremember.Maps;
import net.zennonor.villagersremember.Platform;
import net.zennonor.villagersremember.Tracking;
import net.zennonor.villagersremember.VillagersRemember;

/** NeoForge entry point. */
@Mod("villagersremember")
public final class NeoForgeEntry {

    public NeoForgeEntry(IEventBus modBus, ModContainer container) {
        Platform.set(new Platform.Services() {
            @Override public Path configDir() { return FMLPaths.CONFIGDIR.get(); }

            // Asks the loader's list of mod files for the id, so this answers from what was found
            // at load time; an unknown id gives false.
            @Override public boolean isModLoaded(String id) {
                return FMLLoader.getCurrent()
                        .getLoadingModList().getModFileById(id) != null;
            }

            // Reports the version declared in this mod's own metadata, taken from the container
            // passed to the constructor.
            @Override public String version() { return container.getModInfo().getVersion().toString(); }

            @Override public String loader() { return "neoforge"; }

            // Sends the payload to this one player over the channel registered on the mod bus
            // below.
            @Override public void send(ServerPlayer player, CustomPacketPayload payload) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        });

        VillagersRemember.init();

        modBus.addListener((RegisterPayloadHandlersEvent event) -> {
            // Channel version "1"; optional() lets players connect even when their client does not
            // have these payloads.
            PayloadRegistrar registrar = event.registrar("1").optional();
            // The client asks for its settings; only a sender that is a ServerPlayer gets an
            // answer, sent back as the reply on the same connection.
            registrar.playToServer(ConfigSync.Request.TYPE, ConfigSync.Request.CODEC,
                    (payload, context) -> {
                        var player = context.player();
                        if (player instanceof ServerPlayer serverPlayer) {
                            context.reply(ConfigSync.answerRequest(serverPlayer));
                        }
                    });
            // The client sends changed settings; whatever answerUpdate returns for that player
            // goes back as the reply.
            registrar.playToServer(ConfigSync.Update.TYPE, ConfigSync.Update.CODEC,
                    (payload, context) -> {
                        var player = context.player();
                        if (player instanceof ServerPlayer serverPlayer) {
                            context.reply(ConfigSync.answerUpdate(serverPlayer, payload));
                        }
                    });
            // Settings only travels from server to client, so it is registered here without a
            // server-side handler.
            registrar.playToClient(ConfigSync.Settings.TYPE, ConfigSync.Settings.CODEC);
        });

        IEventBus bus = NeoForge.EVENT_BUS;

        // Server lifecycle events go straight through to the shared code with the server instance.
        bus.addListener(ServerStartingEvent.class, e -> VillagersRemember.serverStarting(e.getServer()));
        bus.addListener(ServerStartedEvent.class, e -> VillagersRemember.serverStarted(e.getServer()));
        bus.addListener(ServerStoppedEvent.class, e -> VillagersRemember.serverStopped(e.getServer()));

        bus.addListener(OnDatapackSyncEvent.class, e -> {
            // A null player means the data was reloaded for everyone.
            if (e.getPlayer() == null) {
                VillagersRemember.dataReloaded(e.getPlayerList().getServer());
            }
        });

        // On a non-PASS result the cancellation result is set before cancelling, so the chosen
        // result is what gets reported for the interaction.
        bus.addListener(PlayerInteractEvent.EntityInteract.class, e -> {
            var result = Interactions.onUseEntity(e.getEntity(), e.getLevel(), e.getHand(),
                    e.getTarget(), null);
            if (result != InteractionResult.PASS) {
                e.setCancellationResult(result);
                e.setCanceled(true);
            }
        });
        bus.addListener(PlayerInteractEvent.RightClickBlock.class, e -> {
            // As on Paper, every right-clicked block opens the window in which picked crops count.
            if (e.getEntity() instanceof ServerPlayer player) ActionHooks.beforeUse(player, e.getHitVec().getBlockPos());
            // beforeUse has already run at this point, so the picking window opens even when
            // onUseBlock consumes the click.
            var result = Interactions.onUseBlock(e.getEntity(), e.getLevel(), e.getHand(), e.getHitVec());
            if (result != InteractionResult.PASS) {
                e.setCancellationResult(result);
                e.setCanceled(true);
            }
        });
        bus.addListener(PlayerInteractEvent.RightClickItem.class, e -> {
            // Only the server side handles map use; the client copy of the event is ignored, and
            // Maps.use needs a ServerPlayer.
            if (e.getLevel().isClientSide()) return;
            if (!(e.getEntity() instanceof ServerPlayer player)) return;
            var result = Maps.use(player, e.getHand());
            if (result != InteractionResult.PASS) {
                e.setCancellationResult(result);
                e.setCanceled(true);
            }
        });

        // Lowest priority with cancelled events excluded: this runs after every other listener and
        // skips deaths another listener cancelled, so only deaths that really happen are tracked.
        bus.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class,
                e -> Tracking.onDeath(e.getEntity(), e.getSource()));
        // The Post event fires after damage is applied; any blocked amount above zero is passed on
        // as a single flag rather than a number.
        bus.addListener(LivingDamageEvent.Post.class, e -> Tracking.onDamage(
                e.getEntity(), e.getSource(),
                e.getOriginalDamage(), e.getInflictedDamage(),
                e.getBlockedDamage() > 0.0f));
        // Conversions are passed on only when both the old and the new entity are mobs.
        bus.addListener(LivingConversionEvent.Post.class, e -> {
            if (e.getEntity() instanceof Mob previous
                    && e.getOutcome() instanceof Mob converted) {
                Tracking.onConversion(previous, converted);
            }
        });
        // Runs once at the end of every server tick.
        bus.addListener(ServerTickEvent.Post.class, e -> VillagersRemember.endTick(e.getServer()));
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer player) VillagersRemember.playerJoined(player);
        });
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer player) VillagersRemember.playerLeft(player);
        });
        bus.addListener(RegisterCommandsEvent.class, e -> VillagersRemember.registerCommands(e.getDispatcher()));

        VillagersRemember.LOG.info("Villagers Remember loaded");
    }
}
