// Stand-in for Minecraft's DamageSource: what dealt the damage directly and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Entity directEntity, Entity causingEntity) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity getEntity() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }
}
