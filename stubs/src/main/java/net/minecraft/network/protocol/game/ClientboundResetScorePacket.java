// Stand-in for Minecraft's ClientboundResetScorePacket: removes one score line of an objective.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundResetScorePacket(String owner, String objectiveName) implements Packet {
}
