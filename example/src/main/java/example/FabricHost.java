// The example host's Fabric mode: what Fabric Loader does for the entrypoints fabric.mod.json names
// (main, once per game as Fabric does), what a server start does with Fabric API (commands, starting,
// started; stopped at the end), and the Fabric API events it invokes for each console verb. The play
// verbs that only mixins report are not available here. The mode "fabric-client" is a game client with
// its integrated server: the client entrypoints run too, in the stand-in client of ClientHost, which
// gets the client commands, payloads through Fabric API's networking and Mod Menu's config screen.
package example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;


import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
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
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.ConversionType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Plays the Fabric side of the host. Boot reads fabric.mod.json from the classpath, registers the
 * mod and any extra mods from the mode with FabricLoader, and runs the main entrypoints once per
 * JVM, plus the client entrypoints in client mode. It then builds the server with the mod's jar as
 * a data pack, sets both networking sinks, registers commands and fires the starting and started
 * lifecycle events. Each later Host hook forwards one console action to its Fabric API event,
 * turning an InteractionResult into a handled flag where Host asks for one. Payloads pass through
 * their registered codecs and wait on the client's network queue until its next frame, in the
 * order they were sent. The inner Client supplies ClientHost with the receivers' channels, the
 * client command dispatcher and Mod Menu's config screen.
 */
public class FabricHost extends Host {
    /** Entrypoints run once per game; every server started afterwards only gets the server events. */
    private static boolean initialized;
    /**
     * Set by the mode (true for fabric-client, false for fabric) and read only in boot, to decide
     * whether a Client is built.
     */
    private final boolean withClient;
    /**
     * The entrypoints object of fabric.mod.json, kept after boot because configScreen reads its
     * modmenu array later, each time the mods screen opens.
     */
    private JsonObject entrypoints;
    /**
     * Filled by ClientCommandRegistrationCallback in boot only when a client exists;
     * Client.command matches lines against its root, so on a plain server it stays empty.
     */
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();

    FabricHost(boolean withClient) {
        this.withClient = withClient;
    }

    @Override
    protected void boot() {
        // Declared before the try so the status line at the end can still read the name and
        // version after the catch blocks.
        JsonObject mod;
        // Everything up to the server's creation sits in this try, so I/O and reflection failures
        // are rethrown as unchecked exceptions below and boot declares no checked exceptions.
        try (Reader in = new InputStreamReader(FabricHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
            FabricLoader loader = FabricLoader.getInstance();
            // Config files go under <folder>/config, created if absent, so each server folder
            // keeps its own config.
            loader.setConfigDir(Files.createDirectories(folder.resolve("config")));
            loader.addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
            // Extra mods from the mode string, e.g. waystones from "fabric+waystones", are
            // registered under version "0" beside the mod itself.
            for (String other : mods) loader.addMod(other, "0");
            entrypoints = mod.getAsJsonObject("entrypoints");
            if (withClient) client = new Client(PaperHost.path(FabricHost.class.getResource("/fabric.mod.json").toURI()).getParent());
            // The static flag keeps a second start in the same JVM from running entrypoints again.
            // If the first boot was server-only, a later fabric-client boot skips the client
            // entrypoints as well.
            if (!initialized) {
                initialized = true;
                // Each entry is a class name, instantiated through its no-argument constructor and
                // initialized in array order.
                for (var main : entrypoints.getAsJsonArray("main"))
                    ((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                // Client entrypoints run after all the main ones, and only when this boot built a
                // client.
                if (client != null) for (var entry : entrypoints.getAsJsonArray("client"))
                    ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
            // The mod's jar is also a data pack (data/ at its root).
            Path jar = Path.of(Class.forName(entrypoints.getAsJsonArray("main").get(0).getAsString())
                    .getProtectionDomain().getCodeSource().getLocation().toURI());
            // The world lives in <folder>/world; the jar list is the server's only data pack
            // source here.
            server = new MinecraftServer(folder.resolve("world"), List.of(jar));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            // Reflection and URI failures become IllegalStateException, which Host.run prints as
            // an error line.
            throw new IllegalStateException(e);
        }
        // Payloads cross through their codecs, and arrive on the client's next frame: the client's at the
        // server as the player it plays as, the server's at that client (a player with no client here
        // gets them unread).
        ClientPlayNetworking.sink = p -> {
            // Client-to-server payloads are dropped while not connected, because there is no
            // player to receive them as.
            if (client == null || client.connected == null) return;
            // The codec is looked up by the payload's type in the C2S registry; the receiver gets
            // what decode returns from the encoded bytes.
            CustomPacketPayload sent = ClientHost.wire(PayloadTypeRegistry.playC2S().get(p.type()), p);
            // Captured now, so a disconnect before the next frame does not change which player the
            // queued payload arrives from.
            ServerPlayer from = client.connected;
            // Queued rather than run: ClientHost.frame polls this queue after the client tick, so
            // the server sees the payload on the client's next frame.
            client.network.add(() -> ServerPlayNetworking.receive(from, sent));
        };
        ServerPlayNetworking.sink = (player, p) -> {
            // A payload for any player other than the one the client plays as, or any payload on a
            // plain server, is only printed with its type id.
            if (client == null || client.connected != player) {
                out.add("[" + player.getScoreboardName() + "] payload: " + p.type().id());
                return;
            }
            // The S2C codec round-trips the payload the same way, and the client's receivers get
            // it on its next frame.
            CustomPacketPayload sent = ClientHost.wire(PayloadTypeRegistry.playS2C().get(p.type()), p);
            client.network.add(() -> ClientPlayNetworking.receive(sent));
        };
        // Client commands register only when there is a client, before the server commands; both
        // get a build context over the server's registries.
        if (client != null) ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands,
                new CommandBuildContext(server.registryAccess()));
        // The command selection is DEDICATED in both modes.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
                new CommandBuildContext(server.registryAccess()), Commands.CommandSelection.DEDICATED);
        // Starting fires before started, and both fire after command registration, so listeners of
        // either event find the commands already registered.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        out.add("fabric: " + mod.get("name").getAsString() + " " + mod.get("version").getAsString() + " initialized"
                + (client != null ? " (client)" : ""));
    }


    @Override
    protected void shutdown() {
        // The server stops before SERVER_STOPPED fires; Host.stop closes the release listing only
        // after this returns.
        server.stopServer();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    protected void ticked() {
        // Host's tick verb calls this after each tickServer, so END_SERVER_TICK fires once per
        // tick, after that tick's work.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    protected void joined(ServerPlayer player) {
        // The sender handed to JOIN listeners routes through ServerPlayNetworking.send for this
        // player.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, p -> ServerPlayNetworking.send(player, p), server);
    }

    @Override
    protected void left(ServerPlayer player) {
        // Host calls this before removing the player from the player list, so DISCONNECT listeners
        // still find the player listed.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
    }

    @Override
    protected boolean useEntity(ServerPlayer player, Entity entity) {
        // Any result other than PASS counts as handled, so SUCCESS and FAIL both return true and
        // Host skips the vanilla fallback.
        return UseEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, entity,
                new EntityHitResult(entity)) != InteractionResult.PASS;
    }

    @Override
    protected boolean useBlock(ServerPlayer player, BlockHitResult hit) {
        // As with entities, only PASS lets the click reach vanilla; Host builds the hit on the
        // block's top face, at its centre.
        return UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS;
    }

    @Override
    protected void useItem(ServerPlayer player) {
        // The result is not read: Host's use verb has no fallback to skip.
        UseItemCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND);
    }

