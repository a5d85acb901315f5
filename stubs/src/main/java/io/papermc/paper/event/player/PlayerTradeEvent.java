// Stand-in (skeleton): to be filled by its owner.
package io.papermc.paper.event.player;

public class PlayerTradeEvent {
}
