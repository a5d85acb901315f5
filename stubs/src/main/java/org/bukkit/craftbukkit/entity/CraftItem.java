// Stand-in for CraftBukkit's CraftItem: a Bukkit item entity backed by an ItemEntity.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.item.ItemEntity;
import org.bukkit.entity.Item;

public class CraftItem extends CraftEntity implements Item {
    public CraftItem(ItemEntity item) {
        super(item);
    }

    @Override public ItemEntity getHandle() { return (ItemEntity) entity; }
}
