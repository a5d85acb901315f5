// Stand-in for NeoForge's ClientPacketDistributor: hands client-to-server payloads to a sink the host installs (dropped by default).
package net.neoforged.neoforge.client.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    public static Consumer<CustomPacketPayload> sink = payload -> { };

    public static void sendToServer(CustomPacketPayload payload) {
        sink.accept(payload);
    }

    private ClientPacketDistributor() {
    }
}
