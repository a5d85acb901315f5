// Stand-in for Minecraft's ClientboundSetDisplayObjectivePacket: shows an objective in a display slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

public record ClientboundSetDisplayObjectivePacket(DisplaySlot slot, Objective objective) implements Packet {
}
