/*
 * Gives the mod's other parts one entry point per loader event and a shared handle to the running
 * server. init loads config, language, heads, icons and text widths and registers the waystone
 * hook once. serverStarting stores the server and moves old saved data, then serverStarted and
 * dataReloaded rebuild the errand pools. endTick drives the village scan and the other per-tick
 * systems in a fixed order, and serverStopped clears the generator cache and drops the server
 * reference.
 */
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

public final class VillagersRemember {

    public static final String MOD_ID = "villagersremember";
    public static final Logger LOG = LoggerFactory.getLogger("Villagers Remember");
    private static MinecraftServer server;

    /**
     * Returns null before serverStarting has run and after serverStopped.
     */
    public static MinecraftServer server() {
        return server;
    }

    /**
     * For example, id("villages") gives villagersremember:villages, the key VillageRegistry saves
     * its data under.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private static void moveOldData(MinecraftServer minecraftServer) {
        Path data = minecraftServer.getWorldPath(LevelResource.ROOT)
                .resolve("data");
        Path old = data.resolve("villageerrands");
        Path now = data.resolve("villagersremember");
        // Does nothing when there is no old folder or the new one already exists, so existing data
        // is not overwritten and a moved world is not moved again.
        if (!Files.isDirectory(old) || Files.exists(now)) return;
        try {
            Files.move(old, now);
            LOG.info("Moved {} to {}", old, now);
        } catch (Exception e) {
            // A failed move only warns; the old folder is left in place.
            LOG.warn("Could not move {}: {}", old, e.toString());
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

    public static void serverStarting(MinecraftServer minecraftServer) {
        server = minecraftServer;
        // Saved data in the old "villageerrands" folder is moved to "villagersremember".
        moveOldData(minecraftServer);
    }

    public static void serverStarted(MinecraftServer minecraftServer) {
        ErrandPools.reload(minecraftServer);
        UpdateCheck.start();
    }

    public static void dataReloaded(MinecraftServer minecraftServer) {
        ErrandPools.reload(minecraftServer);
    }

    public static void serverStopped(MinecraftServer minecraftServer) {
        ErrandGenerator.clearCache();
        server = null;
    }

    /**
     * VillageRegistry.tick runs first, so on a scan tick every villager is observed before the
     * other systems run.
     */
    public static void endTick(MinecraftServer minecraftServer) {
        VillageRegistry.tick(minecraftServer);
        Hud.tick(minecraftServer);
        ActionHooks.tick(minecraftServer);
        ActionHooks.afterUse(minecraftServer);
        GroupOrder.tick(minecraftServer);
        Waystones.tick(minecraftServer);
    }

    public static void playerJoined(ServerPlayer player) {
        Fame.updateTeam(player);
        Patron.onJoin(player);
        GroupOrder.deliverMail(player);
        Milestones.check(player);
        UpdateCheck.joined(player);
    }

    /**
     * Drops this player's UUID-keyed state from Hud and DialogActions.
     */
    public static void playerLeft(ServerPlayer player) {
        Hud.forget(player.getUUID());
        DialogActions.forget(player.getUUID());
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        ErrandsCommand.register(dispatcher);
    }

    private VillagersRemember() {
    }
}
