// Stand-in for Minecraft's Enchantments: keys of the vanilla enchantments, registered with their tags in the default RegistryAccess.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;

public final class Enchantments {
    /**
     * Keys are declared here for only part of the table, while Minecraft's Enchantments also has
     * keys for the rest, such as FIRE_PROTECTION, LOYALTY and the two curses.
     */
    public static final ResourceKey<Enchantment> PROTECTION = key("protection"), FEATHER_FALLING = key("feather_falling"),
            RESPIRATION = key("respiration"), AQUA_AFFINITY = key("aqua_affinity"), THORNS = key("thorns"),
            DEPTH_STRIDER = key("depth_strider"), FROST_WALKER = key("frost_walker"), SOUL_SPEED = key("soul_speed"),
            SWIFT_SNEAK = key("swift_sneak"), SHARPNESS = key("sharpness"), SMITE = key("smite"),
            KNOCKBACK = key("knockback"), FIRE_ASPECT = key("fire_aspect"), LOOTING = key("looting"),
            SWEEPING_EDGE = key("sweeping_edge"), EFFICIENCY = key("efficiency"), SILK_TOUCH = key("silk_touch"),
            UNBREAKING = key("unbreaking"), FORTUNE = key("fortune"), POWER = key("power"), PUNCH = key("punch"),
            FLAME = key("flame"), INFINITY = key("infinity"), LUCK_OF_THE_SEA = key("luck_of_the_sea"), LURE = key("lure"),
            MULTISHOT = key("multishot"), QUICK_CHARGE = key("quick_charge"), PIERCING = key("piercing"),
            DENSITY = key("density"), BREACH = key("breach"), WIND_BURST = key("wind_burst"), MENDING = key("mending");

    // name, max level, weight, min cost, cost per level, items, flags (t = treasure, c = curse), excluded enchantments.
    private static final String TABLE = """
            protection 4 10 1 11 A - fire_protection,blast_protection,projectile_protection
            fire_protection 4 5 10 8 A - protection,blast_protection,projectile_protection
            feather_falling 4 5 5 6 B -
            blast_protection 4 2 5 8 A - protection,fire_protection,projectile_protection
            projectile_protection 4 5 3 6 A - protection,fire_protection,blast_protection
            respiration 3 2 10 10 H -
            aqua_affinity 1 2 1 0 H -
            thorns 3 1 10 20 A -
            depth_strider 3 2 10 10 B - frost_walker
            frost_walker 2 2 10 10 B t depth_strider
            binding_curse 1 1 25 0 A tc
            soul_speed 3 1 10 10 B t
            swift_sneak 3 1 25 25 L t
            sharpness 5 10 1 11 W - smite,bane_of_arthropods
            smite 5 5 5 8 W - sharpness,bane_of_arthropods,density,breach
            bane_of_arthropods 5 5 5 8 W - sharpness,smite,density,breach
            knockback 2 5 5 20 S -
            fire_aspect 2 2 10 20 S -
            looting 3 2 15 9 S -
            sweeping_edge 3 2 5 9 S -
            efficiency 5 10 1 10 E -
            silk_touch 1 1 15 0 M - fortune
            unbreaking 3 5 5 8 D -
            fortune 3 2 15 9 M - silk_touch
            power 5 10 1 10 bow -
            punch 2 2 12 20 bow -
            flame 1 2 20 0 bow -
            infinity 1 1 20 0 bow - mending
            luck_of_the_sea 3 2 15 9 fishing_rod -
            lure 3 2 15 9 fishing_rod -
            loyalty 3 5 12 7 trident - riptide
            impaling 5 2 1 8 trident -
            riptide 3 2 17 7 trident - loyalty,channeling
            channeling 1 1 25 0 trident - riptide
            multishot 1 2 20 0 crossbow - piercing
            quick_charge 3 5 12 20 crossbow -
            piercing 4 10 1 10 crossbow - multishot
            density 5 5 5 8 mace - breach,smite,bane_of_arthropods
            breach 4 2 15 9 mace - density,smite,bane_of_arthropods
            wind_burst 3 2 15 9 mace t
            mending 1 2 25 0 D t infinity
            vanishing_curse 1 1 25 0 D tc
            """;

    static {
        // Unlike Minecraft, where enchantments come from data packs, these are registered here
        // when this class first loads, so the DEFAULT enchantment registry and its tags lack them
        // until something touches Enchantments.
        Registry<Enchantment> registry = RegistryAccess.DEFAULT.lookupOrThrow(Registries.ENCHANTMENT);
        List<Enchantment> table = new ArrayList<>(), treasure = new ArrayList<>(), curse = new ArrayList<>();
        for (String line : TABLE.strip().split("\n")) {
            String[] f = line.strip().split(" ");
            // Supported items are given here as item id patterns, where Minecraft's enchantment
            // definitions name item tags.
            String items = switch (f[5]) {
                case "A" -> ".*_(helmet|chestplate|leggings|boots)";
                case "H" -> ".*_helmet";
                case "L" -> ".*_leggings";
                case "B" -> ".*_boots";
                case "S" -> ".*_sword";
                case "W" -> ".*_(sword|axe)";
                case "M" -> ".*_(pickaxe|axe|shovel|hoe)";
                case "E" -> ".*_(pickaxe|axe|shovel|hoe)|shears";
                case "D" -> ".*_(sword|pickaxe|axe|shovel|hoe|helmet|chestplate|leggings|boots)|bow|crossbow|fishing_rod|shears"
                        + "|trident|mace|elytra|shield|flint_and_steel|brush|carrot_on_a_stick";
                default -> f[5];
            };
            Enchantment e = new Enchantment(Component.translatable("enchantment.minecraft." + f[0]), Integer.parseInt(f[1]),
                    Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), items,
                    f.length > 7 ? List.of(f[7].split(",")) : List.of());
            registry.register(Identifier.withDefaultNamespace(f[0]), e);
            (f[6].contains("t") ? treasure : table).add(e);
            if (f[6].contains("c")) curse.add(e);
        }
        // Only these three enchantment tags are bound here, while Minecraft also fills others,
        // such as tradeable and non_treasure.
        registry.bindTag(EnchantmentTags.IN_ENCHANTING_TABLE, table);
        registry.bindTag(EnchantmentTags.TREASURE, treasure);
        registry.bindTag(EnchantmentTags.CURSE, curse);
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    private Enchantments() {}
}
