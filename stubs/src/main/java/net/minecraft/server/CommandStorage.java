// Stand-in for Minecraft's CommandStorage: the compound tags of /data storage, by id.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

public class CommandStorage {
    private final Map<Identifier, CompoundTag> storage = new HashMap<>();

    public CompoundTag get(Identifier id) {
        CompoundTag tag = storage.get(id);
        return tag != null ? tag.copy() : new CompoundTag();
    }

    public void set(Identifier id, CompoundTag tag) { storage.put(id, tag); }
}
