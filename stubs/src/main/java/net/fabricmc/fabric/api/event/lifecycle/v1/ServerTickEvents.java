// Stand-in for Fabric API's ServerTickEvents: called at the end of every server tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(l -> s -> l.forEach(e -> e.onEndTick(s)));

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    private ServerTickEvents() {
    }
}
