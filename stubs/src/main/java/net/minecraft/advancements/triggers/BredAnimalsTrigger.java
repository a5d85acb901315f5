// Stand-in for Minecraft's BredAnimalsTrigger: the advancement trigger fired by a player breeding two animals, with no child when they lay eggs (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;

public class BredAnimalsTrigger {
    public void trigger(ServerPlayer player, Animal parent, Animal partner, AgeableMob child) {
    }
}
