// Stand-in for Minecraft's ZombieVillager: a zombified villager that remembers who started curing it.
package net.minecraft.world.entity.monster.zombie;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie {
    public UUID conversionStarter;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }
}
