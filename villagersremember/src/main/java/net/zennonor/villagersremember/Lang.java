package net.zennonor.villagersremember;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side translations. Vanilla {@code Component.translatable} renders on the
 * client, which doesn't know our custom keys, so server code builds messages here
 * with {@link #tr} instead — picking the language for the player
 * ({@link #language}), then: forced language (config) > the player's language >
 * English > the key itself.
 *
 * <p>The language files share vanilla's "%s" placeholders: {@link #tr} splits the
 * pattern on them and appends each argument as a child component in order.
 */
public final class Lang {
    /** Languages whose translation and name files are loaded. */
    private static final String[] LANGUAGES = {"en_us", "bg_bg"};

    /**
     * Keyed by language code. A language appears here only if its translation file loaded, and
     * language() relies on that to decide whether a code is usable.
     */
    private static final Map<String, Map<String, String>> STRINGS = new HashMap<>();
    private static final Map<String, List<String>> GIVER_NAMES = new HashMap<>();
    private static final Map<String, List<String>> TOWN_NAMES = new HashMap<>();

    /** Loads all shipped languages. Must run before any message is built. */
    public static void load() {
        for (String lang : LANGUAGES) {
            JsonObject strings = read("assets/villagersremember/lang/" + lang + ".json");
            // A missing or unreadable translation file skips the whole language, including its
            // name file, so its players fall back to English.
            if (strings == null) continue;
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : strings.entrySet()) {
                // Only primitive values are kept; nested objects or arrays in the file are
                // ignored.
                if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
            }
            STRINGS.put(lang, map);

            JsonObject names = read("assets/villagersremember/names/" + lang + ".json");
            if (names != null) {
                GIVER_NAMES.put(lang, list(names, "villagers"));
                TOWN_NAMES.put(lang, list(names, "villages"));
            }
        }
    }

    private static List<String> list(JsonObject json, String key) {
        List<String> out = new ArrayList<>();
        if (json.has(key) && json.get(key).isJsonArray()) {
            json.getAsJsonArray(key).forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }

    private static JsonObject read(String path) {
        // Loaded through the class loader, so the path is relative to the classpath root and has
        // no leading slash.
        try (InputStream in = Lang.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            VillagersRemember.LOG.warn("Could not read {}: {}", path, e.toString());
            return null;
        }
    }

    /** The language to use for this player's messages, as an existing language file. */
    public static String language(ServerPlayer player) {
        // "auto" follows each client's own language setting; any other value forces one language
        // for every player.
        String forced = ErrandsConfig.INSTANCE.language.toLowerCase(Locale.ROOT);
        String lang = forced.equals("auto")
                ? player.clientInformation().language().toLowerCase(Locale.ROOT)
                : forced;
        // A language with no loaded translation file, such as a client set to fr_fr, falls back to
        // en_us.
        return STRINGS.containsKey(lang) ? lang : "en_us";
    }

    /** Raw (unsubstituted) pattern for {@code key}, with fallbacks. */
    public static String raw(String lang, String key) {
        Map<String, String> map = STRINGS.get(lang);
        String value = map != null ? map.get(key) : null;
        // Fallback is per key: a key missing from the player's language comes from English, and
        // failing that the key itself is shown.
        if (value == null) value = STRINGS.getOrDefault("en_us", Map.of()).get(key);
        return value != null ? value : key;
    }

    /** Builds a translated server message; a {@link Component} argument is appended
     *  as a component, anything else as its string value. */
    public static MutableComponent tr(ServerPlayer player, String key, Object... args) {
        return format(raw(language(player), key), args);
    }

    /** A pattern with {@code %s} placeholders and arguments → component tree. */
    public static MutableComponent format(String pattern, Object... args) {
        MutableComponent out = Component.empty();
        int argIndex = 0, i = 0, at;
        // Each "%s" takes the next argument in order. Positional forms such as "%1$s" contain no
        // "%s" and stay as literal text.
        while ((at = pattern.indexOf("%s", i)) >= 0) {
            if (at > i) out.append(pattern.substring(i, at));
            // Extra placeholders render as nothing, and extra arguments are dropped. For example,
            // "%s gave %s" with only "Bob" gives "Bob gave ".
            if (argIndex < args.length) {
                Object arg = args[argIndex++];
                if (arg instanceof Component c) out.append(c); else out.append(String.valueOf(arg));
            }
            i = at + 2;
        }
        if (i < pattern.length()) out.append(pattern.substring(i));
        return out;
    }

    /** Name for a villager, picked by hash from the player's language pool. */
    public static String villagerName(ServerPlayer player, long hash) {
        return pick(GIVER_NAMES, language(player), hash, "Villager");
    }

    /** Stable built-in village name for a hash, from the player's language pool. */
    public static String villageName(ServerPlayer player, long hash) {
        return pick(TOWN_NAMES, language(player), hash, "Village");
    }

    /** Number of shipped English village names, at least 1. */
    public static int villageNameCount() { return Math.max(1, TOWN_NAMES.getOrDefault("en_us", List.of()).size()); }

    /** Built-in village name at an index; past the end of the list, names repeat with a number suffix. */
    public static String villageNameAt(ServerPlayer player, int index) {
        return villageNameAt(language(player), index);
    }

    public static String villageNameAt(String language, int index) {
        List<String> names = TOWN_NAMES.getOrDefault(language, List.of());
        if (names.isEmpty()) names = TOWN_NAMES.getOrDefault("en_us", List.of());
        // With no names in any language, index 0 gives "Village 1".
        if (names.isEmpty()) return "Village " + (index + 1);
        // With 10 names, index 3 gives the fourth name, index 13 gives the fourth name plus " 2",
        // and index 23 gives it plus " 3".
        String name = names.get(index % names.size());
        return index < names.size() ? name : name + " " + (index / names.size() + 1);
    }

    private static String pick(Map<String, List<String>> pools, String lang, long hash, String fallback) {
        List<String> names = pools.getOrDefault(lang, List.of());
        if (names.isEmpty()) names = pools.getOrDefault("en_us", List.of());
        if (names.isEmpty()) return fallback;
        // floorMod keeps a negative hash within 0..size-1, so the same hash always gives the same
        // name from a given pool.
        return names.get(Math.floorMod(hash, names.size()));
    }
}
