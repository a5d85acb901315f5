// Stand-in for Bukkit's Event: base of all events; holds the cancelled flag that Cancellable events expose.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum Result { DENY, DEFAULT, ALLOW }
}
