// Stand-in for Minecraft's Language: the loaded translation table (empty unless one is injected).
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public class Language {
    /**
     * Empty by default; Minecraft's default instance loads the bundled English translations.
     */
    private static Language instance = new Language(new HashMap<>());
    private final Map<String, String> table;

    public Language(Map<String, String> table) { this.table = table; }

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    public boolean has(String key) { return table.containsKey(key); }
    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
}
