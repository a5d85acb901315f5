// Stand-in for Bukkit's CreatureSpawnEvent: a creature spawned, with the reason.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    private final SpawnReason reason;

    public CreatureSpawnEvent(Entity entity, SpawnReason reason) {
        super(entity);
        this.reason = reason;
    }

    public SpawnReason getSpawnReason() { return reason; }

    /**
     * Bukkit's SpawnReason has many more values than these eight.
     */
    public enum SpawnReason { NATURAL, BREEDING, SPAWNER_EGG, BUILD_IRONGOLEM, BUILD_SNOWMAN, BUILD_COPPERGOLEM, BUILD_WITHER, CUSTOM }
}
