// Stand-in for Bukkit's Listener: marker for classes holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
