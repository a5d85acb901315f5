/*
 * Lets other code call Villager's non-public increaseMerchantCareer and startTrading by casting a
 * villager to this interface.
 */
package net.zennonor.villagersremember.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link Villager}'s non-public career level-up and trade-start methods.
 */
@Mixin(Villager.class)
public interface VillagerInvoker {

    /**
     * The villagersremember$ prefix keeps these generated methods from clashing with other names
     * on Villager.
     */
    @Invoker("increaseMerchantCareer")
    void villagersremember$increaseMerchantCareer(ServerLevel level);

    @Invoker("startTrading")
    void villagersremember$startTrading(Player customer);
}
