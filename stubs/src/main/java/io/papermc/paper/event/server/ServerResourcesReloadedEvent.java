// Stand-in for Paper's ServerResourcesReloadedEvent: fired after data packs were reloaded.
package io.papermc.paper.event.server;

import org.bukkit.event.Event;

public class ServerResourcesReloadedEvent extends Event {
}
