// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen, always container id 0.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    // Slots are not modelled: nothing reads them from this menu.
    public InventoryMenu(Inventory inventory, boolean active, Player owner) { super(0, 0); }
}
