// Stand-in for Bukkit's ItemSpawnEvent: an item entity appeared in the world.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class ItemSpawnEvent extends EntityEvent implements Cancellable {
    public ItemSpawnEvent(Item item) {
        super(item);
    }
}
