// Stand-in for Minecraft's PlayerInteractTrigger: the advancement trigger fired by a player using an item on an entity (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class PlayerInteractTrigger {
    public void trigger(ServerPlayer player, ItemStack item, Entity entity) {
    }
}
