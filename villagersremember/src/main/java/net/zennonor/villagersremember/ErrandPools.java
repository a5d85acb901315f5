package net.zennonor.villagersremember;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;

/**
 * The task pools of the professions — loaded from datapack files at {@code errands/*.json}.
 * Several files per profession are allowed; {@code "replace": true} drops what earlier files added.
 *
 * <pre>{@code
 * { "profession": "minecraft:farmer", "replace": false,
 *   "tasks": [ { "deliver": "#minecraft:crops", "count": [8, 32], "tiers": [1, 5],
 *                "value": 0.08, "weight": 10, "title": "the orchard",
 *                "reward": { "item": "minecraft:cooked_beef", "count": [2, 5],
 *                            "value": 0.3, "min_tier": 2 } } ],
 *   "rewards": [ { "enchant": "minecraft:diamond_sword", "levels": [10, 30],
 *                  "value_per_level": 0.015, "min_tier": 4 },
 *                { "top": true, "value": 0.6, "min_tier": 4 } ] }
 * }</pre>
 *
 * The objective type is picked by which type key the task object contains. For rewards,
 * {@code levels} means the enchantment levels; for tasks, {@code tiers} (or {@code levels}) the
 * errand tiers the task may be given in.
 */
public final class ErrandPools {

    /** How the reward is rolled. */
    public enum RewardKind { ITEM, LOOT, ENCHANT, ENCHANT_MAX, TOP }

    /**
     * The target is stored without the leading '#'. fixedMin/fixedMax are 0/0 when the objective
     * has no count.
     */
    public record ObjectiveTemplate(Objective.Type type, String target, boolean tag, double factor,
                                    int fixedMin, int fixedMax,
                                    /** Read from {@code min_level}; 0 when absent. */
                                    int minLevel) {}

    /**
     * Tasks with the same objective types and targets share a key, whatever their counts or
     * rewards. weight is always positive.
     */
    public record Task(String key, List<ObjectiveTemplate> objectives, Optional<String> title,
                       int min, int max, double value, int minTier, int maxTier, int weight,
                       Optional<Reward> reward,
                       /** Read from {@code market}; 0 when absent. */
                       double market) {}

    /** @param value what the reward is worth (per enchantment level for enchant rewards) */
    public record Reward(RewardKind kind, String id, int min, int max, double value, int minTier, int maxTier) {}

    public record Pool(List<Task> tasks, List<Reward> rewards) {}

    /**
     * Swapped as a whole by reload and never changed in place.
     */
    private static Map<String, Pool> pools = Map.of();

    /**
     * Null for a profession no file named. A file with no tasks still yields a pool, with empty
     * lists.
     */
    public static Pool get(String professionId) {
        return pools.get(professionId);
    }

    /** Load all errand files — replaces the current pools. */
    public static void reload(MinecraftServer server) {
        Map<String, List<Task>> tasks = new HashMap<>();
        Map<String, List<Reward>> rewards = new HashMap<>();
        // Paths sorted so the files are applied in a stable order.
        Map<Identifier, Resource> files = new java.util.TreeMap<>(server.getResourceManager()
                .listResources("errands", path -> path.getPath().endsWith(".json")));
        // An exception stops only the current file. Entries it already added, and any replace it
        // already did, remain.
        for (var file : files.entrySet()) {
            try (Reader reader = file.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                String profession = json.get("profession").getAsString();
                // A bare name gets the vanilla namespace: "farmer" becomes "minecraft:farmer".
                if (!profession.contains(":")) profession = "minecraft:" + profession;
                // Files come in sorted path order, so replace drops only what earlier-sorted files
                // added.
                if (json.has("replace") && json.get("replace").getAsBoolean()) {
                    tasks.remove(profession);
                    rewards.remove(profession);
                }
                // Created even when the file has no tasks, so the profession still gets a pool.
                List<Task> t = tasks.computeIfAbsent(profession, k -> new java.util.ArrayList<>());
                for (JsonElement e : array(json, "tasks")) {
                    Task task = parseTask(e.getAsJsonObject(), file.getKey());
                    if (task != null) t.add(task);
                }
                List<Reward> r = rewards.computeIfAbsent(profession, k -> new java.util.ArrayList<>());
                for (JsonElement e : array(json, "rewards")) {
                    Reward reward = parseReward(e.getAsJsonObject(), file.getKey());
                    if (reward != null) r.add(reward);
                }
            } catch (Exception e) {
                VillagersRemember.LOG.warn("Skipping errand file {}: {}", file.getKey(), e.toString());
            }
        }
        Map<String, Pool> out = new HashMap<>();
        // rewards gets an entry for every profession in tasks, so the default is only a guard.
        for (String profession : tasks.keySet()) {
            out.put(profession, new Pool(List.copyOf(tasks.get(profession)),
                    List.copyOf(rewards.getOrDefault(profession, List.of()))));
        }
        pools = out;
        // Called after pools is replaced.
        ErrandGenerator.clearCache();
        VillagersRemember.LOG.info("Loaded errand pools for {} professions", out.size());
    }

