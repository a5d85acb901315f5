// Stand-in for Minecraft's ItemEnchantments: the enchantments on an item with their levels, in order.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Collections;
import java.util.Set;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels) { this.levels = levels; }

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getInt(enchantment); }

    public Set<Holder<Enchantment>> keySet() { return Collections.unmodifiableSet(levels.keySet()); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return Collections.unmodifiableSet(levels.object2IntEntrySet()); }

    public boolean isEmpty() { return levels.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }
    @Override public String toString() { return levels.toString(); }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

        public Mutable(ItemEnchantments from) { levels = new Object2IntLinkedOpenHashMap<>(from.levels); }

        /** A level of zero or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) levels.removeInt(enchantment);
            else levels.put(enchantment, Math.min(level, 255));
        }

        public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(levels));
        }
    }
}
