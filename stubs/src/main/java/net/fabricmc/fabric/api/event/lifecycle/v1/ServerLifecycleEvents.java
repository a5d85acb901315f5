// Stand-in for Fabric API's ServerLifecycleEvents: server starting, started, stopped and data pack reloads.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>(l -> s -> l.forEach(e -> e.onServerStarting(s)));
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(l -> s -> l.forEach(e -> e.onServerStarted(s)));
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(l -> s -> l.forEach(e -> e.onServerStopped(s)));
    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD =
            new Event<>(l -> (s, r, ok) -> l.forEach(e -> e.endDataPackReload(s, r, ok)));

    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }

    public interface EndDataPackReload {
        void endDataPackReload(MinecraftServer server, ResourceManager resourceManager, boolean success);
    }

    private ServerLifecycleEvents() {
    }
}
