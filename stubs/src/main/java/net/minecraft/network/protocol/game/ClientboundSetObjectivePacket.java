// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.network.protocol.game;

public class ClientboundSetObjectivePacket {
}
