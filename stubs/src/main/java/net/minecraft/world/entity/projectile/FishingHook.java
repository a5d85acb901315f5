// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.entity.projectile;

public class FishingHook {
}
