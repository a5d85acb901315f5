package net.zennonor.villagersremember;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Player-facing text and icons for errands.
 */
public final class ErrandText {

    /** "■■■□□ 3/5" with the given number of slots. Turns gold once done reaches total. */
    public static MutableComponent bar(int done, int total, int slots) {
        // Clamping to max(total, 1) keeps the range valid when total is 0 or negative, since
        // Math.clamp rejects a minimum above the maximum. In that case done ends as 0 or 1 and the
        // bar counts as finished.
        done = Math.clamp(done, 0, Math.max(total, 1));
        boolean finished = done >= total;
        // A non-positive total fills every slot and avoids dividing by zero. Example: done 3,
        // total 5, slots 5 gives floor(15 / 5) = 3 filled; done 1, total 10, slots 5 gives
        // floor(0.5) = 0, which is raised to 1 below.
        int filled = total <= 0 ? slots : (int) Math.floor((double) done * slots / total);
        // Any progress shows at least one filled slot.
        if (done > 0 && filled == 0) filled = 1;
        ChatFormatting color = finished ? ChatFormatting.GOLD : ChatFormatting.YELLOW;
        return Component.empty()
                .append(Component.literal("■".repeat(filled)).withStyle(color))
                .append(Component.literal("□".repeat(slots - filled)).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" " + done + "/" + total).withStyle(color));
    }

    /** The part of an id after the namespace, or the whole id if it has none. */
    public static String path(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    /** Objective types whose completion produces an item that can then be delivered. */
    private static final Set<Objective.Type> MAKES_ITEM = EnumSet.of(
            Objective.Type.CATCH, Objective.Type.CRAFT,
            Objective.Type.SMELT, Objective.Type.STATION,
            Objective.Type.FILL_BUCKET, Objective.Type.TRADE);

    /**
     * The target's name in the player's locale. Tags are looked up as
     * "tag.namespace.path" with slashes turned into dots.
     */
    public static Component targetName(ServerPlayer player, Objective objective) {
        // An empty target has no name and is never parsed as an id.
        if (objective.target().isEmpty()) return Component.empty();
        Identifier id = Identifier.parse(objective.target());
        if (objective.tag()) {
            // Example: "c:ores/iron" looks up "tag.c.ores.iron".
            String key = "tag." + id.getNamespace() + "."
                    + id.getPath().replace('/', '.');
            String found = Lang.raw(Lang.language(player), key);
            // A result equal to the key means there is no translation.
            if (!found.equals(key)) return Component.literal(found);
            // Untranslated item tags are named after their first member; other tags after their path.
            if (objective.type().target == Objective.Target.ITEM) {
                return Lang.tr(player, "tag.any", firstItem(objective).getHoverName());
            }
            return Component.literal(id.getPath().replace('_', ' '));
        }
        return switch (objective.type().target) {
            case ITEM -> BuiltInRegistries.ITEM.getOptional(id)
                    .<Component>map(item -> Component.translatable(item.getDescriptionId()))
                    .orElse(Component.literal(objective.target()));
            case ENTITY -> BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                    .<Component>map(EntityType::getDescription)
                    .orElse(Component.literal(objective.target()));
            case BLOCK -> BuiltInRegistries.BLOCK.getOptional(id)
                    .<Component>map(b -> Component.translatable(b.getDescriptionId()))
                    .orElse(Component.literal(objective.target()));
            case POTION -> Component.translatable("item.minecraft.potion.effect." + id.getPath());
            case BIOME -> Component.translatable("biome." + id.getNamespace() + "."
                    + id.getPath());
            case STRUCTURE -> {
                // Fall back to the path with spaces when the structure has no translation.
                String key = "structure." + id.getNamespace() + "." + id.getPath();
                String found = Lang.raw(Lang.language(player), key);
                yield Component.literal(found.equals(key) ? id.getPath().replace('_', ' ') : found);
            }
            case NONE -> Component.empty();
        };
    }

    /** A short name for an objective within its errand. */
    public static MutableComponent shortName(ServerPlayer player, Errand e, Objective o) {
        // Mining and harvesting are named after what the errand's delivery asks for.
        if (o.type() == Objective.Type.MINE || o.type() == Objective.Type.HARVEST) {
            // The first delivery found names the objective; with none, the plain short name is
            // used.
            for (Objective delivery : e.objectives()) {
                if (delivery.isDelivery()) {
                    return Lang.tr(player, "side." + o.type().key(), targetName(player, delivery));
                }
            }
        }
        return shortName(player, o);
    }

    public static MutableComponent shortName(ServerPlayer player, Objective o) {
        return switch (o.type()) {
            // Only food gets its own smelting wording here.
            case SMELT -> Lang.tr(player, "side.smelt" + (smeltVariant(o).equals(".food") ? ".food" : ""),
                    targetName(player, o));
            case ENCHANT -> Lang.tr(player, "side.enchant", o.minLevel());
            case CURE, BONEMEAL -> Lang.tr(player, "side." + o.type().key());
            default -> Lang.tr(player, "side." + o.type().key(), targetName(player, o));
        };
    }

    public static MutableComponent objective(ServerPlayer player, Objective o) {
        return switch (o.type()) {
            case SMELT -> Lang.tr(player, "obj.smelt" + smeltVariant(o),
                    o.count(), targetName(player, o));
            case ENCHANT -> Lang.tr(player, "obj.enchant", o.count(), o.minLevel());
            case CURE, BONEMEAL -> Lang.tr(player, "obj." + o.type().key(), o.count());
            case VISIT_STRUCTURE, VISIT_BIOME ->
                    Lang.tr(player, "obj." + o.type().key(), targetName(player, o));
            default -> Lang.tr(player, "obj." + o.type().key(), o.count(),
                    targetName(player, o));
        };
    }

    /** The objective abbreviated; smelting has its own short wording. */
    public static MutableComponent objectiveShort(ServerPlayer player, Objective o) {
        if (o.type() == Objective.Type.SMELT) {
            return Lang.tr(player, "objs.smelt" + (smeltVariant(o).equals(".food") ? ".food" : ""), o.count(),
                    targetName(player, o));
        }
        return objective(player, o);
    }

    /** The smelting key suffix: ".food", ".ore" or none. */
    public static String smeltVariant(Objective o) {
        // A tag or an empty target has no single item, so no suffix.
        if (o.tag() || o.target().isEmpty()) return "";
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(Identifier.parse(o.target()));
        if (item.isEmpty()) return "";
        ItemStack stack = new ItemStack(item.get());
        // A new stack carries the item's default components, so this tells whether the item itself
        // is food.
        if (stack.has(DataComponents.FOOD)) return ".food";
        String path = path(o.target());
        // Example: "minecraft:iron_ingot" and "minecraft:netherite_scrap" give ".ore".
        return path.endsWith("_ingot") || path.equals("netherite_scrap") ? ".ore" : "";
    }

    /**
     * The villager's quoted line for an errand, in the player's locale. Titled errands,
     * "have" objectives, reforge rewards and specific targets have their own lines; otherwise
     * one of the numbered generic lines is picked by the errand id.
     */
    public static Optional<Component> lore(ServerPlayer player, Errand e) {
        String language = Lang.language(player);
        if (e.title().isPresent()) {
            String key = "lore." + e.title().get();
            String found = Lang.raw(language, key);
            if (!found.equals(key)) return Optional.of(quotedLine(found));
        }
        Objective m = e.main();
        if (m.type() == Objective.Type.HAVE) {
            String key = "lore.have." + path(m.target());
            String found = Lang.raw(language, key);
            if (!found.equals(key)) return Optional.of(quotedLine(found));
        }
        // The reforge line applies only when the reward is neither ITEM nor LOOT and its id equals
        // the main objective's target.
        if (e.item().map(r -> r.kind() != ErrandPools.RewardKind.ITEM
                && r.kind() != ErrandPools.RewardKind.LOOT
                && r.id().equals(m.target())).orElse(false)) {
            String key = "lore." + path(e.profession()) + ".reforge";
            String found = Lang.raw(language, key);
            if (!found.equals(key)) return Optional.of(quotedLine(found));
        }
        // Lore keys are built from the profession path and the main objective's type key.
        String base = "lore." + path(e.profession()) + "." + m.type().key();
        // A line for the specific target wins over the numbered generic ones.
        if (!m.target().isEmpty()) {
            String specific = base + "." + path(m.target());
            String found = Lang.raw(language, specific);
            if (!found.equals(specific)) return Optional.of(quotedLine(found));
        }
        // Count the consecutive numbered variants .1, .2, ... that have a translation.
        int variants = 0;
        // Counting stops at the first missing number, so with .1, .2 and .4 translated only two
        // variants are used.
        for (; !Lang.raw(language, base + "." + (variants + 1))
                .equals(base + "." + (variants + 1)); variants++) {
        }
        if (variants == 0) return Optional.empty();
        // floorMod keeps the index non-negative for negative hash codes, and the same errand id
        // always picks the same line. Example: hash -7 with 3 variants gives floorMod 2, so ".3".
        return Optional.of(quotedLine(
                Lang.raw(language, base + "." + (Math.floorMod(e.id().hashCode(), variants) + 1))));
    }

    /** A line in quotation marks, white and italic. */
    public static Component quotedLine(String line) {
        return quoted(line);
    }

    private static Component quoted(String line) {
        return Component.literal("\"" + line + "\"").withStyle(ChatFormatting.WHITE, ChatFormatting.ITALIC);
    }

    /**
     * The errand's name: trials and contracts have fixed names, titled errands use their
     * title, and a matching action and delivery pair is named as one.
     */
    public static MutableComponent task(ServerPlayer player, Errand e) {
        if (ErrandGenerator.isTrial(e)) {
            // The trial is named after the villager rank one below the errand's tier, e.g. tier 3
            // uses "rep.villager.2".
            int villagerTier = e.tier() - 1;
            return Lang.tr(player, "trial.name",
                    Lang.tr(player, "rep.villager." + villagerTier));
        }
        if (ErrandGenerator.isContract(e)) {
            return Lang.tr(player, "contract.name",
                    villagerName(player, e.villager(), null));
        }
        if (e.title().isPresent()) return Lang.tr(player, e.title().get());
        List<Objective> objectives = e.objectives();
        // A single objective is named by itself.
        if (objectives.size() == 1) return objective(player, objectives.getFirst());
        if (objectives.size() == 2) {
            Objective action = e.main();
            // With two objectives, the delivery is whichever one is not the main objective,
            // compared by reference.
            Objective delivery = objectives.get(0) == action ? objectives.get(1) : objectives.get(0);
            // Harvest and mining yield whatever the delivery asks for; other actions
            // must have the same target as the delivery.
            boolean gives = action.type() == Objective.Type.HARVEST
                    || action.type() == Objective.Type.MINE;
            boolean sameThing = gives
                    || (action.target().equals(delivery.target()) && action.tag() == delivery.tag());
            // A pair is named as one only if the other objective is a delivery, the action makes
            // or yields an item, both counts match and the targets agree.
            if (delivery.isDelivery() && (MAKES_ITEM.contains(action.type()) || gives)
                    && action.count() == delivery.count() && sameThing) {
                String key = "pair." + action.type().key()
                        + (action.type() == Objective.Type.SMELT ? smeltVariant(action) : "");
                return Lang.tr(player, key, action.count(), targetName(player, delivery));
            }
        }
        MutableComponent out = objective(player, e.main());
        for (Objective objective : objectives) {
            // The main objective is written first, so it is skipped here by reference; the rest
            // follow in list order, each after " + ".
            if (objective == e.main()) continue;
            out.append(Component.literal(" + ")).append(objective(player, objective));
        }
        return out;
    }

    /** The errand's icon: the first carried objective's, else the main objective's. */
    public static ItemStack icon(Errand e) {
        for (Objective o : e.objectives()) if (o.isCarried()) return icon(o);
        return icon(e.main());
    }

    public static ItemStack icon(Objective o) {
        ItemStack stack = switch (o.type().target) {
            case ITEM -> firstItem(o).copy();
            case ENTITY -> {
                // An entity tag has no single type, so it always falls back to the sword or lead.
                Optional<EntityType<?>> entity = o.tag() ? Optional.empty()
                        : BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(o.target()));
                Optional<Holder<Item>> egg =
                        entity.flatMap(SpawnEggItem::byId);
                // Without a spawn egg: a sword for killing, a lead otherwise.
                yield egg.map(ItemStack::new).orElse(new ItemStack(
                        o.type() == Objective.Type.KILL ? Items.IRON_SWORD : Items.LEAD));
            }
            // Block tags show a pickaxe; a single block shows its own item unless it has none.
            case BLOCK -> o.tag() ? new ItemStack(Items.IRON_PICKAXE)
                    : BuiltInRegistries.BLOCK.getOptional(Identifier.parse(o.target()))
                            .map(b -> new ItemStack(b.asItem()))
                            .filter(s -> !s.isEmpty())
                            // Blocks without an item show a hoe.
                            .orElse(new ItemStack(Items.IRON_HOE));
            case POTION -> new ItemStack(Items.POTION);
            case BIOME -> new ItemStack(Items.COMPASS);
            case STRUCTURE -> new ItemStack(Items.FILLED_MAP);
            case NONE -> new ItemStack(switch (o.type()) {
                case ENCHANT -> Items.ENCHANTING_TABLE;
                case CURE -> Items.GOLDEN_APPLE;
                case BONEMEAL -> Items.BONE_MEAL;
                default -> Items.PAPER;
            });
        };
        // Any empty stack, such as one for an item-less entry, is replaced by paper so an icon is
        // always shown.
        if (stack.isEmpty()) stack = new ItemStack(Items.PAPER);
        // The icon count is the objective count, kept between 1 and the stack limit; e.g. count
        // 100 on a 64-stack item shows 64, and count 0 shows 1.
        stack.setCount(Math.clamp(o.count(), 1, stack.getMaxStackSize()));
        return stack;
    }

    private static ItemStack firstItem(Objective o) {
        if (!o.tag()) {
            return BuiltInRegistries.ITEM.getOptional(Identifier.parse(o.target()))
                    .map(ItemStack::new).orElse(new ItemStack(Items.BARRIER));
        }
        // A tag is shown by its first member, or a barrier if it is empty.
        TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(o.target()));
        // Returns the first member in the tag's iteration order.
        for (var holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
            return new ItemStack(holder);
        }
        return new ItemStack(Items.BARRIER);
    }

    public static String villagerName(ServerPlayer player, UUID villager,
                                      Villager entity) {
        // A custom name on a loaded villager wins over the generated one; the entity may be null.
        if (entity != null && entity.hasCustomName()) {
            return entity.getCustomName().getString();
        }
        MinecraftServer server = player.level().getServer();
        // The generated name is seeded from the villager's name root in the registry.
        UUID root = server != null ? VillageRegistry.get(server).nameRoot(villager) : villager;
        return Lang.villagerName(player, root.getMostSignificantBits() ^ root.getLeastSignificantBits());
    }

    /** The village's custom name if it has one, otherwise a generated one. */
    public static String villageName(ServerPlayer player, GlobalPos village) {
        MinecraftServer server = player.level().getServer();
        if (server != null) {
            var registry = VillageRegistry.get(server);
            Optional<VillageRegistry.Village> found = registry.byCenter(village);
            if (found.isPresent()) {
                // A village's own name wins; otherwise the registry picks the index among the
                // available generated names.
                if (found.get().name != null) return found.get().name;
                return Lang.villageNameAt(player,
                        registry.nameIndex(found.get(), Lang.villageNameCount()));
            }
        }
        // Villages not in the registry get a name seeded only from their position and dimension,
        // so the same spot always gets the same name.
        return Lang.villageName(player, village.pos().asLong() * 31L
                + village.dimension().identifier().hashCode());
    }

    public static Component profession(String professionId) {
        Identifier id = Identifier.parse(professionId);
        // Example: "minecraft:farmer" gives "entity.minecraft.villager.farmer".
        return Component.translatable("entity." + id.getNamespace() + ".villager." + id.getPath());
    }

    /** The villager's name, profession and merchant level. */
    public static MutableComponent villagerLine(ServerPlayer player, Errand e, Villager entity) {
        return Lang.tr(player, "errand.villager", villagerName(player, e.villager(), entity),
                profession(e.profession()),
                Component.translatable("merchant.level." + Math.clamp(e.villagerLevel(), 1, 5)));
    }

    /**
     * The item's enchantments, or its stored ones if it has none, as a comma-separated list.
     */
    public static Component enchantments(ItemStack stack) {
        ItemEnchantments list = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Stored enchantments are read only when the item has none of its own, as on enchanted
        // books.
        if (list.isEmpty()) list = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : list.entrySet()) {
            // A separator goes before every entry but the first.
            if (!first) out.append(", ");
            first = false;
            out.append(Enchantment.getFullname(entry.getKey(), entry.getIntValue()).copy()
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        return out;
    }

    /** The colour of a tier, clamped to 0..4. */
    public static int tierColor(int tier) {
        return switch (Math.clamp(tier, 0, 4)) {
            case 0 -> 0x9D9D9D;  // gray
            case 1 -> 0xFFFFFF;  // white
            case 2 -> 0x1EFF00;  // green
            case 3 -> 0x4DA6FF;  // blue
            default -> 0xC060FF; // purple
        };
    }

    /** The tier as four stars, filled ones in the tier's colour. */
    public static Component stars(int tier) {
        // Expects tier in 0..4, since "★" is repeated tier times and "☆" 4 - tier times.
        return Component.empty()
                .append(Component.literal("★".repeat(tier)).withColor(tierColor(tier)))
                .append(Component.literal("☆".repeat(4 - tier)).withStyle(ChatFormatting.DARK_GRAY));
    }

    /** The amount raised by a fractional bonus and rounded; non-positive amounts give 0. */
    public static int withBonus(int amount, double bonus) {
        // Example: amount 10 with bonus 0.25 gives 12.5, rounded to 13.
        return amount <= 0 ? 0 : (int) Math.round(amount * (1.0 + bonus));
    }

    public static Component villageRepLine(ServerPlayer player, int points) {
        int tier = Reputation.tier(points, Reputation.VILLAGE_TIERS);
        Component name = Lang.tr(player, "rep.village." + tier);
        // Below the top tier the line shows the points needed for the next tier; the top tier uses
        // the ".max" line.
        if (tier + 1 < Reputation.VILLAGE_TIERS.length) {
            return Lang.tr(player, "rep.village.line", name, points,
                    Reputation.VILLAGE_TIERS[tier + 1]);
        }
        return Lang.tr(player, "rep.village.line.max", name, points);
    }

    public static Component villagerRepLine(ServerPlayer player, int points) {
        int tier = Reputation.tier(points, Reputation.VILLAGER_TIERS);
        Component name = Lang.tr(player, "rep.villager." + tier);
        // Same as the village line: the next threshold is shown unless this is the last tier.
        if (tier + 1 < Reputation.VILLAGER_TIERS.length) {
            return Lang.tr(player, "rep.villager.line", name, points,
                    Reputation.VILLAGER_TIERS[tier + 1]);
        }
        return Lang.tr(player, "rep.villager.line.max", name, points);
    }
}
