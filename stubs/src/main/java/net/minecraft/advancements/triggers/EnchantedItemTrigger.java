// Stand-in for Minecraft's EnchantedItemTrigger: the advancement trigger fired by a player enchanting an item (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class EnchantedItemTrigger {
    public void trigger(ServerPlayer player, ItemStack item, int levels) {
    }
}