    @Override
    protected void died(LivingEntity entity, DamageSource source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
    }

    @Override
    protected void damaged(LivingEntity entity, DamageSource source, float amount) {
        // The same amount is passed for both damage values, and false for the blocked flag; Host
        // calls this only before a hit that leaves the target alive.
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(entity, source, amount, amount, false);
    }

    @Override
    protected void converted(Mob from, Mob to, boolean cured) {
        // Every conversion is reported with the same ConversionParams, of type SINGLE.
        ServerLivingEntityEvents.MOB_CONVERSION.invoker().onConversion(from, to,
                new ConversionParams(ConversionType.SINGLE, true, false));
    }

    @Override
    protected void reloaded() {
        // Fired after Host's reload verb has reloaded resources, with true as the success flag.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, server.getResourceManager(), true);
    }

    /** Fabric API's part of the client: its client commands, the server's receivers, Mod Menu's config button. */
    private class Client extends ClientHost {
        Client(Path root) {
            // ClientHost loads the language files under root and needs the outer host for its
            // output list and current player.
            super(FabricHost.this, root);
        }

        @Override
        protected Collection<CustomPacketPayload.Type<?>> channels() {
            // The payload types that have a global server receiver; ClientHost reads them when the
            // connect verb runs.
            return ServerPlayNetworking.getGlobalReceivers();
        }

        @Override
        protected boolean command(String command) {
            // Only the first word is matched, e.g. "config reset" looks up "config". An
            // unregistered literal returns false, and Host then runs the line as a server command.
            if (clientCommands.getRoot().getChild(command.split(" ")[0]) == null) return false;
            try {
                // The command source is a lambda that returns the client's minecraft.
                clientCommands.execute(command, () -> minecraft);
            } catch (CommandSyntaxException e) {
                // A syntax error is printed and still counts as handled, so a mistyped client
                // command never falls through to the server.
                out.add("client: " + e.getRawMessage().getString());
            }
            return true;
        }

        /** Mod Menu's config button: the factory of the mod's "modmenu" entrypoint, over the mod list. */
        @Override
        protected Screen configScreen(Screen modList) {
            try {
                // The first class in the modmenu entrypoint is instantiated on every call, so each
                // mods screen gets a fresh factory; the screen it creates has the mod list as its
                // parent.
                return ((ModMenuApi) Class.forName(entrypoints.getAsJsonArray("modmenu").get(0).getAsString())
                        .getDeclaredConstructor().newInstance()).getModConfigScreenFactory().create(modList);
            } catch (ReflectiveOperationException e) {
                // A missing class or constructor becomes an unchecked error, which Host.run prints
                // as one error line.
                throw new IllegalStateException(e);
            }
        }
    }
}
