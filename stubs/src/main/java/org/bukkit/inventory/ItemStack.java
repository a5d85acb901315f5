// Stand-in for Bukkit's ItemStack; CraftItemStack carries the Minecraft stack.
package org.bukkit.inventory;

public class ItemStack {
}
