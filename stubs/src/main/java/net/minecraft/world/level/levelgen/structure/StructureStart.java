// Stand-in for Minecraft's StructureStart: one placed structure and the box it covers.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;

public record StructureStart(Holder<Structure> structure, BoundingBox getBoundingBox) {
    public static final StructureStart INVALID_START = new StructureStart(null, null);

    public boolean isValid() {
        return structure != null;
    }
}
