// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables loaded from data/<ns>/loot_table/**.json.
package net.minecraft.server;

import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    private final Map<Identifier, LootTable> lootTables = new HashMap<>();

    ReloadableServerRegistries(ResourceManager resources) {
        MinecraftServer.forEachFile(resources, "loot_table", ".json", (id, resource) -> {
            try (Reader reader = resource.openAsReader()) {
                lootTables.put(id, LootTable.parse(JsonParser.parseReader(reader)));
            }
        });
    }

    public LootTable getLootTable(ResourceKey<LootTable> key) {
        return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
    }
}
