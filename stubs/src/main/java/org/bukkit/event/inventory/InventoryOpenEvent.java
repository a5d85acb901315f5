// Stand-in for Bukkit's InventoryOpenEvent: a player opened a window.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends Event implements Cancellable {
    private final InventoryView view;

    public InventoryOpenEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() { return view; }

    /**
     * Typed Player here; in Bukkit this gives a HumanEntity.
     */
    public Player getPlayer() { return view.getPlayer(); }

    public Inventory getInventory() { return view.getTopInventory(); }
}
