// Stand-in for Minecraft's CompoundTag: an NBT map of named tags.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input));
        }

        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return ops.convertTo(NbtOps.INSTANCE, input) instanceof CompoundTag c ? DataResult.success(c)
                    : DataResult.error(() -> "Not a compound tag: " + input);
        }
    };

    /**
     * Keeps insertion order, so keySet and toString list keys as they were put; Minecraft's
     * CompoundTag uses a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }

    public Set<String> keySet() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putString(String key, String v) { put(key, new StringTag(v)); }
    public void putInt(String key, int v) { put(key, new IntTag(v)); }
    public void putLong(String key, long v) { put(key, new LongTag(v)); }
    public void putDouble(String key, double v) { put(key, new DoubleTag(v)); }
    public void putBoolean(String key, boolean v) { put(key, new ByteTag((byte) (v ? 1 : 0))); }
    public void putIntArray(String key, int[] v) { put(key, new IntArrayTag(v)); }

    private Optional<Number> number(String key) { return get(key) instanceof NumericTag n ? Optional.of(n.box()) : Optional.empty(); }

    public int getIntOr(String key, int def) { return number(key).map(Number::intValue).orElse(def); }
    public long getLongOr(String key, long def) { return number(key).map(Number::longValue).orElse(def); }
    public double getDoubleOr(String key, double def) { return number(key).map(Number::doubleValue).orElse(def); }
    public boolean getBooleanOr(String key, boolean def) { return number(key).map(n -> n.byteValue() != 0).orElse(def); }
    public String getStringOr(String key, String def) { return get(key) instanceof StringTag s ? s.value() : def; }
    public CompoundTag getCompoundOrEmpty(String key) { return get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getListOrEmpty(String key) { return get(key) instanceof ListTag l ? l : new ListTag(); }
    public Optional<int[]> getIntArray(String key) { return get(key) instanceof IntArrayTag a ? Optional.of(a.value()) : Optional.empty(); }
    public Optional<long[]> getLongArray(String key) { return get(key) instanceof LongArrayTag a ? Optional.of(a.value()) : Optional.empty(); }

    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.put(k, v.copy()));
        return out;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
