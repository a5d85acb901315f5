// Stand-in (skeleton): to be filled by its owner.
package io.papermc.paper.event.entity;

public class EntityFertilizeEggEvent {
}
