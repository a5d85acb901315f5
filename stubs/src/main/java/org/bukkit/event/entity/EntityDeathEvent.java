// Stand-in for Bukkit's EntityDeathEvent: an entity died from a damage source.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDeathEvent extends EntityEvent implements Cancellable {
    private final DamageSource source;

    public EntityDeathEvent(Entity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getDamageSource() { return source; }
}
