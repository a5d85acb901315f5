// Stand-in for Fabric API's ClientPlayNetworking: client receivers by payload type; sent payloads go to a sink the host installs (dropped by default).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    public static Consumer<CustomPacketPayload> sink = payload -> { };
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** True while connected to a server that accepts this payload type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.hasChannel(type);
    }

    public static void send(CustomPacketPayload payload) {
        sink.accept(payload);
    }

    /** Runs the receiver for a payload from the server; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean receive(CustomPacketPayload payload) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) return false;
        handler.receive(payload, new Context() {
            @Override public Minecraft client() { return Minecraft.getInstance(); }
            @Override public PacketSender responseSender() { return ClientPlayNetworking::send; }
        });
        return true;
    }

    public interface Context {
        Minecraft client();

        PacketSender responseSender();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    private ClientPlayNetworking() {
    }
}
