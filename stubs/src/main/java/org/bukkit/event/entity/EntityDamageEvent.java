// Stand-in for Bukkit's EntityDamageEvent: raw damage and the damage left after reductions.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageSource source;
    private final double damage;
    private final double finalDamage;

    public EntityDamageEvent(Entity entity, DamageSource source, double damage, double finalDamage) {
        super(entity);
        this.source = source;
        this.damage = damage;
        this.finalDamage = finalDamage;
    }

    public DamageSource getDamageSource() { return source; }

    public double getDamage() { return damage; }

    /**
     * Taken as given here; Bukkit computes final damage from damage and modifiers.
     */
    public double getFinalDamage() { return finalDamage; }
}
