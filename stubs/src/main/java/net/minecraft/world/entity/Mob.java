// Stand-in for Minecraft's Mob: a living entity with a brain of memories.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final Brain<?> brain = new Brain<>();

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public Brain<?> getBrain() { return brain; }
}
