/*
 * Builds the top-tier reward options for a villager profession, each option being a list of stacks
 * handed over together. options() seeds a RandomSource and switches on the profession path to
 * assemble stacks through small helpers: enchant applies key/level pairs looked up in the level's
 * enchantment registry, gear adds Unbreaking III and Mending on top, book draws compatible extras,
 * and treasureMap either runs a loot table or builds a named preview. create() and hasChoice()
 * call options() again rather than storing results, so both depend on getting identical output for
 * the same arguments. distinction() compares one option's enchantments against the other options
 * of the same item.
 */
package net.zennonor.villagersremember;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Top-tier rewards per villager profession: the options to choose from and the
 * stacks each one hands over. The options are drawn from a seed, so the same
 * seed always gives the same choices.
 */
public final class TopRewards {

    /**
     * Rebuilds every option and returns one; the clamp turns an out-of-range choice into the
     * nearest valid index, e.g. choice 5 with three options returns index 2 and -1 returns index
     * 0. Every switch branch adds at least one option, so size() - 1 is never negative.
     */
    public static List<ItemStack> create(String profession, ServerLevel level, long seed, Vec3 origin, int choice) {
        List<List<ItemStack>> options = options(profession, level, seed, origin);
        return options.get(Math.clamp(choice, 0, options.size() - 1));
    }

    /** True when this errand's top reward offers more than one option to pick from. */
    public static boolean hasChoice(ServerPlayer player, Errand errand) {
        // Passing a null origin builds only preview maps, so counting a cartographer's options
        // runs no loot table. An empty item, a non-TOP kind, or a profession with a single option
        // (fisherman, mason, the default branch) gives false.
        return errand.item().map(i -> i.kind() == ErrandPools.RewardKind.TOP
                && options(i.id(), player.level(), i.seed(), null).size() > 1).orElse(false);
    }

