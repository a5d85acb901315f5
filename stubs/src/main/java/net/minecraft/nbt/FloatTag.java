// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    public byte getId() { return 5; }
    public Number box() { return value; }
    @Override public String toString() { return value + "f"; }
}
