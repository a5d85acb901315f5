// Stand-in for Minecraft's LongArrayTag: an NBT long array.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

public record LongArrayTag(long[] value) implements Tag {
    public byte getId() { return 12; }
    public Tag copy() { return new LongArrayTag(value.clone()); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.value, value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    @Override public String toString() { return Arrays.stream(value).mapToObj(v -> v + "L").collect(Collectors.joining(",", "[L;", "]")); }
}
