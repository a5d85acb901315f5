// Stand-in for Minecraft's ClientboundSetPlayerTeamPacket: a team's name, name prefix and members.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetPlayerTeamPacket(String name, Component prefix, List<String> players) implements Packet {
}
