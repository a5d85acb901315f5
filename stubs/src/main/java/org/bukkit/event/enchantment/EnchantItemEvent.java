// Stand-in for Bukkit's EnchantItemEvent: a player enchanted an item for a level cost.
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends Event implements Cancellable {
    private final Player enchanter;
    private final ItemStack item;
    private final int expLevelCost;

    public EnchantItemEvent(Player enchanter, ItemStack item, int expLevelCost) {
        this.enchanter = enchanter;
        this.item = item;
        this.expLevelCost = expLevelCost;
    }

    public Player getEnchanter() { return enchanter; }

    public ItemStack getItem() { return item; }

    /**
     * The cost is fixed here; Bukkit's event also has setExpLevelCost.
     */
    public int getExpLevelCost() { return expLevelCost; }
}
