// Stand-in for Bukkit's MerchantInventory: the inventory of a trade window and its merchant.
package org.bukkit.inventory;

public interface MerchantInventory extends Inventory {
    Merchant getMerchant();
}
