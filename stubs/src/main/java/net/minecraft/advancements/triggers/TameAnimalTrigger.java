// Stand-in for Minecraft's TameAnimalTrigger: the advancement trigger fired by a player taming an animal (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Animal;

public class TameAnimalTrigger {
    public void trigger(ServerPlayer player, Animal animal) {
    }
}
