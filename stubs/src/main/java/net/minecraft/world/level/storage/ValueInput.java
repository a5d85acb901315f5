// Stand-in for Minecraft's ValueInput: read access to saved entity or block data.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    String getStringOr(String key, String fallback);

    int getIntOr(String key, int fallback);

    boolean getBooleanOr(String key, boolean fallback);
}
