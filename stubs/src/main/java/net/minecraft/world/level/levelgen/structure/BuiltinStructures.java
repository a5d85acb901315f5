// Stand-in for Minecraft's BuiltinStructures: registers the vanilla structures and their tags in the STRUCTURE registry.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/**
 * The game's class only declares resource key constants, and structures and their tags come from
 * data packs. This stub has no keys and fills the STRUCTURE registry and its tags when the class
 * loads, so the class must load before any lookup.
 */
public final class BuiltinStructures {
    // Each line: a tag name ("-" for none) followed by its members.
    private static final String[] TABLE = {
            "village village_plains village_desert village_savanna village_snowy village_taiga",
            "on_plains_village_maps village_plains", "on_desert_village_maps village_desert",
            "on_savanna_village_maps village_savanna", "on_snowy_village_maps village_snowy",
            "on_taiga_village_maps village_taiga", "on_ocean_explorer_maps monument",
            "on_woodland_explorer_maps mansion", "on_treasure_maps buried_treasure",
            "on_trial_chambers_maps trial_chambers", "on_jungle_explorer_maps jungle_pyramid",
            "on_swamp_explorer_maps swamp_hut", "mineshaft mineshaft mineshaft_mesa",
            "ocean_ruin ocean_ruin_cold ocean_ruin_warm", "shipwreck shipwreck shipwreck_beached",
            "ruined_portal ruined_portal ruined_portal_desert ruined_portal_jungle ruined_portal_swamp"
                    + " ruined_portal_mountain ruined_portal_ocean ruined_portal_nether",
            "eye_of_ender_located stronghold",
            "- pillager_outpost desert_pyramid igloo ancient_city fortress bastion_remnant end_city"
                    + " nether_fossil trail_ruins abandoned_camp"};

    static {
        Registry<Structure> registry = RegistryAccess.DEFAULT.lookupOrThrow(Registries.STRUCTURE);
        Map<String, Structure> all = new HashMap<>();
        for (String line : TABLE) {
            String[] words = line.split(" ");
            List<Structure> members = new ArrayList<>();
            for (int i = 1; i < words.length; i++) {
                members.add(all.computeIfAbsent(words[i], id -> {
                    Structure s = new Structure();
                    registry.register(Identifier.withDefaultNamespace(id), s);
                    return s;
                }));
            }
            if (!words[0].equals("-")) {
                registry.bindTag(TagKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(words[0])), members);
            }
        }
    }

    private BuiltinStructures() {
    }
}