    /**
     * What sets option {@code k} apart from the others: its enchantments that are
     * not shared by every other option of the same item, with their descriptions
     * where the language has one. {@code null} if the item is not enchanted or
     * nothing sets it apart.
     */
    public static net.minecraft.network.chat.Component distinction(ServerPlayer player,
                                                                   List<List<ItemStack>> options, int k) {
        // Only the first stack of each option is compared, so for a bundle such as golden carrots
        // plus apples only the carrots count.
        ItemStack mine = options.get(k).getFirst();
        // Stored enchantments are checked too so that librarian books, which carry no regular
        // enchantments, are still compared.
        if (!mine.isEnchanted() && !mine.has(DataComponents.STORED_ENCHANTMENTS)) return null;
        Map<net.minecraft.core.Holder<Enchantment>, Integer> own = enchantmentsOf(mine);

        // Stays null when no other option holds the same item; then nothing is filtered and every
        // own enchantment is listed.
        Set<net.minecraft.core.Holder<Enchantment>> common = null;
        for (int i = 0; i < options.size(); i++) {
            ItemStack other = options.get(i).getFirst();
            // Options of a different item are not compared, e.g. the armorer's helmet is never
            // measured against the chestplate.
            if (i == k || !other.is(mine.getItem())) continue;
            // Copied because the first set becomes common and is narrowed in place by retainAll.
            // Only keys are compared, so the same enchantment at a different level counts as
            // shared.
            Set<net.minecraft.core.Holder<Enchantment>> keys = new HashSet<>(enchantmentsOf(other).keySet());
            if (common == null) common = keys; else common.retainAll(keys);
        }

        var out = net.minecraft.network.chat.Component.empty();
        boolean any = false;
        for (var e : own.entrySet()) {
            // Example: for the butcher's Sharpness cleaver, common holds the Smite cleaver's keys,
            // so only Sharpness V passes this test and is shown.
            if (common != null && common.contains(e.getKey())) continue;
            // A separator goes before every listed entry except the first.
            if (any) out.append(net.minecraft.network.chat.Component.literal(", ").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            any = true;
            out.append(Enchantment.getFullname(e.getKey(), e.getValue()).copy()
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            // An enchantment without a registry key yields the bare prefix "ench.desc." as its
            // key.
            String key = "ench.desc." + e.getKey().unwrapKey().map(r -> r.identifier().getPath()).orElse("");
            String desc = Lang.raw(Lang.language(player), key);
            // A lookup that returns the key unchanged is treated as having no description, so only
            // the enchantment name is shown.
            if (!desc.equals(key)) out.append(net.minecraft.network.chat.Component.literal(": " + desc)
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        // Null when every own enchantment was shared by all the compared options.
        return any ? out : null;
    }

    /**
     * Regular enchantments win; stored enchantments are read only when the regular list is empty.
     * The LinkedHashMap keeps the component's iteration order, which sets the display order in
     * distinction.
     */
    private static Map<net.minecraft.core.Holder<Enchantment>, Integer> enchantmentsOf(ItemStack stack) {
        var list = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (list.isEmpty()) list = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        Map<net.minecraft.core.Holder<Enchantment>, Integer> out = new LinkedHashMap<>();
        for (var e : list.entrySet()) out.put(e.getKey(), e.getIntValue());
        return out;
    }

    /** Armour trim templates the shepherd draws from. */
    private static final List<String> TRIMS = List.of(
            "bolt", "coast", "dune", "eye", "flow", "host", "raiser", "rib", "sentry",
            "shaper", "silence", "snout", "spire", "tide", "vex", "ward", "wayfinder", "wild");

    /**
     * Banner pattern names, completed with the "_banner_pattern" suffix when drawn.
     */
    private static final List<String> BANNERS = List.of("globe", "piglin", "flow", "guster");

    /**
     * Pottery sherd names, completed with the "_pottery_sherd" suffix when drawn.
     */
    private static final List<String> SHERDS = List.of(
            "angler", "archer", "arms_up", "blade", "brewer", "burn", "danger", "explorer", "flow",
            "friend", "guster", "heart", "heartbreak", "howl", "miner", "mourner", "plenty",
            "prize", "scrape", "sheaf", "shelter", "skull", "snort");

    /** Treasure map kinds, keyed by their loot table suffix, with their English names. */
    private static final Map<String, String> MAPS = new LinkedHashMap<>();
    static {
        // Insertion order here is the order of the cartographer's options and therefore of choice
        // indices.
        MAPS.put("mansion", "Woodland Mansion Map");
        MAPS.put("monument", "Ocean Monument Map");
        MAPS.put("trial_chambers", "Trial Chambers Map");
        MAPS.put("buried_treasure", "Buried Treasure Map");
    }

    /** Enchantments for the librarian's books, with their draw weights. */
    private static final Map<ResourceKey<Enchantment>, Integer> BOOKS = new LinkedHashMap<>();
    static {
        // Three weight tiers totalling 6×79 + 7×53 + 4×39 = 1001. The 79 and 53 tiers are also the
        // pool for a book's extra enchantments; the 39 tier appears only as a main pick.
        for (var e : List.of(Enchantments.SHARPNESS, Enchantments.PROTECTION, Enchantments.EFFICIENCY,
                Enchantments.POWER, Enchantments.UNBREAKING, Enchantments.FEATHER_FALLING)) {
            BOOKS.put(e, 79);
        }
        for (var e : List.of(Enchantments.FORTUNE, Enchantments.LOOTING, Enchantments.SILK_TOUCH,
                Enchantments.INFINITY, Enchantments.SWEEPING_EDGE, Enchantments.RESPIRATION, Enchantments.DEPTH_STRIDER)) {
            BOOKS.put(e, 53);
        }
        for (var e : List.of(Enchantments.MENDING, Enchantments.SWIFT_SNEAK, Enchantments.WIND_BURST,
                Enchantments.SOUL_SPEED)) {
            BOOKS.put(e, 39);
        }
    }

    /**
     * The reward options for this profession, drawn from the seed. With an
     * {@code origin} a real treasure map is built; leaving it null builds a
     * named preview without generating anything.
     */
    public static List<List<ItemStack>> options(String profession, ServerLevel level, long seed, Vec3 origin) {
        // Only the shepherd, librarian and mason branches draw from r. Changing the number or
        // order of draws changes what an existing seed produces.
        RandomSource r = RandomSource.create(seed);
        List<List<ItemStack>> out = new ArrayList<>();

        // A profession not matched below falls to the default branch of sixteen emeralds.
        switch (ErrandText.path(profession)) {
            case "farmer" -> {
                // Each Object[] pair is passed straight into gear's varargs as an enchantment key
                // followed by its level.
                for (Object[] drop : List.of(
                        new Object[]{Enchantments.FORTUNE, 3}, new Object[]{Enchantments.SILK_TOUCH, 1})) {
                    out.add(List.of(named(gear(level, Items.DIAMOND_HOE,
                            Enchantments.EFFICIENCY, 5, drop[0], drop[1]), "elder_hoe", "Elder's Hoe")));
                }
                out.add(List.of(new ItemStack(Items.GOLDEN_CARROT, 64), new ItemStack(Items.GOLDEN_APPLE, 8)));
            }
            case "butcher" -> {
                for (Object[] damage : List.of(
                        new Object[]{Enchantments.SHARPNESS, 5}, new Object[]{Enchantments.SMITE, 5})) {
                    out.add(List.of(named(gear(level, Items.NETHERITE_AXE, damage[0], damage[1],
                            Enchantments.EFFICIENCY, 5, Enchantments.LOOTING, 3, Enchantments.FORTUNE, 3),
                            "butchers_cleaver", "Butcher's Cleaver")));
                }
                out.add(List.of(new ItemStack(Items.GOLDEN_CARROT, 64), new ItemStack(Items.GOLDEN_APPLE, 4)));
            }
            case "fisherman" -> out.add(List.of(named(
                    gear(level, Items.FISHING_ROD, Enchantments.LUCK_OF_THE_SEA, 3, Enchantments.LURE, 3),
                    "anglers_pride", "Angler's Pride")));
            case "shepherd" -> {
                // Two different random trims, each its own option.
                List<String> trims = new ArrayList<>(TRIMS);
                // Removing each drawn trim keeps the two trim options different; the banner draw
                // follows, so its result depends on these two draws.
                for (int i = 0; i < 2; i++) {
                    out.add(List.of(new ItemStack(item(trims.remove(r.nextInt(trims.size()))
                            + "_armor_trim_smithing_template"))));
                }
                out.add(List.of(new ItemStack(item(BANNERS.get(r.nextInt(BANNERS.size()))
                        + "_banner_pattern"))));
                out.add(List.of(gear(level, Items.SHEARS, Enchantments.EFFICIENCY, 5, Enchantments.SILK_TOUCH, 1)));
            }
            case "librarian" -> {
                // Three books, each with a different main enchantment.
                Map<ResourceKey<Enchantment>, Integer> left = new LinkedHashMap<>(BOOKS);
                // Each pick is removed from the table so the three books have different main
                // enchantments; book() draws from the same r, so weighted picks and extra draws
                // interleave.
                for (int i = 0; i < 3; i++) {
                    var pick = weighted(left, r);
                    left.remove(pick);
                    out.add(List.of(book(level, pick, r)));
                }
            }
            case "cartographer" -> {
                for (var map : MAPS.entrySet()) {
                    // Every map kind's loot table gets the same seed.
                    out.add(List.of(treasureMap(level, map.getKey(), map.getValue(), seed, origin)));
                }
            }
            case "cleric" -> {
                out.add(List.of(new ItemStack(Items.EXPERIENCE_BOTTLE, 64),
                        new ItemStack(Items.GOLDEN_APPLE, 4)));
                out.add(List.of(new ItemStack(Items.TOTEM_OF_UNDYING)));
            }
            case "armorer" -> {
                // One option per armour piece; the boots come in two variants.
                out.add(List.of(gear(level, Items.NETHERITE_HELMET, Enchantments.PROTECTION, 4,
                        Enchantments.RESPIRATION, 3, Enchantments.AQUA_AFFINITY, 1)));
                out.add(List.of(gear(level, Items.NETHERITE_CHESTPLATE, Enchantments.PROTECTION, 4,
                        Enchantments.THORNS, 3)));
                out.add(List.of(gear(level, Items.NETHERITE_LEGGINGS, Enchantments.PROTECTION, 4,
                        Enchantments.SWIFT_SNEAK, 3)));
                for (Object[] water : List.of(new Object[]{Enchantments.DEPTH_STRIDER, 3},
                        new Object[]{Enchantments.FROST_WALKER, 2})) {
                    out.add(List.of(gear(level, Items.NETHERITE_BOOTS, Enchantments.PROTECTION, 4,
                            Enchantments.FEATHER_FALLING, 4, Enchantments.SOUL_SPEED, 3, water[0], water[1])));
                }
                // Two templates in one stack.
                out.add(List.of(new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 2)));
            }
            case "weaponsmith" -> {
                for (Object[] damage : List.of(
                        new Object[]{Enchantments.SHARPNESS, 5}, new Object[]{Enchantments.SMITE, 5})) {
                    out.add(List.of(gear(level, Items.NETHERITE_SWORD, damage[0], damage[1],
                            Enchantments.LOOTING, 3, Enchantments.SWEEPING_EDGE, 3,
                            Enchantments.FIRE_ASPECT, 2, Enchantments.KNOCKBACK, 2)));
                }
                for (Object[] hit : List.of(
                        new Object[]{Enchantments.DENSITY, 5}, new Object[]{Enchantments.BREACH, 4})) {
                    out.add(List.of(gear(level, Items.MACE, hit[0], hit[1],
                            Enchantments.WIND_BURST, 3, Enchantments.FIRE_ASPECT, 2)));
                }
            }
            case "toolsmith" -> {
                for (Object[] drop : List.of(
                        new Object[]{Enchantments.FORTUNE, 3}, new Object[]{Enchantments.SILK_TOUCH, 1})) {
                    out.add(List.of(gear(level, Items.NETHERITE_PICKAXE, Enchantments.EFFICIENCY, 5, drop[0], drop[1])));
                }
                out.add(List.of(gear(level, Items.NETHERITE_SHOVEL, Enchantments.EFFICIENCY, 5, Enchantments.SILK_TOUCH, 1)));
            }
            case "leatherworker" -> {
                out.add(List.of(new ItemStack(Items.NETHERITE_HORSE_ARMOR)));
                // With no pairs, the wolf armour gets only the Unbreaking III and Mending that
                // gear adds.
                out.add(List.of(gear(level, Items.WOLF_ARMOR)));
                out.add(List.of(new ItemStack(Items.NETHERITE_NAUTILUS_ARMOR)));
            }
            case "mason" -> {
                List<String> sherds = new ArrayList<>(SHERDS);
                List<ItemStack> set = new ArrayList<>();
                // Four distinct sherds and a pot form a single option, so the mason never offers a
                // choice.
                for (int i = 0; i < 4; i++) {
                    set.add(new ItemStack(item(sherds.remove(r.nextInt(sherds.size())) + "_pottery_sherd")));
                }
                set.add(new ItemStack(Items.DECORATED_POT));
                out.add(set);
            }
            case "fletcher" -> {
                // Built through enchant rather than gear, so this bow gets Infinity and Unbreaking
                // but no Mending.
                out.add(List.of(enchant(level, new ItemStack(Items.BOW), Enchantments.POWER, 5,
                        Enchantments.PUNCH, 2, Enchantments.FLAME, 1, Enchantments.UNBREAKING, 3,
                        Enchantments.INFINITY, 1)));
                out.add(List.of(gear(level, Items.BOW, Enchantments.POWER, 5, Enchantments.PUNCH, 2, Enchantments.FLAME, 1)));
                for (Object[] shot : List.of(
                        new Object[]{Enchantments.MULTISHOT, 1}, new Object[]{Enchantments.PIERCING, 4})) {
                    out.add(List.of(gear(level, Items.CROSSBOW, Enchantments.QUICK_CHARGE, 3,
                            shot[0], shot[1])));
                }
            }
            default -> out.add(List.of(new ItemStack(Items.EMERALD, 16)));
        }
        return out;
    }

    private static ItemStack gear(ServerLevel level, net.minecraft.world.item.Item item, Object... pairs) {
        // Every piece of gear also gets Unbreaking III and Mending.
        ItemStack stack = enchant(level, new ItemStack(item), pairs);
        // Applied after the caller's pairs, so any Unbreaking given in pairs is overwritten with
        // level III.
        return enchant(level, stack, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
    }

    /**
     * A book with one main enchantment and up to two compatible extras from the
     * heavier-weighted ones, all at their maximum level.
     */
    private static ItemStack book(ServerLevel level, ResourceKey<Enchantment> main, RandomSource r) {
        List<net.minecraft.core.Holder<Enchantment>> chosen = new ArrayList<>();
        chosen.add(holder(level, main));
        List<ResourceKey<Enchantment>> extras = new ArrayList<>();
        // Candidates are enchantments weighted above 39 other than the main one, i.e. the 79 and
        // 53 tiers.
        for (var e : BOOKS.entrySet()) if (e.getValue() > 39 && !e.getKey().equals(main)) extras.add(e.getKey());
        // Each draw removes the candidate whether or not it is kept, so the loop ends after at
        // most the candidate count and the book may end with fewer than three enchantments.
        while (chosen.size() < 3 && !extras.isEmpty()) {
            var h = holder(level, extras.remove(r.nextInt(extras.size())));
            // Skip enchantments that conflict with one already chosen.
            if (chosen.stream().allMatch(c -> Enchantment.areCompatible(c, h))) chosen.add(h);
        }
        ItemStack stack = new ItemStack(Items.ENCHANTED_BOOK);
        // Every chosen enchantment is set to its maximum level, ignoring the BOOKS weights.
        EnchantmentHelper.updateEnchantments(stack, m -> chosen.forEach(h -> m.set(h, h.value().getMaxLevel())));
        return stack;
    }

    /** The display name of a treasure map kind, with its English fallback. */
    public static net.minecraft.network.chat.Component mapName(String kind) {
        // A kind not in MAPS falls back to the English name "Treasure Map".
        return net.minecraft.network.chat.Component.translatableWithFallback(
                "item.villagersremember.map." + kind, MAPS.getOrDefault(kind, "Treasure Map"));
    }

    private static ResourceKey<Enchantment> weighted(Map<ResourceKey<Enchantment>, Integer> table, RandomSource r) {
        // The roll lies in [0, total weight) and each entry's weight is subtracted until the roll
        // goes negative; e.g. with weights 79, 79, 53 a roll of 100 drops to 21 and then -58,
        // selecting the second entry.
        int roll = r.nextInt(table.values().stream().mapToInt(Integer::intValue).sum());
        for (var e : table.entrySet()) {
            roll -= e.getValue();
            if (roll < 0) return e.getKey();
        }
        return table.keySet().iterator().next();
    }

    private static ItemStack treasureMap(ServerLevel level, String kind, String english,
                                         long seed, Vec3 origin) {
        var name = net.minecraft.network.chat.Component.translatableWithFallback(
                "item.villagersremember.map." + kind, english);
        if (origin == null) {
            // A preview: a named map without running the loot table.
            ItemStack preview = new ItemStack(Items.FILLED_MAP);
            preview.set(DataComponents.ITEM_NAME, name);
            return preview;
        }
        // Each map kind has its own loot table in the mod's namespace, named top/map_ followed by
        // the kind.
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE,
                VillagersRemember.id("top/map_" + kind));
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        // The origin is passed as the loot context's ORIGIN under the chest parameter set.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, origin)
                .create(LootContextParamSets.CHEST);

        List<ItemStack> items = new ArrayList<>();
        // The loot draw uses the reward seed, so the same seed and origin drive the same roll.
        table.getRandomItems(params, seed).forEach(items::add);
        items.removeIf(ItemStack::isEmpty);
        // A spyglass is handed over when the table produces nothing.
        if (items.isEmpty()) return new ItemStack(Items.SPYGLASS);
        // Only the first non-empty stack is kept, and its name is replaced with the map kind's
        // name.
        ItemStack map = items.getFirst();
        map.set(DataComponents.ITEM_NAME, name);
        return map;
    }

    private static net.minecraft.world.item.Item item(String path) {
        // Looks up the item by path in the vanilla namespace.
        return BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.withDefaultNamespace(path));
    }

    static net.minecraft.core.Holder<Enchantment> holder(ServerLevel level, ResourceKey<Enchantment> key) {
        // Throws if the enchantment is absent from the level's registry.
        return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    static ItemStack enchant(ServerLevel level, ItemStack stack, Object... pairs) {
        EnchantmentHelper.updateEnchantments(stack, m -> {
            // Pairs are read two at a time as key then level; a trailing unpaired value is
            // ignored, and a value of the wrong type fails at the cast or unboxing.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                @SuppressWarnings("unchecked")
                ResourceKey<Enchantment> key = (ResourceKey<Enchantment>) pairs[i];
                m.set(holder(level, key), (int) pairs[i + 1]);
            }
        });
        return stack;
    }

    private static ItemStack named(ItemStack stack, String key, String english) {
        // The translation key sits in the mod's item namespace with the English text as fallback.
        stack.set(DataComponents.ITEM_NAME,
                net.minecraft.network.chat.Component.translatableWithFallback("item.villagersremember." + key, english));
        return stack;
    }

    private TopRewards() {}
}
