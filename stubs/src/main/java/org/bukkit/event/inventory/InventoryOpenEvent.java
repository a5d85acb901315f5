// Stand-in (skeleton): to be filled by its owner.
package org.bukkit.event.inventory;

public class InventoryOpenEvent {
}
