// Stand-in for CraftBukkit's CraftInventoryView: an open window backed by a Minecraft container menu.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftInventoryView implements InventoryView {
    private final Player player;
    private final Inventory top;
    private final AbstractContainerMenu menu;

    public CraftInventoryView(Player player, Inventory top, AbstractContainerMenu menu) {
        this.player = player;
        this.top = top;
        this.menu = menu;
    }

    @Override public Player getPlayer() { return player; }

    @Override public Inventory getTopInventory() { return top; }

    public AbstractContainerMenu getHandle() { return menu; }
}
