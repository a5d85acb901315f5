// Stand-in for Minecraft's LivingEntity: an entity with health that can be hurt and die.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final float maxHealth = 20;
    private float health = maxHealth;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(maxHealth, health)); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    /** Takes the damage; at zero health the entity dies and is removed as killed. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0) return false;
        setHealth(health - amount);
        if (isDeadOrDying()) remove(RemovalReason.KILLED);
        return true;
    }
}
