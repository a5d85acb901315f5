// Stand-in for Bukkit's Merchant: something players trade with.
package org.bukkit.inventory;

public interface Merchant {
}
