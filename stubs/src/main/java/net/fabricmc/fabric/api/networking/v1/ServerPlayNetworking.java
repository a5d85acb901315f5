// Stand-in for Fabric API's ServerPlayNetworking: server receivers by payload type; sent payloads go to a sink the host installs (dropped by default).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    public static BiConsumer<ServerPlayer, CustomPacketPayload> sink = (player, payload) -> { };
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** The payload types that have a receiver, which the server accepts. */
    public static Set<CustomPacketPayload.Type<?>> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        sink.accept(player, payload);
    }

    /** Runs the receiver for a payload from this player; false when none is registered. Replies go to the player. */
    @SuppressWarnings("unchecked")
    public static boolean receive(ServerPlayer player, CustomPacketPayload payload) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) return false;
        handler.receive(payload, new Context() {
            @Override public ServerPlayer player() { return player; }
            @Override public PacketSender responseSender() { return p -> send(player, p); }
        });
        return true;
    }

    public interface Context {
        ServerPlayer player();

        PacketSender responseSender();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    private ServerPlayNetworking() {
    }
}
