// Stand-in for Minecraft's HolderSet: an ordered set of holders, either direct or a named tag.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    List<Holder<T>> contents();

    default boolean contains(Holder<T> holder) { return contents().contains(holder); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) { return direct(List.of(holders)); }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {}

    /**
     * Membership here is list lookup; Minecraft's Named.contains asks holder.is(key) instead.
     */
    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {
        public Named(TagKey<T> key) { this(key, new ArrayList<>()); }
    }
}
