// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: removes client-side entities by id.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(int... entityIds) implements Packet {
}
