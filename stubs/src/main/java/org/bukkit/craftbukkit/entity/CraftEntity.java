// Stand-in for CraftBukkit's CraftEntity: a Bukkit entity backed by a Minecraft entity.
package org.bukkit.craftbukkit.entity;

import java.util.UUID;
import net.minecraft.world.entity.Entity;

public class CraftEntity implements org.bukkit.entity.Entity {
    protected final Entity entity;

    public CraftEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getHandle() { return entity; }

    @Override public UUID getUniqueId() { return entity.getUUID(); }
}
