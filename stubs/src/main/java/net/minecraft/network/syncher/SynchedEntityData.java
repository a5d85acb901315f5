// Stand-in for Minecraft's SynchedEntityData: an entity's synched values with their defaults.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SynchedEntityData {
    private static int nextId;
    private final Map<Integer, Object[]> items = new TreeMap<>(); // id -> {default, current}

    /**
     * One counter for all owners; Minecraft numbers ids per entity class hierarchy.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner) { return new EntityDataAccessor<>(nextId++); }

    public <T> SynchedEntityData define(EntityDataAccessor<T> key, T value) {
        items.put(key.id(), new Object[] {value, value});
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) { return (T) item(key)[1]; }

    /**
     * Only stores; Minecraft also marks it dirty and notifies the entity.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) { item(key)[1] = value; }

    private Object[] item(EntityDataAccessor<?> key) {
        Object[] item = items.get(key.id());
        if (item == null) throw new IllegalArgumentException("Unknown data id " + key.id());
        return item;
    }

    /** The values that differ from their defaults, or null when none do. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        items.forEach((id, v) -> { if (!Objects.equals(v[0], v[1])) out.add(new DataValue<>(id, v[1])); });
        return out.isEmpty() ? null : out;
    }

    public record DataValue<T>(int id, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> key, T value) { return new DataValue<>(key.id(), value); }
    }
}