    private static JsonArray array(JsonObject json, String key) {
        // A missing key reads as empty. A non-array value throws and the file is skipped.
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    /**
     * Null drops the task. One invalid objective or reward drops the whole task.
     */
    private static Task parseTask(JsonObject o, Identifier file) {
        // A task either lists its objectives or is itself a single objective.
        List<ObjectiveTemplate> objectives = new java.util.ArrayList<>();
        if (o.has("objectives")) {
            for (JsonElement e : o.getAsJsonArray("objectives")) {
                ObjectiveTemplate t = parseObjective(e.getAsJsonObject(), file);
                if (t == null) return null;
                objectives.add(t);
            }
        } else {
            ObjectiveTemplate t = parseObjective(o, file);
            if (t == null) return null;
            objectives.add(t);
        }
        // Reached with "objectives": [].
        if (objectives.isEmpty()) {
            VillagersRemember.LOG.warn("{}: task without objectives", file);
            return null;
        }
        int[] count = range(o, "count", 1, 1);
        // "tiers" wins over "levels"; with neither, the task spans tiers 1 to 5.
        int[] tiers = range(o, o.has("tiers") ? "tiers" : "levels", 1, 5);
        double value = o.has("value") ? o.get("value").getAsDouble() : 0.10;
        int weight = o.has("weight") ? o.get("weight").getAsInt() : 10;
        // A zero or negative weight drops the task without a warning.
        if (weight <= 0) return null;
        Optional<String> title = o.has("title") ? Optional.of(o.get("title").getAsString()) : Optional.empty();
        Optional<Reward> reward = Optional.empty();
        if (o.has("reward")) {
            // Copied so the defaults below don't alter the parsed file. They let parseReward read
            // value and value_per_level, which pool rewards must state.
            JsonObject r = o.getAsJsonObject("reward").deepCopy();
            if (!r.has("value_per_level")) r.addProperty("value_per_level", 0);
            if (!r.has("value")) r.addProperty("value", 0);
            reward = Optional.ofNullable(parseReward(r, file));
            if (reward.isEmpty()) return null;
        }
        // The key is built from the objectives' types and targets only — not from count or reward.
        StringBuilder key = new StringBuilder();
        // One type, target and ';' per objective, in listed order, so reordering objectives
        // changes the key.
        for (ObjectiveTemplate t : objectives) key.append(t.type()).append(t.target()).append(';');
        double market = o.has("market") ? o.get("market").getAsDouble() : 0.0;
        return new Task(key.toString(), List.copyOf(objectives), title, count[0], count[1], value,
                tiers[0], tiers[1], weight, reward, market);
    }

    private static ObjectiveTemplate parseObjective(JsonObject o, Identifier file) {
        Objective.Type type = null;
        for (Objective.Type t : Objective.Type.values()) {
            // The first type in enum order whose key is present wins, so declaration order decides
            // when several are given.
            if (o.has(t.key())) {
                type = t;
                break;
            }
        }
        if (type == null) {
            VillagersRemember.LOG.warn("{}: objective without a known type: {}", file, o);
            return null;
        }
        String raw = o.get(type.key()).getAsString();
        boolean tag = raw.startsWith("#");
        String target = tag ? raw.substring(1) : raw;
        // An empty target skips validation and stays empty.
        if (!target.isEmpty()) {
            Identifier id = Identifier.tryParse(target);
            // Tag targets are only parsed, never checked against a registry.
            if (id == null || !tag && !exists(type.target, id)) {
                VillagersRemember.LOG.warn("{}: unknown {} {}", file, type.target.name().toLowerCase(Locale.ROOT), raw);
                return null;
            }
            // Normalised, so "stone" is stored as "minecraft:stone".
            target = id.toString();
        }
        double factor = o.has("factor") ? o.get("factor").getAsDouble() : 1.0;
        // A present count replaces the 0/0 default.
        int[] fixed = o.has("count") ? range(o, "count", 0, 0) : new int[] { 0, 0 };
        int minLevel = o.has("min_level") ? o.get("min_level").getAsInt() : 0;
        return new ObjectiveTemplate(type, target, tag, factor, fixed[0], fixed[1], minLevel);
    }

    private static boolean exists(Objective.Target kind, Identifier id) {
        return switch (kind) {
            case ITEM -> BuiltInRegistries.ITEM.containsKey(id);
            case ENTITY -> BuiltInRegistries.ENTITY_TYPE.containsKey(id);
            case BLOCK -> BuiltInRegistries.BLOCK.containsKey(id);
            case POTION -> BuiltInRegistries.POTION.containsKey(id);
            // These targets are accepted without a registry check.
            case STRUCTURE, BIOME, NONE -> true;
        };
    }

    /**
     * Keys are tried in order: item, then top, then loot_table, then enchant. Null drops the
     * reward.
     */
    private static Reward parseReward(JsonObject o, Identifier file) {
        // min_tier, else min_level, else 1.
        int minTier = o.has("min_tier") ? o.get("min_tier").getAsInt()
                : o.has("min_level") ? o.get("min_level").getAsInt() : 1;
        // max_tier, else 5.
        int maxTier = o.has("max_tier") ? o.get("max_tier").getAsInt() : 5;
        if (o.has("item")) {
            Identifier id = Identifier.tryParse(o.get("item").getAsString());
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                VillagersRemember.LOG.warn("{}: unknown reward item {}", file, o.get("item"));
                return null;
            }
            int[] count = range(o, "count", 1, 1);
            // "value" is read without a default, so a pool reward without it throws and its file
            // is skipped.
            return new Reward(RewardKind.ITEM, id.toString(), count[0], count[1], o.get("value").getAsDouble(), minTier, maxTier);
        }
        if (o.has("top")) {
            return new Reward(RewardKind.TOP, "", 1, 1, o.get("value").getAsDouble(), minTier, maxTier);
        }
        // A loot table rolls at the payout — with the chest parameters.
        if (o.has("loot_table")) {
            // The loot table id is not checked here; it is parsed only at payout.
            return new Reward(RewardKind.LOOT, o.get("loot_table").getAsString(), 1, 1, o.get("value").getAsDouble(), minTier, maxTier);
        }
        if (o.has("enchant")) {
            Identifier id = Identifier.tryParse(o.get("enchant").getAsString());
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                VillagersRemember.LOG.warn("{}: unknown item to enchant {}", file, o.get("enchant"));
                return null;
            }
            int[] levels = range(o, "levels", 5, 30);
            // "As enchanted as possible": every enchantment of the item at its actual maximum.
            boolean max = o.has("max_levels") && o.get("max_levels").getAsBoolean();
            // For enchant rewards value comes from value_per_level, and min/max are the
            // enchantment levels.
            return new Reward(max ? RewardKind.ENCHANT_MAX : RewardKind.ENCHANT, id.toString(), levels[0], levels[1],
                    o.get("value_per_level").getAsDouble(), minTier, maxTier);
        }
        VillagersRemember.LOG.warn("{}: reward needs 'item', 'loot_table' or 'enchant'", file);
        return null;
    }

    /** {@code key} either a number or a {@code [min,max]} array — missing key gives the default. */
    private static int[] range(JsonObject o, String key, int defMin, int defMax) {
        // A number n gives n..n. [30, 10] gives {10, 30}. Elements past the second are ignored,
        // and fewer than two throws.
        if (!o.has(key)) return new int[] { defMin, defMax };
        JsonElement e = o.get(key);
        if (e.isJsonArray()) {
            int a = e.getAsJsonArray().get(0).getAsInt();
            int b = e.getAsJsonArray().get(1).getAsInt();
            return new int[] { Math.min(a, b), Math.max(a, b) };
        }
        int v = e.getAsInt();
        return new int[] { v, v };
    }
}
