// Stand-in for Minecraft's Registry: Identifier <-> value map with holders and tags.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new HashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private String[] bootstrap;

    /** bootstrap: classes whose static initialisers register the entries; loaded on first lookup. */
    public Registry(ResourceKey<? extends Registry<T>> key, String... bootstrap) {
        this.key = key;
        this.bootstrap = bootstrap;
    }

    private Registry<T> ready() {
        String[] classes = bootstrap;
        if (classes != null) {
            bootstrap = null;
            for (String c : classes) {
                try {
                    // Loading the class runs its static initialiser, which registers the entries;
                    // a class that is missing is skipped silently.
                    Class.forName(c);
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        return this;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public Holder.Reference<T> register(Identifier id, T value) {
        // Registration always succeeds here, unlike Minecraft, which throws once a registry is
        // frozen.
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    public void bindTag(TagKey<T> tag, Collection<T> values) {
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        for (T v : values) {
            Holder.Reference<T> ref = byValue.get(v);
            if (ref == null) throw new IllegalArgumentException("Unregistered value in tag " + tag.location() + ": " + v);
            if (ref.tags.add(tag)) set.contents().add(ref);
        }
    }

    public boolean containsKey(Identifier id) { return ready().byId.containsKey(id); }

    /**
     * An unknown id gives null in every registry here; Minecraft's item, block and entity type
     * registries are defaulted and return their default entry instead.
     */
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = ready().byId.get(id);
        return ref == null ? null : ref.value();
    }

    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(getValue(id)); }

    public Identifier getKey(T value) {
        Holder.Reference<T> ref = ready().byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = ready().byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return Optional.ofNullable(ready().byId.get(key.location())); }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key));
    }

    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.ofNullable(ready().tags.get(tag)); }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return get(tag).<List<Holder<T>>>map(HolderSet.Named::contents).orElse(List.of()); }

    public Stream<Holder.Reference<T>> listElements() { return ready().byId.values().stream(); }
}
