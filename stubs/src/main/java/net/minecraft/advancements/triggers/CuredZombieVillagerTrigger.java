// Stand-in for Minecraft's CuredZombieVillagerTrigger: the advancement trigger fired by a player curing a zombie villager (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;

public class CuredZombieVillagerTrigger {
    public void trigger(ServerPlayer player, Zombie zombie, Villager villager) {
    }
}
