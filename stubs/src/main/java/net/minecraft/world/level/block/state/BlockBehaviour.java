// Stand-in for Minecraft's BlockBehaviour: the base of every block class.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
}
