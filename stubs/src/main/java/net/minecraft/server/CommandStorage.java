// Stand-in for Minecraft's CommandStorage: the compound tags of /data storage, by id.
// Saved with the world in one file, <world>/data/command_storage.dat, that holds them by id.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;

public class CommandStorage {
    private final Map<Identifier, CompoundTag> storage = new HashMap<>();
    private final Path file;

    /** Loads the storage saved in the file, when there is one. */
    public CommandStorage(Path file) {
        this.file = file;
        if (!Files.exists(file)) return;
        try {
            CompoundTag saved = NbtIo.readCompressed(file);
            for (String id : saved.keySet()) storage.put(Identifier.parse(id), saved.getCompoundOrEmpty(id));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CompoundTag get(Identifier id) {
        CompoundTag tag = storage.get(id);
        return tag != null ? tag.copy() : new CompoundTag();
    }

    public void set(Identifier id, CompoundTag tag) { storage.put(id, tag); }

    public void save() {
        CompoundTag root = new CompoundTag();
        storage.forEach((id, tag) -> root.put(id.toString(), tag));
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
