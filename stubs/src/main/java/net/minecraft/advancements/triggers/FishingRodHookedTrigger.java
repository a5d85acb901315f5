// Stand-in for Minecraft's FishingRodHookedTrigger: the advancement trigger fired by a player reeling in a catch (no criteria are tracked).
package net.minecraft.advancements.triggers;

import java.util.Collection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

public class FishingRodHookedTrigger {
    public void trigger(ServerPlayer player, ItemStack rod, FishingHook hook, Collection<ItemStack> items) {
    }
}
