// Stand-in for Bukkit's EntityTameEvent: an entity was tamed by an owner.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityTameEvent extends EntityEvent implements Cancellable {
    private final Entity owner;

    public EntityTameEvent(Entity entity, Entity owner) {
        super(entity);
        this.owner = owner;
    }

    public Entity getOwner() { return owner; }
}
