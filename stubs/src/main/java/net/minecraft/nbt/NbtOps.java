// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    /**
     * Gives a new empty compound, whereas Minecraft's NbtOps gives the end tag.
     */
    public Tag empty() { return new CompoundTag(); }
    public Tag createString(String value) { return new StringTag(value); }

    /**
     * With no Short case, a Short (as from the default createShort) becomes an IntTag, where
     * Minecraft's NbtOps makes a ShortTag.
     */
    public Tag createNumeric(Number n) {
        return switch (n) {
            case Byte b -> new ByteTag(b);
            case Long l -> new LongTag(l);
            case Float f -> new FloatTag(f);
            case Double d -> new DoubleTag(d);
            default -> new IntTag(n.intValue());
        };
    }

    public Tag createList(List<Tag> values) {
        ListTag out = new ListTag();
        out.addAll(values);
        return out;
    }

    public Tag createMap(Map<String, Tag> values) {
        CompoundTag out = new CompoundTag();
        values.forEach(out::put);
        return out;
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
    }

    // Arrays read as lists of numbers.
    public DataResult<List<Tag>> getList(Tag input) {
        return switch (input) {
            case ListTag l -> DataResult.success(l);
            case IntArrayTag a -> DataResult.success(Arrays.stream(a.value()).<Tag>mapToObj(IntTag::new).toList());
            case LongArrayTag a -> DataResult.success(Arrays.stream(a.value()).<Tag>mapToObj(LongTag::new).toList());
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String k : c.keySet()) out.put(k, c.get(k));
        return DataResult.success(out);
    }

    @SuppressWarnings("unchecked")
    @Override public <U> U convertTo(DynamicOps<U> out, Tag input) {
        return out == this ? (U) input : DynamicOps.super.convertTo(out, input);
    }
}
