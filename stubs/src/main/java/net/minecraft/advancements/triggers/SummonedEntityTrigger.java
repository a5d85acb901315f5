// Stand-in for Minecraft's SummonedEntityTrigger: the advancement trigger fired by a player summoning an entity (no criteria are tracked).
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class SummonedEntityTrigger {
    public void trigger(ServerPlayer player, Entity entity) {
    }
}
