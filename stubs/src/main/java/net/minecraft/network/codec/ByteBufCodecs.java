// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
