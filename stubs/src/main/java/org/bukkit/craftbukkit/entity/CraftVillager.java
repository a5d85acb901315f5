// Stand-in for CraftBukkit's CraftVillager: a Bukkit villager (a merchant) backed by a Villager.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.npc.villager.Villager;
import org.bukkit.inventory.Merchant;

public class CraftVillager extends CraftEntity implements Merchant {
    public CraftVillager(Villager villager) {
        super(villager);
    }

    @Override public Villager getHandle() { return (Villager) entity; }
}
