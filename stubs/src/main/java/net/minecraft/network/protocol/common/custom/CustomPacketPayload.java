// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.network.protocol.common.custom;

public class CustomPacketPayload {
}
