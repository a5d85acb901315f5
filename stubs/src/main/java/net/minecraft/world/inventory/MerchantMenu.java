// Stand-in for Minecraft's MerchantMenu: the trading screen with a villager (two payment slots and a result).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;

public class MerchantMenu extends AbstractContainerMenu {
    public MerchantMenu(int containerId, Inventory playerInventory, AbstractVillager trader) { super(containerId, 3); }
}
