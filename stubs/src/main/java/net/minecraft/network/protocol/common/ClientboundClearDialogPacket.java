// Stand-in for Minecraft's ClientboundClearDialogPacket: closes the client's open dialog.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;

public enum ClientboundClearDialogPacket implements Packet {
    INSTANCE
}
