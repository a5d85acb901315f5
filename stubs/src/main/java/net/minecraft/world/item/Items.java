// Stand-in for Minecraft's Items: the vanilla items, registered in BuiltInRegistries.ITEM as minecraft:<name>.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.food.FoodProperties;

public final class Items {
    private static final String COLORS = "white orange magenta light_blue yellow lime pink gray light_gray cyan purple blue brown green red black";
    private static final String WOODS = "oak spruce birch jungle acacia dark_oak mangrove cherry pale_oak";
    // Items whose translation key is "block.minecraft.<name>".
    private static final String BLOCK_NAMES = "air stone granite diorite andesite deepslate cobbled_deepslate cobblestone tuff calcite dirt "
            + "grass_block sand red_sand gravel sandstone glass obsidian crying_obsidian netherrack soul_sand "
            + "basalt blackstone end_stone clay terracotta bricks stone_bricks mossy_cobblestone "
            + "mossy_stone_bricks deepslate_bricks polished_andesite polished_diorite polished_granite "
            + "smooth_stone ice packed_ice snow_block coal_ore iron_ore gold_ore diamond_ore emerald_ore lapis_ore "
            + "redstone_ore copper_ore iron_block gold_block diamond_block emerald_block netherite_block "
            + "coal_block hay_block melon pumpkin carved_pumpkin jack_o_lantern torch lantern crafting_table "
            + "furnace blast_furnace smoker barrel chest ender_chest trapped_chest composter lectern "
            + "cartography_table fletching_table smithing_table stonecutter loom grindstone brewing_stand cauldron "
            + "anvil bell beacon enchanting_table bookshelf hopper rail tnt dandelion poppy blue_orchid allium "
            + "oxeye_daisy cornflower lily_of_the_valley sunflower torchflower pitcher_plant brown_mushroom "
            + "red_mushroom sugar_cane cactus bamboo vine lily_pad player_head decorated_pot sniffer_egg barrier "
            + "crimson_stem warped_stem "
            + each(COLORS, "%s_wool %s_bed %s_banner") + each(WOODS, "%s_log %s_planks %s_wood stripped_%s_log %s_sapling %s_leaves");
    private static final Set<String> BLOCKS = Set.copyOf(List.of(BLOCK_NAMES.split(" ")));
    // Food items with their nutrition.
    private static final Map<String, Integer> FOOD = new LinkedHashMap<>();
    static {
        String[] food = ("apple 4 baked_potato 5 beetroot 1 beetroot_soup 6 bread 5 carrot 3 cooked_beef 8 cooked_chicken 6 "
                + "cooked_cod 5 cooked_mutton 6 cooked_porkchop 8 cooked_rabbit 5 cooked_salmon 6 cookie 2 golden_apple 4 "
                + "enchanted_golden_apple 4 golden_carrot 6 melon_slice 2 potato 1 pumpkin_pie 8 sweet_berries 2 glow_berries 2 "
                + "beef 3 porkchop 3 chicken 2 mutton 2 rabbit 3 cod 2 salmon 2 tropical_fish 1 pufferfish 1 mushroom_stew 6 "
                + "rabbit_stew 10 suspicious_stew 6 dried_kelp 1 rotten_flesh 4 spider_eye 2 poisonous_potato 2 chorus_fruit 4 "
                + "honey_bottle 6").split(" ");
        for (int i = 0; i < food.length; i += 2) FOOD.put(food[i], Integer.parseInt(food[i + 1]));
    }

