// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
}
