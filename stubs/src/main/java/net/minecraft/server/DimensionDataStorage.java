// Stand-in for Minecraft's DimensionDataStorage: saved data kept in <world>/data/<namespace>/<path>.dat.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataDir) { this.dataDir = dataDir; }

    private Path file(SavedDataType<?> type) {
        return dataDir.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    /** The loaded data of this type: read from its file when there is one, otherwise new and empty. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> {
            Path file = file(type);
            if (!Files.exists(file)) return type.constructor().get();
            try {
                return type.codec().parse(NbtOps.INSTANCE, NbtIo.readCompressed(file).get("data")).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every dirty data to its file and marks it clean. */
    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        // Writes each file at once with no DataVersion tag; Minecraft's saveAndJoin saves in the
        // background, stamps the data version and then waits.
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", ((SavedDataType<SavedData>) type).codec().encodeStart(NbtOps.INSTANCE, data).getOrThrow());
            try {
                Files.createDirectories(file(type).getParent());
                NbtIo.writeCompressed(root, file(type));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
