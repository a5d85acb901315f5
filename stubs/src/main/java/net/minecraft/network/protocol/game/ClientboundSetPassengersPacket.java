// Stand-in for Minecraft's ClientboundSetPassengersPacket: the entity ids riding a vehicle.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetPassengersPacket(int vehicle, int[] passengers) implements Packet {
    public static final StreamCodec<FriendlyByteBuf, ClientboundSetPassengersPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.vehicle).writeVarIntArray(p.passengers),
            buf -> new ClientboundSetPassengersPacket(buf.readVarInt(), buf.readVarIntArray()));
}
