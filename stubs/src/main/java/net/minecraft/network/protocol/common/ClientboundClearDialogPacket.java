// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.network.protocol.common;

public class ClientboundClearDialogPacket {
}
