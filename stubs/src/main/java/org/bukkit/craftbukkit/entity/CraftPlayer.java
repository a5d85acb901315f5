// Stand-in for CraftBukkit's CraftPlayer: a Bukkit player backed by a ServerPlayer.
package org.bukkit.craftbukkit.entity;

import net.minecraft.server.level.ServerPlayer;
import org.bukkit.entity.Player;

public class CraftPlayer extends CraftEntity implements Player {
    public CraftPlayer(ServerPlayer player) {
        super(player);
    }

    @Override public ServerPlayer getHandle() { return (ServerPlayer) entity; }
}
