// Stand-in for Minecraft's ItemUsedOnLocationTrigger: the advancement trigger fired by a player placing a block or using an item on one (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemInstance;

public class ItemUsedOnLocationTrigger {
    public void trigger(ServerPlayer player, BlockPos pos, ItemInstance item) {
    }
}
