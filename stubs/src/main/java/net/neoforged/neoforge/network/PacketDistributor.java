// Stand-in for NeoForge's PacketDistributor: hands server-to-client payloads to a sink the host installs (dropped by default).
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static BiConsumer<ServerPlayer, CustomPacketPayload> sink = (player, payload) -> { };

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        sink.accept(player, payload);
    }

    private PacketDistributor() {
    }
}
