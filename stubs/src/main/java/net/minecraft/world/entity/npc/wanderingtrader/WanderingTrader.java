// Stand-in for Minecraft's WanderingTrader: a travelling merchant.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }
}
