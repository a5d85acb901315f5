// Stand-in for Bukkit's PlayerBucketEntityEvent: a player caught an entity in a bucket.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerBucketEntityEvent extends PlayerEvent implements Cancellable {
    private final ItemStack entityBucket;

    public PlayerBucketEntityEvent(Player player, ItemStack entityBucket) {
        super(player);
        this.entityBucket = entityBucket;
    }

    public ItemStack getEntityBucket() { return entityBucket; }
}
