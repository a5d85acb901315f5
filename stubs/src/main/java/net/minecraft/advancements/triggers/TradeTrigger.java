// Stand-in for Minecraft's TradeTrigger: the advancement trigger fired by a player trading with a merchant (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.ItemStack;

public class TradeTrigger {
    public void trigger(ServerPlayer player, AbstractVillager merchant, ItemStack bought) {
    }
}
