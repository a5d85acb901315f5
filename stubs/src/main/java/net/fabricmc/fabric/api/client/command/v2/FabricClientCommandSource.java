// Stand-in for Fabric API's FabricClientCommandSource: the source of a client-side command.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

@FunctionalInterface
public interface FabricClientCommandSource {
    Minecraft getClient();
}
