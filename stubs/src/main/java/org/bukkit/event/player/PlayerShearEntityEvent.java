// Stand-in for Bukkit's PlayerShearEntityEvent: a player sheared an entity with an item.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerShearEntityEvent extends PlayerEvent implements Cancellable {
    private final Entity entity;
    private final ItemStack item;

    public PlayerShearEntityEvent(Player player, Entity entity, ItemStack item) {
        super(player);
        this.entity = entity;
        this.item = item;
    }

    public Entity getEntity() { return entity; }

    public ItemStack getItem() { return item; }
}
