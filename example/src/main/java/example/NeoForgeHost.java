// The example host's NeoForge mode: what NeoForge does for the mod in META-INF/neoforge.mods.toml (the
// @Mod classes of its side built with the mod bus and the mod's container, the mod-bus payload
// registration, the jar's data/ as a data pack) and the game events it posts on NeoForge.EVENT_BUS for each
// console verb. The mode "neoforge-client" is a game client with its integrated server: the client @Mod
// class runs too, in the stand-in client of ClientHost. NeoForge.EVENT_BUS is static: one start per JVM.
package example;


import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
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
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class NeoForgeHost extends Host {
    private final Dist dist;
    /**
     * Directory holding META-INF, set first in boot; modClasses scans it, and the Client and the
     * server both receive it.
     */
    private Path root;
    private ModContainer container;
    /**
     * Filled by RegisterClientCommandsEvent listeners, and read only by Client.command.
     */
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();

    NeoForgeHost(Dist dist) {
        this.dist = dist;
    }

    @Override
    protected void boot() {
        String id, version;
        try {
            // PaperHost.path opens a jar file system first when the URI needs one; the two
            // getParent calls climb from .../classes/META-INF/neoforge.mods.toml to .../classes.
            root = PaperHost.path(NeoForgeHost.class.getResource("/META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            String toml = Files.readString(root.resolve("META-INF/neoforge.mods.toml"));
            id = value(toml, "modId");
            version = value(toml, "version");
            // Set before any @Mod constructor runs, so config paths resolved there fall under
            // folder/config.
            FMLPaths.CONFIGDIR.set(folder.resolve("config"));
            FMLLoader.getCurrent().getLoadingModList().add(new ModFileInfo(id, version));
            // Each extra name is listed with version "0", so an id lookup in the loading mod list
            // finds it.
            for (String other : mods) FMLLoader.getCurrent().getLoadingModList().add(new ModFileInfo(other, "0"));
            container = new ModContainer(id, version);
            // The Client constructor reads root, so this must follow root's assignment; it also
            // has to precede the client checks below.
            if (dist == Dist.CLIENT) client = new Client();
            // The mod's classes marked @Mod for this side, found by their bytes as the loader scans them.
            IEventBus modBus = BusBuilder.builder().build();
            // modClasses returns the classes sorted by path, so constructors run in the same order
            // on every start.
            for (Class<?> entry : modClasses()) {
                Mod mod = entry.getAnnotation(Mod.class);
                // Only classes whose annotation names this mod id and lists this side are built; a
                // class needs a public (IEventBus, ModContainer) constructor, or the reflective
                // failure ends boot as an IllegalStateException.
                if (mod.value().equals(id) && Arrays.asList(mod.dist()).contains(dist))
                    entry.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            }
            // Posted after every constructor has run, so handlers they added to modBus receive it.
            modBus.post(new RegisterPayloadHandlersEvent());
            if (client != null) {
                modBus.post(new RegisterClientPayloadHandlersEvent());
                // Client commands go on the game bus rather than the mod bus, into clientCommands.
                NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
            }
            server = new MinecraftServer(folder.resolve("world"), List.of(root));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // Payloads cross through their codecs, and arrive on the client's next frame: the client's at the
        // server as the player it plays as, the server's at that client (a player with no client here
        // gets them unread).
        ClientPacketDistributor.sink = p -> {
            // With no client, or a client not connected as a player, a client payload is dropped
            // without a trace.
            if (client == null || client.connected == null) return;
            CustomPacketPayload sent = ClientHost.wire(NetworkRegistry.serverbound().get(p.type()).codec(), p);
            // Captured now, so the queued handler runs for the player who sent it even if the
            // client reconnects before the next frame.
            ServerPlayer from = client.connected;
            client.network.add(() -> NetworkRegistry.receiveOnServer(from, sent));
        };
        PacketDistributor.sink = (player, p) -> {
            // Players other than the client's own only get a log line naming the payload's type
            // id.
            if (client == null || client.connected != player) {
                out.add("[" + player.getScoreboardName() + "] payload: " + p.type().id());
                return;
            }
            CustomPacketPayload sent = ClientHost.wire(NetworkRegistry.clientbound().get(p.type()).codec(), p);
            client.network.add(() -> NetworkRegistry.receiveOnClient(player, sent));
        };
        // Posted after both sinks exist, so command registration and start listeners can already
        // send payloads; commands are registered before ServerStartingEvent.
        post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        post(new ServerStartingEvent(server));
        post(new ServerStartedEvent(server));
        out.add("neoforge: " + id + " " + version + " loaded (" + dist + ")");
    }

    private static String value(String toml, String key) {
        // (?m) lets ^ match each line start, so a line such as modId = "demo" yields demo; only
        // the first match counts, and an indented or single-quoted value does not match and
        // throws.
        Matcher m = Pattern.compile("(?m)^" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!m.find()) throw new IllegalStateException("neoforge.mods.toml has no " + key);
        return m.group(1);
    }

    private List<Class<?>> modClasses() throws IOException, ClassNotFoundException {
        // A class's bytes contain this descriptor when it refers to the Mod annotation, which
        // makes a cheap filter before any class is loaded.
        byte[] mark = "Lnet/neoforged/fml/common/Mod;".getBytes();
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                if (indexOf(Files.readAllBytes(f), mark) < 0) continue;
                // Turns a relative path into a binary name, e.g. com/x/Demo.class becomes
                // com.x.Demo; backslashes cover Windows separators.
                String name = root.relativize(f).toString().replace('\\', '/').replaceAll("\\.class$", "").replace('/', '.');
                // Loaded without initialising, so a class that only mentions Mod runs no static
                // code; isAnnotationPresent then keeps only the annotated ones.
                Class<?> c = Class.forName(name, false, NeoForgeHost.class.getClassLoader());
                if (c.isAnnotationPresent(Mod.class)) found.add(c);
            }
        }
        return found;
    }

    /**
     * Returns the first offset where part occurs in data, comparing byte by byte; when part is
     * longer than data the loop never runs and -1 comes back.
     */
    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }


    /**
     * Returns the event so callers can read isCanceled after every listener has run.
     */
    private <E extends Event> E post(E event) {
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    @Override
    protected void shutdown() {
        // The server stops before ServerStoppedEvent is posted, so its listeners see a stopped
        // server.
        server.stopServer();
        post(new ServerStoppedEvent(server));
    }

    @Override
    protected void ticked() {
        post(new ServerTickEvent.Post(server));
    }

    @Override
    protected void joined(ServerPlayer player) {
        // The joining player's data-pack sync is posted before the login event.
        post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    protected void left(ServerPlayer player) {
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    protected boolean useEntity(ServerPlayer player, Entity entity) {
        // Always the main hand; true means a listener cancelled the interaction.
        return post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, entity)).isCanceled();
    }

    @Override
    protected boolean useBlock(ServerPlayer player, BlockHitResult hit) {
        return post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, hit)).isCanceled();
    }

    @Override
    protected void useItem(ServerPlayer player) {
        post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
    }

    @Override
    protected void died(LivingEntity entity, DamageSource source) {
        post(new LivingDeathEvent(entity, source));
    }

    @Override
    protected void damaged(LivingEntity entity, DamageSource source, float amount) {
        post(new LivingDamageEvent.Post(entity, source, amount, amount, 0));
    }

    @Override
    protected void converted(Mob from, Mob to, boolean cured) {
        post(new LivingConversionEvent.Post(from, to));
    }

    @Override
    protected void reloaded() {
        // A reload syncs with no single player, unlike joined, which names the one who joined.
        post(new OnDatapackSyncEvent(server.getPlayerList(), null));
    }

    /** NeoForge's part of the client: its client commands, the channels the server registered, the mod list's config button. */
    private class Client extends ClientHost {
        /**
         * One source, built once and reused for every client command; it has no entity or level,
         * only a zero position and PermissionSet(0).
         */
        private final CommandSourceStack source = new CommandSourceStack(null, null, Vec3.ZERO, null, new PermissionSet(0));

        Client() {
            super(NeoForgeHost.this, root);
        }

        @Override
        protected Collection<CustomPacketPayload.Type<?>> channels() {
            // Lists the serverbound payload types whose registration has a handler; entries with a
            // null handler are left out.
            return NetworkRegistry.serverbound().entrySet().stream().filter(e -> e.getValue().handler() != null).map(Map.Entry::getKey).toList();
        }

        @Override
        protected boolean command(String command) {
            // Looks up the first word as a root literal, e.g. "demo list" checks demo; false
            // leaves the command to the caller.
            if (clientCommands.getRoot().getChild(command.split(" ")[0]) == null) return false;
            try {
                clientCommands.execute(command, source);
            } catch (CommandSyntaxException e) {
                // A syntax error is reported on out and still returns true, because the command
                // belonged to the client dispatcher.
                out.add("client: " + e.getRawMessage().getString());
            }
            return true;
        }

        @Override
        protected Screen configScreen(Screen modList) {
            // orElseThrow throws NoSuchElementException when the mod registered no
            // IConfigScreenFactory on its container.
            return container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, modList);
        }
    }
}
