// Stand-in for Bukkit's BlockDropItemEvent: a player broke a block and these items dropped.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockDropItemEvent extends BlockEvent implements Cancellable {
    private final BlockState blockState;
    private final Player player;
    private final List<Item> items;

    public BlockDropItemEvent(Block block, BlockState blockState, Player player, List<Item> items) {
        super(block);
        this.blockState = blockState;
        this.player = player;
        this.items = items;
    }

    public BlockState getBlockState() { return blockState; }

    public Player getPlayer() { return player; }

    public List<Item> getItems() { return items; }
}
