// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.core;

public class BlockPos {
}
