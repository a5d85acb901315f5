/*
 * Maps each profession path to a legendary item with its English name and enchantments, decides
 * when a contract hand-in earns it, and builds and awards the item. due() is a read-only check
 * made before the contract is counted. award() then builds the stack through create() and marks
 * the profession as claimed in the player's state, so later due() calls for it return empty.
 * create() enchants through TopRewards, names the item by translation key with an English
 * fallback, and adds one gold italic lore line.
 */
package net.zennonor.villagersremember;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * The legendary item of each working profession, earned by finishing that profession's weekly
 * contracts (contractsForLegend of them) and made out to the player and the village.
 */
public final class Legends {

    /**
     * enchantments is a flat list of alternating enchantment and level, as the static block passes
     * them (PROTECTION, 4, UNBREAKING, 3), handed unchanged to TopRewards.enchant.
     */
    private record Legend(Item item, String english, Object[] enchantments) {}

    /**
     * Insertion order is kept, so professions() lists the entries in the order the static block
     * adds them, armorer first and weaponsmith last.
     */
    private static final Map<String, Legend> LEGENDS = new LinkedHashMap<>();

    /**
     * A second call for the same profession would replace the first entry rather than add another.
     */
    private static void add(String profession, Item item, String english, Object... enchantments) {
        LEGENDS.put(profession, new Legend(item, english, enchantments));
    }

    static {
        // Thirteen professions are added; the keys are bare profession paths, the same form due()
        // gets from ErrandText.path.
        add("armorer", Items.NETHERITE_CHESTPLATE, "Bulwark of the Forge", Enchantments.PROTECTION, 4, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        add("butcher", Items.NETHERITE_AXE, "Cleaver of Plenty", Enchantments.SHARPNESS, 5, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        add("cartographer", Items.NETHERITE_BOOTS, "Boots of the Far Roads", Enchantments.FEATHER_FALLING, 4, Enchantments.DEPTH_STRIDER, 3, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        add("cleric", Items.NETHERITE_HELMET, "Crown of the Chapel", Enchantments.PROTECTION, 4, Enchantments.RESPIRATION, 3, Enchantments.AQUA_AFFINITY, 1, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        add("farmer", Items.NETHERITE_HOE, "Scythe of the Harvest", Enchantments.EFFICIENCY, 5, Enchantments.FORTUNE, 3, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        add("fisherman", Items.FISHING_ROD, "Rod of the Deep", Enchantments.LUCK_OF_THE_SEA, 3, Enchantments.LURE, 3, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        // The fletcher's bow is the only entry with Infinity and the only one without Mending.
        add("fletcher", Items.BOW, "Bow of the Last Arrow", Enchantments.POWER, 5, Enchantments.PUNCH, 2, Enchantments.FLAME, 1, Enchantments.INFINITY, 1, Enchantments.UNBREAKING, 3);
        add("leatherworker", Items.NETHERITE_LEGGINGS, "Leggings of the Quiet Step", Enchantments.PROTECTION, 4, Enchantments.SWIFT_SNEAK, 3, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        add("librarian", Items.ENCHANTED_BOOK, "Tome of Remembrance", Enchantments.MENDING, 1, Enchantments.UNBREAKING, 3, Enchantments.EFFICIENCY, 5);
        add("mason", Items.NETHERITE_PICKAXE, "Pick of the Mountain", Enchantments.EFFICIENCY, 5, Enchantments.FORTUNE, 3, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        add("shepherd", Items.SHEARS, "Shears of the Flock", Enchantments.EFFICIENCY, 5, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        add("toolsmith", Items.NETHERITE_SHOVEL, "Spade of the Smithy", Enchantments.EFFICIENCY, 5, Enchantments.SILK_TOUCH, 1, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
        add("weaponsmith", Items.NETHERITE_SWORD, "Blade of the Village", Enchantments.SHARPNESS, 5, Enchantments.LOOTING, 3, Enchantments.SWEEPING_EDGE, 3, Enchantments.UNBREAKING, 3, Enchantments.MENDING, 1);
    }

    /** The bare paths of the professions that have a legendary item. */
    public static List<String> professions() {
        // An immutable copy, so callers cannot change the table through it.
        return List.copyOf(LEGENDS.keySet());
    }

    public static Item icon(String profession) {
        // Valid only for a profession from professions(); for any other key get() returns null and
        // item() throws.
        return LEGENDS.get(profession).item();
    }

    /**
     * The profession whose legend this hand-in earns, if any. Free of side effects: it runs before
     * the contract is counted, so this contract is added to those already done.
     */
    public static Optional<String> due(ErrandsData.PlayerState state, Errand errand) {
        // Only contracts count towards a legend; any other errand returns empty at once.
        if (!ErrandGenerator.isContract(errand)) return Optional.empty();
        String profession = ErrandText.path(errand.profession());
        // A profession with no legend, or one the player already holds, never qualifies, so each
        // legend is earned at most once per player.
        if (!LEGENDS.containsKey(profession) || state.legends.contains(profession)) return Optional.empty();
        // The +1 counts this hand-in, which is not yet recorded: with contractsForLegend at 5 and
        // 4 contracts done, done is 5 and the profession is returned.
        int done = state.contracts.getOrDefault(profession, 0) + 1;
        return done >= ErrandsConfig.INSTANCE.contractsForLegend ? Optional.of(profession) : Optional.empty();
    }

    public static ItemStack create(ServerLevel level, ServerPlayer player, String profession,
                                   String playerName, String villageName) {
        // The same precondition as icon(): an unknown profession leaves legend null and the next
        // line throws.
        Legend legend = LEGENDS.get(profession);
        ItemStack stack = TopRewards.enchant(level, new ItemStack(legend.item()), legend.enchantments());
        // For "farmer" the key is "item.villagersremember.legend.farmer", and "Scythe of the
        // Harvest" is shown where no translation exists.
        stack.set(DataComponents.ITEM_NAME, Component.translatableWithFallback(
                "item.villagersremember.legend." + profession, legend.english()));
        // The lore is translated for the receiving player and carries the player and village names
        // given by the caller.
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Lang.tr(player, "legend.lore", playerName, villageName)
                        .withStyle(s -> s.withItalic(true).withColor(ChatFormatting.GOLD)))));
        return stack;
    }

    /** Makes the legendary item and records the profession as the player's. */
    public static ItemStack award(ServerPlayer player, ErrandsData.PlayerState state, String profession,
                                  UUID villager, String villageName) {
        // The name written into the lore is the player's scoreboard name.
        ItemStack stack = create(player.level(), player, profession, player.getScoreboardName(), villageName);
        // Adding the profession here is what makes due() return empty for it from now on.
        state.legends.add(profession);
        // Marks the saved data as changed so the new legend is included when the data is next
        // saved.
        ErrandsData.get(player.level().getServer()).setDirty();
        return stack;
    }

    private Legends() {}
}
