// Stand-in for Minecraft's Tag: an NBT value; toString gives SNBT.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    /** The NBT type id used by the binary format. */
    byte getId();

    Tag copy();

    default Optional<String> asString() { return Optional.empty(); }
}
