// Stand-in for Minecraft's BrewedPotionTrigger: the advancement trigger fired by a player taking a brewed potion out of a brewing stand (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.alchemy.Potion;

public class BrewedPotionTrigger {
    public void trigger(ServerPlayer player, Holder<Potion> potion) {
    }
}
