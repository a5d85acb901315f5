/*
 * Starts the shared code under Paper: it installs the platform services, runs the shared init and
 * both server start hooks in that order, then registers the event listener and the commands. On
 * disable it saves data storage and waits for it before the shared stop hook runs. The shared code
 * gets the config folder, plugin version and a fixed loader name from the services.
 */
package net.zennonor.villagersremember.paper;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.zennonor.villagersremember.Platform;
import net.zennonor.villagersremember.VillagersRemember;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Paper entry point: provides the {@link Platform.Services}, starts the shared code, registers
 * {@code PaperEvents} and the commands. Custom payloads are not sent on Paper.
 */
public final class PaperPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Path configDir = getDataFolder().toPath();
        Platform.set(new Platform.Services() {
            @Override public Path configDir() {
                try {
                    // The folder is created if missing on each call and returned; an I/O failure
                    // is rethrown unchecked, since the interface method declares none.
                    return Files.createDirectories(configDir);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override public boolean isModLoaded(String modId) {
                // No mod can be loaded on Paper, so every check is false.
                return false;
            }

            @Override public String version() {
                return getPluginMeta().getVersion();
            }

            @Override public String loader() {
                return "paper";
            }

            // Payloads are dropped.
            @Override public void send(ServerPlayer player, CustomPacketPayload payload) {}
        });

        VillagersRemember.init();
        MinecraftServer server = MinecraftServer.getServer();
        // The server already exists when the plugin is enabled, so both start hooks run at once,
        // in order, on the same instance.
        VillagersRemember.serverStarting(server);
        VillagersRemember.serverStarted(server);

        getServer().getPluginManager().registerEvents(new PaperEvents(server), this);
        // Commands are registered through Paper's lifecycle COMMANDS event rather than directly
        // here.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS,
                event -> registerCommands(event.registrar()));

        VillagersRemember.LOG.info("Villagers Remember loaded");
    }

    @Override
    public void onDisable() {
        MinecraftServer server = MinecraftServer.getServer();
        // Data storage is saved and waited on before the shared stop hook runs.
        server.getDataStorage().saveAndJoin();
        VillagersRemember.serverStopped(server);
    }

    // Registers each top-level literal of the shared command tree with Paper.
    private static void registerCommands(Commands registrar) {
        // The shared tree is built into a fresh dispatcher first; only literal children of its
        // root are registered, so any other root node is skipped.
        CommandDispatcher<CommandSourceStack> built = new CommandDispatcher<>();
        VillagersRemember.registerCommands(built);
        for (CommandNode<CommandSourceStack> node : built.getRoot().getChildren()) {
            if (node instanceof LiteralCommandNode<CommandSourceStack> literal)
                registrar.register(literal, "Villagers Remember");
        }
    }
}
