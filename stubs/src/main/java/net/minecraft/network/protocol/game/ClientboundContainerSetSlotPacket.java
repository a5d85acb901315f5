// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: puts an item in a slot of a client container.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) implements Packet {
}
