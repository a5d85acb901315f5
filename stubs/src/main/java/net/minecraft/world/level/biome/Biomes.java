// Stand-in for Minecraft's Biomes: the vanilla biome keys, registered with their tags in the BIOME registry.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));

    // Each line: a tag name ("-" for none) followed by its members.
    private static final String[] TABLE = {
            "- plains sunflower_plains snowy_plains ice_spikes desert swamp mangrove_swamp mushroom_fields"
                    + " stony_shore deep_dark dripstone_caves lush_caves the_void",
            "is_ocean ocean deep_ocean cold_ocean deep_cold_ocean frozen_ocean deep_frozen_ocean lukewarm_ocean"
                    + " deep_lukewarm_ocean warm_ocean",
            "is_deep_ocean deep_ocean deep_cold_ocean deep_frozen_ocean deep_lukewarm_ocean",
            "is_beach beach snowy_beach", "is_river river frozen_river",
            "is_mountain meadow frozen_peaks jagged_peaks stony_peaks snowy_slopes cherry_grove",
            "is_badlands badlands eroded_badlands wooded_badlands",
            "is_hill windswept_hills windswept_forest windswept_gravelly_hills",
            "is_taiga taiga snowy_taiga old_growth_pine_taiga old_growth_spruce_taiga",
            "is_jungle jungle bamboo_jungle sparse_jungle",
            "is_forest forest flower_forest birch_forest old_growth_birch_forest dark_forest pale_garden grove",
            "is_savanna savanna savanna_plateau windswept_savanna",
            "is_nether nether_wastes soul_sand_valley crimson_forest warped_forest basalt_deltas",
            "is_end the_end end_highlands end_midlands small_end_islands end_barrens"};

    static {
        // Unlike Minecraft, where biomes and their tags come from world data, these are registered
        // here when this class first loads, so the BIOME registry lacks them until something
        // touches Biomes; a biome named on several lines is registered once and shared by its
        // tags.
        Registry<Biome> registry = RegistryAccess.DEFAULT.lookupOrThrow(Registries.BIOME);
        Map<String, Biome> all = new HashMap<>();
        for (String line : TABLE) {
            String[] words = line.split(" ");
            List<Biome> members = new ArrayList<>();
            for (int i = 1; i < words.length; i++) {
                members.add(all.computeIfAbsent(words[i], id -> {
                    Biome b = new Biome();
                    registry.register(Identifier.withDefaultNamespace(id), b);
                    return b;
                }));
            }
            if (!words[0].equals("-")) {
                registry.bindTag(TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(words[0])), members);
            }
        }
    }

    private Biomes() {
    }
}
