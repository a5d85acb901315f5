package net.zennonor.villagersremember;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.zennonor.villagersremember.ui.DialogActions;
import net.zennonor.villagersremember.ui.Icons;
import net.zennonor.villagersremember.ui.TextWidth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared entry logic for every loader. The per-loader entry points install the
 * {@link Platform} services first, then drive this.
 */
public final class VillagersRemember {
    public static final String MOD_ID = "villagersremember";
    public static final Logger LOG = LoggerFactory.getLogger("Villagers Remember");

    /**
     * Non-null only between serverStarting and serverStopped; callers outside that window get
     * null.
     */
    private static MinecraftServer server;

    public static MinecraftServer server() { return server; }
    public static Identifier id(String path) { return Identifier.fromNamespaceAndPath(MOD_ID, path); }

    /** One-time rename of the old mod id ("villageerrands") world data folder, so
     *  existing saved data keeps applying under the current id. */
    private static void moveOldData(MinecraftServer s) {
        var data = s.getWorldPath(LevelResource.ROOT).resolve("data");
        Path old = data.resolve("villageerrands");
        Path now = data.resolve(MOD_ID);
        // The move happens only when the new folder does not exist yet, so data already under the
        // current id is never overwritten. In that case the old folder is left in place.
        if (Files.isDirectory(old) && !Files.exists(now)) {
            try {
                Files.move(old, now);
                LOG.info("Moved {} to {}", old, now);
            } catch (Exception e) {
                LOG.warn("Could not move {}: {}", old, e.toString());
            }
        }
    }

    public static void init() {
        ErrandsConfig.load();
        Lang.load();
        VillagerHeads.load();
        Icons.load();
        TextWidth.load();
        BlayWaystones.register();
    }

    public static void serverStarting(MinecraftServer s) { server = s; moveOldData(s); }

    public static void serverStarted(MinecraftServer s) {
        // Pools are rebuilt both at start and on every data reload, so they follow datapack
        // changes.
        ErrandPools.reload(s);
    }

    public static void dataReloaded(MinecraftServer s) { ErrandPools.reload(s); }

    /**
     * The generator cache and server reference are cleared, so nothing from this server carries
     * into the next one started in the same process.
     */
    public static void serverStopped(MinecraftServer s) { ErrandGenerator.clearCache(); server = null; }

    public static void endTick(MinecraftServer s) {
        VillageRegistry.tick(s);
        Hud.tick(s);
        ActionHooks.tick(s);
        ActionHooks.afterUse(s);
        GroupOrder.tick(s);
        Waystones.tick(s);
    }

    public static void playerJoined(ServerPlayer player) {
        Fame.updateTeam(player);
        Patron.onJoin(player);
        GroupOrder.deliverMail(player);
        Milestones.check(player);
    }

    public static void playerLeft(ServerPlayer player) {
        // The HUD and dialogs keep per-player state keyed by UUID, which is dropped when the
        // player leaves.
        Hud.forget(player.getUUID());
        DialogActions.forget(player.getUUID());
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        ErrandsCommand.register(dispatcher);
    }

    private VillagersRemember() {}
}
