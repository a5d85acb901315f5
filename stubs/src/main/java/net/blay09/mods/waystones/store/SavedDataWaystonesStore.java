// Stand-in for the Waystones mod's saved waystone store: the waystones of one server, in memory, with a dirty flag.
package net.blay09.mods.waystones.store;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.server.MinecraftServer;

public class SavedDataWaystonesStore {
    private static final Map<MinecraftServer, SavedDataWaystonesStore> STORES = new WeakHashMap<>();
    private final Map<UUID, Waystone> waystones = new LinkedHashMap<>();
    private boolean dirty;

    public static SavedDataWaystonesStore get(MinecraftServer server) {
        return STORES.computeIfAbsent(server, s -> new SavedDataWaystonesStore());
    }

    public void add(Waystone waystone) {
        waystones.put(waystone.getWaystoneUid(), waystone);
        setDirty();
    }

    public Optional<Waystone> getWaystoneById(UUID uid) {
        return Optional.ofNullable(waystones.get(uid));
    }

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
