// Stand-in (skeleton): to be filled by its owner.
package com.destroystokyo.paper.event.server;

public class ServerTickEndEvent {
}
