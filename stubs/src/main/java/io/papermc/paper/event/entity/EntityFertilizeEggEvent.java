// Stand-in for Paper's EntityFertilizeEggEvent: a mother's egg was fertilized (the mother is the entity).
package io.papermc.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.entity.EntityEvent;

public class EntityFertilizeEggEvent extends EntityEvent implements Cancellable {
    private final Player breeder;

    public EntityFertilizeEggEvent(Entity mother, Player breeder) {
        super(mother);
        this.breeder = breeder;
    }

    public Player getBreeder() { return breeder; }

    public Entity getMother() { return getEntity(); }
}
