// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.inventory;

public class SmithingMenu {
}
