// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; it records every packet sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * send only records packets here; Minecraft transmits them to the client.
 */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    public final List<Packet> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayer() { return player; }

    public void send(Packet packet) { sent.add(packet); }

    public <T extends Packet> List<T> sent(Class<T> type) {
        return sent.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
