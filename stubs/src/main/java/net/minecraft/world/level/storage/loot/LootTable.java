// Stand-in for Minecraft's LootTable: pools of weighted item entries, parsed from the plain loot table JSON format.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    /** An entry: an item (null for minecraft:empty) with a weight and a count range. */
    private record Entry(Identifier item, int weight, int[] count) {}

    private record Pool(int[] rolls, List<Entry> entries) {}

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) { this.pools = pools; }

    /** Reads pools -> rolls and entries of type minecraft:item or minecraft:empty; set_count is the one function applied. */
    public static LootTable parse(JsonElement json) {
        List<Pool> pools = new ArrayList<>();
        JsonObject root = json.getAsJsonObject();
        if (root.has("pools")) for (JsonElement p : root.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                String type = entry.get("type").getAsString().replace("minecraft:", "");
                // Other entry types are skipped and conditions are never read, so tags,
                // alternatives and nested tables give nothing here, unlike the game.
                if (!type.equals("item") && !type.equals("empty")) continue;
                int[] count = {1, 1};
                if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions")) {
                    JsonObject function = f.getAsJsonObject();
                    if (function.get("function").getAsString().replace("minecraft:", "").equals("set_count"))
                        count = range(function.get("count"));
                }
                entries.add(new Entry(type.equals("item") ? Identifier.parse(entry.get("name").getAsString()) : null,
                        entry.has("weight") ? entry.get("weight").getAsInt() : 1, count));
            }
            // Pool conditions and bonus_rolls are ignored here, while the game applies them.
            pools.add(new Pool(pool.has("rolls") ? range(pool.get("rolls")) : new int[] {1, 1}, entries));
        }
        return new LootTable(pools);
    }

    /** A number, or a uniform {"min", "max"} provider. */
    private static int[] range(JsonElement json) {
        if (json.isJsonPrimitive()) return new int[] {json.getAsInt(), json.getAsInt()};
        JsonObject o = json.getAsJsonObject();
        // Only the constant and min/max forms are read, so a provider such as binomial fails here,
        // though the game accepts it.
        return new int[] {(int) o.get("min").getAsFloat(), (int) o.get("max").getAsFloat()};
    }

    private static int roll(int[] range, RandomSource random) {
        return range[0] + random.nextInt(Math.max(1, range[1] - range[0] + 1));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        RandomSource random = RandomSource.create(seed);
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (Pool pool : pools) {
            int total = pool.entries.stream().mapToInt(Entry::weight).sum();
            for (int r = roll(pool.rolls, random); r > 0 && total > 0; r--) {
                int pick = random.nextInt(total);
                for (Entry entry : pool.entries) {
                    if ((pick -= entry.weight) >= 0) continue;
                    if (entry.item != null) BuiltInRegistries.ITEM.getOptional(entry.item)
                            .ifPresent(item -> out.add(new ItemStack(item, roll(entry.count, random))));
                    break;
                }
            }
        }
        // Stacks come back unsplit, while the game splits any stack larger than the item's maximum
        // size.
        return out;
    }
}
