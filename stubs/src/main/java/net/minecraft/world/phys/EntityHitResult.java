// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.phys;

public class EntityHitResult {
}
