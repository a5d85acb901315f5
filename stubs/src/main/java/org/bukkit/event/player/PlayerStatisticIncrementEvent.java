// Stand-in (skeleton): to be filled by its owner.
package org.bukkit.event.player;

public class PlayerStatisticIncrementEvent {
}