    public static final Item
            AIR = reg("air"), ABANDONED_CAMP_MAP = reg("abandoned_camp_map"), ANDESITE = reg("andesite"),
            APPLE = reg("apple"), BAKED_POTATO = reg("baked_potato"), BARRIER = reg("barrier"),
            BEACON = reg("beacon"), BEETROOT = reg("beetroot"), BELL = reg("bell"), BONE_MEAL = reg("bone_meal"),
            BOOK = reg("book"), BOW = reg("bow"), BREAD = reg("bread"), BUCKET = reg("bucket"),
            BURIED_ANCIENT_CITY_MAP = reg("buried_ancient_city_map"),
            BURIED_MINESHAFT_MAP = reg("buried_mineshaft_map"), BURIED_TREASURE_MAP = reg("buried_treasure_map"),
            BURIED_TRIAL_CHAMBERS_MAP = reg("buried_trial_chambers_map"), CARROT = reg("carrot"),
            CHEST = reg("chest"), COBBLED_DEEPSLATE = reg("cobbled_deepslate"), COBBLESTONE = reg("cobblestone"),
            COCOA_BEANS = reg("cocoa_beans"), COMPASS = reg("compass"), COOKED_BEEF = reg("cooked_beef"),
            COOKED_CHICKEN = reg("cooked_chicken"), COOKED_COD = reg("cooked_cod"),
            COOKED_MUTTON = reg("cooked_mutton"), COOKED_PORKCHOP = reg("cooked_porkchop"),
            COOKED_RABBIT = reg("cooked_rabbit"), COOKED_SALMON = reg("cooked_salmon"), COOKIE = reg("cookie"),
            CROSSBOW = reg("crossbow"), DECORATED_POT = reg("decorated_pot"),
            DEEPSLATE_BRICKS = reg("deepslate_bricks"), DESERT_PYRAMID_MAP = reg("desert_pyramid_map"),
            DESERT_VILLAGE_MAP = reg("desert_village_map"), DIAMOND_HOE = reg("diamond_hoe"),
            DIORITE = reg("diorite"), DRAGON_BREATH = reg("dragon_breath"), ECHO_SHARD = reg("echo_shard"),
            EMERALD = reg("emerald"), EMERALD_BLOCK = reg("emerald_block"), ENCHANTED_BOOK = reg("enchanted_book"),
            ENCHANTED_GOLDEN_APPLE = reg("enchanted_golden_apple"), ENCHANTING_TABLE = reg("enchanting_table"),
            ENDER_CHEST = reg("ender_chest"), EXPERIENCE_BOTTLE = reg("experience_bottle"),
            FILLED_MAP = reg("filled_map"), FISHING_ROD = reg("fishing_rod"),
            GLOBE_BANNER_PATTERN = reg("globe_banner_pattern"), GOLDEN_APPLE = reg("golden_apple"),
            GOLDEN_CARROT = reg("golden_carrot"), GRANITE = reg("granite"),
            HEART_OF_THE_SEA = reg("heart_of_the_sea"), IRON_HOE = reg("iron_hoe"), IRON_INGOT = reg("iron_ingot"),
            IRON_PICKAXE = reg("iron_pickaxe"), IRON_SWORD = reg("iron_sword"),
            JUNGLE_PYRAMID_MAP = reg("jungle_pyramid_map"), LEAD = reg("lead"), MACE = reg("mace"),
            MELON_SLICE = reg("melon_slice"), MILK_BUCKET = reg("milk_bucket"), NAME_TAG = reg("name_tag"),
            NETHERITE_AXE = reg("netherite_axe"), NETHERITE_BOOTS = reg("netherite_boots"),
            NETHERITE_CHESTPLATE = reg("netherite_chestplate"), NETHERITE_HELMET = reg("netherite_helmet"),
            NETHERITE_HOE = reg("netherite_hoe"), NETHERITE_HORSE_ARMOR = reg("netherite_horse_armor"),
            NETHERITE_INGOT = reg("netherite_ingot"), NETHERITE_LEGGINGS = reg("netherite_leggings"),
            NETHERITE_NAUTILUS_ARMOR = reg("netherite_nautilus_armor"), NETHERITE_PICKAXE = reg("netherite_pickaxe"),
            NETHERITE_SHOVEL = reg("netherite_shovel"), NETHERITE_SWORD = reg("netherite_sword"),
            NETHERITE_UPGRADE_SMITHING_TEMPLATE = reg("netherite_upgrade_smithing_template"),
            NETHER_STAR = reg("nether_star"), NETHER_WART = reg("nether_wart"), OAK_LOG = reg("oak_log"),
            OCEAN_MONUMENT_MAP = reg("ocean_monument_map"), PAPER = reg("paper"),
            PLAINS_VILLAGE_MAP = reg("plains_village_map"), PLAYER_HEAD = reg("player_head"), POTATO = reg("potato"),
            POTION = reg("potion"), PUMPKIN = reg("pumpkin"), PUMPKIN_PIE = reg("pumpkin_pie"),
            SAVANNA_VILLAGE_MAP = reg("savanna_village_map"), SHEARS = reg("shears"),
            SNIFFER_EGG = reg("sniffer_egg"), SNOWY_VILLAGE_MAP = reg("snowy_village_map"),
            SPYGLASS = reg("spyglass"), STONE = reg("stone"), STONE_BRICKS = reg("stone_bricks"),
            STRING = reg("string"), SWAMP_HUT_MAP = reg("swamp_hut_map"), SWEET_BERRIES = reg("sweet_berries"),
            TAIGA_VILLAGE_MAP = reg("taiga_village_map"), TORCHFLOWER = reg("torchflower"),
            TOTEM_OF_UNDYING = reg("totem_of_undying"), TRIDENT = reg("trident"), TUFF = reg("tuff"),
            WARM_OCEAN_RUINS_MAP = reg("warm_ocean_ruins_map"), WHEAT = reg("wheat"), WOLF_ARMOR = reg("wolf_armor"),
            WOODLAND_MANSION_MAP = reg("woodland_mansion_map"), WRITABLE_BOOK = reg("writable_book"),
            WRITTEN_BOOK = reg("written_book");

