// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.core.particles;

public class ParticleTypes {
}
