// Stand-in for Minecraft's StructureManager: the structures placed in one level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** Host set-up: places a structure over a box. */
    public StructureStart place(Holder<Structure> structure, BoundingBox box) {
        StructureStart start = new StructureStart(structure, box);
        starts.add(start);
        return start;
    }

    public List<StructureStart> starts() {
        return starts;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        return at(pos, h -> h.is(tag));
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, HolderSet<Structure> set) {
        return at(pos, set::contains);
    }

    private StructureStart at(BlockPos pos, Predicate<Holder<Structure>> match) {
        for (StructureStart s : starts) {
            // Only the overall bounding box is tested here, whereas Minecraft requires pos to lie
            // inside one of the structure's pieces.
            if (match.test(s.structure()) && s.getBoundingBox().isInside(pos)) return s;
        }
        return StructureStart.INVALID_START;
    }
}