    static {
        for (String name : (BLOCK_NAMES + "wheat_seeds beetroot_seeds melon_seeds pumpkin_seeds torchflower_seeds pitcher_pod "
                + "iron_nugget gold_nugget gold_ingot copper_ingot raw_iron raw_gold raw_copper diamond coal charcoal redstone "
                + "lapis_lazuli quartz amethyst_shard netherite_scrap flint stick bone leather feather gunpowder slime_ball "
                + "ender_pearl ender_eye blaze_rod blaze_powder ghast_tear magma_cream glass_bottle glowstone_dust rabbit_hide "
                + "rabbit_foot honeycomb ink_sac glow_ink_sac egg snowball clay_ball brick nether_brick prismarine_shard "
                + "prismarine_crystals phantom_membrane nautilus_shell turtle_scute armadillo_scute shulker_shell breeze_rod "
                + "wind_charge fermented_spider_eye arrow spectral_arrow splash_potion lingering_potion water_bucket lava_bucket "
                + "map saddle elytra shield flint_and_steel clock goat_horn brush firework_rocket sugar kelp carrot_on_a_stick "
                + "turtle_helmet armor_stand oak_sign painting quartz_block cod_bucket salmon_bucket tropical_fish_bucket "
                + "pufferfish_bucket axolotl_bucket tadpole_bucket powder_snow_bucket " + String.join(" ", FOOD.keySet()) + " "
                + each(COLORS, "%s_dye") + each("wooden stone iron golden diamond netherite", "%s_sword %s_pickaxe %s_axe %s_shovel %s_hoe")
                + each("leather chainmail iron golden diamond netherite", "%s_helmet %s_chestplate %s_leggings %s_boots")
                + each("leather iron golden diamond", "%s_horse_armor")
                + each("bolt coast dune eye flow host raiser rib sentry shaper silence snout spire tide vex ward wayfinder wild",
                        "%s_armor_trim_smithing_template")
                + each("flower creeper skull mojang globe piglin flow guster field_masoned bordure_indented", "%s_banner_pattern")
                + each("angler archer arms_up blade brewer burn danger explorer flow friend guster heart heartbreak howl miner "
                        + "mourner plenty prize scrape sheaf shelter skull snort", "%s_pottery_sherd")).split(" ")) reg(name);
        for (String mob : ("allay armadillo axolotl bat bee blaze bogged breeze camel cat cave_spider chicken cod cow creeper "
                + "dolphin donkey drowned enderman endermite evoker fox frog ghast glow_squid goat guardian hoglin horse husk "
                + "llama magma_cube mooshroom mule ocelot panda parrot phantom pig piglin pillager polar_bear pufferfish rabbit "
                + "ravager salmon sheep shulker silverfish skeleton slime sniffer spider squid stray strider tadpole "
                + "tropical_fish turtle vex villager vindicator wandering_trader witch wither_skeleton wolf zoglin zombie "
                + "zombie_villager zombified_piglin").split(" "))
            register(mob + "_spawn_egg", new SpawnEggItem("item.minecraft." + mob + "_spawn_egg", defaults(64, null)));
        // The logs tag holds only these ids here, while Minecraft's also takes in stripped woods
        // and the stripped crimson and warped stems and hyphae.
        BuiltInRegistries.ITEM.bindTag(ItemTags.LOGS, items(each(WOODS, "%s_log %s_wood stripped_%s_log") + "crimson_stem warped_stem"));
        BuiltInRegistries.ITEM.bindTag(ItemTags.WOOL, items(each(COLORS, "%s_wool")));
    }

