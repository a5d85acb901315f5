// Stand-in for Minecraft's GossipContainer: per-player gossip values a villager holds, by type.
package net.minecraft.world.entity.ai.gossip;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class GossipContainer {
    private final Map<UUID, Object2IntMap<GossipType>> gossips = new HashMap<>();

    public Map<UUID, Object2IntMap<GossipType>> getGossipEntries() {
        Map<UUID, Object2IntMap<GossipType>> copy = new HashMap<>();
        gossips.forEach((id, m) -> copy.put(id, new Object2IntOpenHashMap<>(m)));
        return copy;
    }

    public void add(UUID target, GossipType type, int value) {
        Object2IntMap<GossipType> m = gossips.computeIfAbsent(target, k -> new Object2IntOpenHashMap<>());
        // Keeps any sum up to the cap, even zero or negative, while the game's container drops a
        // gossip whose value falls too low.
        m.put(type, Math.min(type.max, m.getInt(type) + value));
    }

    public void remove(UUID target, GossipType type, int value) {
        Object2IntMap<GossipType> m = gossips.get(target);
        if (m == null) return;
        int left = m.getInt(type) - value;
        if (left > 0) m.put(type, left);
        else remove(target, type);
    }

    public void remove(UUID target, GossipType type) {
        Object2IntMap<GossipType> m = gossips.get(target);
        if (m == null) return;
        m.removeInt(type);
        if (m.isEmpty()) gossips.remove(target);
    }

    public int getReputation(UUID target, Predicate<GossipType> filter) {
        int sum = 0;
        for (Object2IntMap.Entry<GossipType> e : gossips.getOrDefault(target, Object2IntMaps.emptyMap()).object2IntEntrySet())
            if (filter.test(e.getKey())) sum += e.getKey().weight * e.getIntValue();
        return sum;
    }
}
