// Stand-in for Paper's ServerTickEndEvent: fired after each server tick.
package com.destroystokyo.paper.event.server;

import org.bukkit.event.Event;

public class ServerTickEndEvent extends Event {
}
