// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.damagesource;

public class DamageSource {
}
