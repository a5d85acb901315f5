// Stand-in for Minecraft's FilledBucketTrigger: the advancement trigger fired by a player filling a bucket (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class FilledBucketTrigger {
    public void trigger(ServerPlayer player, ItemStack bucket) {
    }
}
