// Stand-in for NeoForge's NetworkRegistry: the payload types, codecs and handlers registered per direction; the host delivers payloads through it.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** A registered payload type; either part may still be null while only one side registered it. */
    public record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration> SERVERBOUND = new HashMap<>(), CLIENTBOUND = new HashMap<>();

    public static Map<CustomPacketPayload.Type<?>, Registration> serverbound() {
        return SERVERBOUND;
    }

    public static Map<CustomPacketPayload.Type<?>, Registration> clientbound() {
        return CLIENTBOUND;
    }

    public static void register(boolean toServer, CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        (toServer ? SERVERBOUND : CLIENTBOUND).merge(type, new Registration(codec, handler), (old, now) ->
                new Registration(now.codec() != null ? now.codec() : old.codec(), now.handler() != null ? now.handler() : old.handler()));
    }

    /** Runs the server's handler for a payload from this player; false when none is registered. Replies go to the player. */
    public static boolean receiveOnServer(ServerPlayer player, CustomPacketPayload payload) {
        return handle(SERVERBOUND, player, payload, p -> PacketDistributor.sendToPlayer(player, p));
    }

    /** Runs the client's handler for a payload from the server; replies go back to the server. */
    public static boolean receiveOnClient(Player player, CustomPacketPayload payload) {
        return handle(CLIENTBOUND, player, payload, ClientPacketDistributor::sendToServer);
    }

    @SuppressWarnings("unchecked")
    private static boolean handle(Map<CustomPacketPayload.Type<?>, Registration> map, Player player, CustomPacketPayload payload, Consumer<CustomPacketPayload> reply) {
        Registration r = map.get(payload.type());
        if (r == null || r.handler() == null) return false;
        ((IPayloadHandler<CustomPacketPayload>) r.handler()).handle(payload, new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public void reply(CustomPacketPayload answer) { reply.accept(answer); }
        });
        return true;
    }

    private NetworkRegistry() {
    }
}
