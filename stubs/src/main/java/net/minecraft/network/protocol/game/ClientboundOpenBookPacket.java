// Stand-in for Minecraft's ClientboundOpenBookPacket: opens the written book held in a hand.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public record ClientboundOpenBookPacket(InteractionHand hand) implements Packet {
}
