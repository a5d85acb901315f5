// Stand-in for Minecraft's RegistryAccess: the registries of a world, looked up by registry key.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    /** Shared instance handed out by levels and the server: built-in registries plus the data-driven ones. */
    public static final RegistryAccess DEFAULT = new RegistryAccess()
            .add(BuiltInRegistries.ITEM).add(BuiltInRegistries.BLOCK).add(BuiltInRegistries.ENTITY_TYPE)
            .add(BuiltInRegistries.POTION).add(BuiltInRegistries.SOUND_EVENT)
            .add(BuiltInRegistries.VILLAGER_TYPE).add(BuiltInRegistries.VILLAGER_PROFESSION)
            .add(new Registry<>(Registries.ENCHANTMENT, "net.minecraft.world.item.enchantment.Enchantments"))
            .add(new Registry<>(Registries.BIOME, "net.minecraft.world.level.biome.Biomes"))
            .add(new Registry<>(Registries.STRUCTURE, "net.minecraft.world.level.levelgen.structure.BuiltinStructures"));

    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess add(Registry<?> registry) {
        registries.put(registry.key(), registry);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /**
     * Returns the ops unchanged, unlike Minecraft, which wraps them in RegistryOps so codecs can
     * resolve registry entries.
     */
    public <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) { return ops; }
}