    private static String each(String names, String pattern) {
        StringBuilder out = new StringBuilder();
        for (String n : names.split(" ")) out.append(pattern.replace("%s", n)).append(' ');
        return out.toString();
    }

    private static List<Item> items(String names) {
        return Stream.of(names.trim().split(" ")).map(n -> BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(n))).toList();
    }

    private static Item reg(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        if (BuiltInRegistries.ITEM.containsKey(id)) return BuiltInRegistries.ITEM.getValue(id);
        // Any name not matched falls to 64, so beds stack to 64 here while Minecraft's stack to 1,
        // and written_book gets 1 here while Minecraft's written books stack to 16.
        int stack = name.matches(".*_(sword|pickaxe|axe|shovel|hoe|helmet|chestplate|leggings|boots|horse_armor|bucket|stew|soup"
                + "|banner_pattern)|wolf_armor|netherite_nautilus_armor|bow|crossbow|fishing_rod|shears|trident|mace|totem_of_undying"
                + "|.*potion|enchanted_book|written_book|writable_book|spyglass|elytra|saddle|shield|flint_and_steel|brush"
                + "|goat_horn|carrot_on_a_stick") ? 1
                : name.matches("bucket|ender_pearl|egg|snowball|honey_bottle|armor_stand|.*_sign|.*_banner") ? 16 : 64;
        Integer food = FOOD.get(name);
        // Only names in BLOCK_NAMES get a block key, so block items outside that list, such as
        // quartz_block and oak_sign, get an item.minecraft key here, while Minecraft names them
        // with block.minecraft.
        String key = (BLOCKS.contains(name) ? "block" : "item") + ".minecraft." + name;
        // The second food value is always nutrition times 0.6, so bread with 5 nutrition gets 3.0
        // here, while Minecraft sets saturation per food and gives bread 6.0.
        return register(name, new Item(key, defaults(stack, food == null ? null : new FoodProperties(food, food * 0.6f))));
    }

    private static Map<DataComponentType<?>, Object> defaults(int stack, FoodProperties food) {
        Map<DataComponentType<?>, Object> components = new HashMap<>();
        components.put(DataComponents.MAX_STACK_SIZE, stack);
        if (food != null) components.put(DataComponents.FOOD, food);
        return components;
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
        return item;
    }

    private Items() {}
}
