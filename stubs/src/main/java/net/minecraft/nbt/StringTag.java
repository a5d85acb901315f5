// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.nbt;

public class StringTag {
}
