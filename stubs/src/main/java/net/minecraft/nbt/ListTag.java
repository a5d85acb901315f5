// Stand-in for Minecraft's ListTag: an NBT list.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte getId() { return 9; }

    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }
    public Tag set(int i, Tag t) { return list.set(i, t); }
    public void add(int i, Tag t) { list.add(i, t); }
    public Tag remove(int i) { return list.remove(i); }

    public Stream<CompoundTag> compoundStream() { return list.stream().filter(CompoundTag.class::isInstance).map(CompoundTag.class::cast); }

    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : list) out.add(t.copy());
        return out;
    }

    @Override public String toString() { return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
