// Stand-in for Bukkit's InventoryView: an open window, its viewer and its top inventory.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public interface InventoryView {
    Player getPlayer();

    Inventory getTopInventory();
}
