// Stand-in for Minecraft's TagValueInput: a ValueInput reading an NBT compound.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public record TagValueInput(RegistryAccess registries, CompoundTag tag) implements ValueInput {
    /**
     * The reporter is dropped, so read returns empty without a report when decoding fails, while
     * the game's reader reports each failed decode to it.
     */
    public static ValueInput create(ProblemReporter reporter, RegistryAccess registries, CompoundTag tag) {
        return new TagValueInput(registries, tag);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        return value == null ? Optional.empty()
                : codec.parse(registries.createSerializationContext(NbtOps.INSTANCE), value).result();
    }

    public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
}
