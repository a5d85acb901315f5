// Stand-in for Minecraft's Services: here only the cache of known player names.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.players.NameAndId;

public record Services(NameCache nameToIdCache) {
    public static final class NameCache {
        private final Map<UUID, NameAndId> known = new HashMap<>();

        public void add(NameAndId entry) { known.put(entry.id(), entry); }

        public Optional<NameAndId> get(UUID id) { return Optional.ofNullable(known.get(id)); }
    }
}
