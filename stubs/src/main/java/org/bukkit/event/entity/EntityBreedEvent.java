// Stand-in for Bukkit's EntityBreedEvent: a child was bred (the child is the entity).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityBreedEvent extends EntityEvent implements Cancellable {
    private final Entity mother;
    private final Entity breeder;

    public EntityBreedEvent(Entity entity, Entity mother, Entity breeder) {
        super(entity);
        this.mother = mother;
        this.breeder = breeder;
    }

    public Entity getMother() { return mother; }

    public Entity getBreeder() { return breeder; }
}
