// Stand-in for Bukkit's PlayerInteractEvent: a click on a block or the air, with what may still happen.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Not Cancellable here, so ignoreCancelled handlers still run; Bukkit's event is cancellable and
 * counts as cancelled when useInteractedBlock() is DENY.
 */
public class PlayerInteractEvent extends PlayerEvent {
    private final Action action;
    private final Block block;
    private final BlockFace face;
    private final EquipmentSlot hand;
    private Result useBlock;
    private Result useItem = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, Block block, BlockFace face, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.block = block;
        this.face = face;
        this.hand = hand;
        useBlock = block == null ? Result.DENY : Result.ALLOW;
    }

    public Action getAction() { return action; }

    public Block getClickedBlock() { return block; }

    public BlockFace getBlockFace() { return face; }

    public EquipmentSlot getHand() { return hand; }

    public Result useInteractedBlock() { return useBlock; }

    public void setUseInteractedBlock(Result result) { useBlock = result; }

    public Result useItemInHand() { return useItem; }

    public void setUseItemInHand(Result result) { useItem = result; }
}
