// Stand-in for Bukkit's EntityTransformEvent: an entity turned into another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityTransformEvent extends EntityEvent implements Cancellable {
    private final Entity transformed;
    private final TransformReason reason;

    public EntityTransformEvent(Entity entity, Entity transformed, TransformReason reason) {
        super(entity);
        this.transformed = transformed;
        this.reason = reason;
    }

    public Entity getTransformedEntity() { return transformed; }

    public TransformReason getTransformReason() { return reason; }

    /**
     * Bukkit's TransformReason has more values than these eight.
     */
    public enum TransformReason { CURED, INFECTION, DROWNED, LIGHTNING, SPLIT, PIGLIN_ZOMBIFIED, FROZEN, UNKNOWN }
}
