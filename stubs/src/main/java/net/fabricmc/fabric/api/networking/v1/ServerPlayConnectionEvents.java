// Stand-in for Fabric API's ServerPlayConnectionEvents: a player's connection joined or disconnected.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(l -> (h, s, m) -> l.forEach(c -> c.onPlayReady(h, s, m)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(l -> (h, m) -> l.forEach(c -> c.onPlayDisconnect(h, m)));

    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }

    private ServerPlayConnectionEvents() {
    }
}
