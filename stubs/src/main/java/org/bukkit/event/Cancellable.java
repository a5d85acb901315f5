// Stand-in for Bukkit's Cancellable: marks events whose cancelled flag handlers may set.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
