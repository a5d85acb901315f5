// Stand-in for Minecraft's ByteTag: an NBT byte.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public byte getId() { return 1; }
    public Number box() { return value; }
    @Override public String toString() { return value + "b"; }
}
