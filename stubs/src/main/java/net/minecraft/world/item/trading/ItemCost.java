// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.item.trading;

public class ItemCost {
}
