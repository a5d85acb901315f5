// Stand-in for Bukkit's BlockFertilizeEvent: a block was bonemealed (player is null for dispensers).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockFertilizeEvent extends BlockEvent implements Cancellable {
    private final Player player;

    public BlockFertilizeEvent(Block block, Player player) {
        super(block);
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
