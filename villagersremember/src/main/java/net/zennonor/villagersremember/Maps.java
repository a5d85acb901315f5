package net.zennonor.villagersremember;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.MapItemColor;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Quest charts and the explorer maps they unfold into.
 */
public final class Maps {

    private static final String CHART = "villagersremember_chart";
    /** Search radii: in chunks for structures, in blocks for biomes. */
    private static final int STRUCTURE_RADIUS = 100;
    private static final int BIOME_RADIUS = 6400;

    /**
     * A chart item for a visit objective: a filled map tagged with the destination, unfolded on use. Empty for any
     * other objective type.
     *
     * <ul>
     * <li>With the DNT look ({@link #dntLook()}) it uses the {@code dnt:chart} model, dyed by destination.</li>
     * <li>Otherwise it takes the globe banner pattern's model.</li>
     * </ul>
     *
     * <p>The destination is stored as a custom-data tag; the chart does not stack.
     */
    public static Optional<ItemStack> chart(ServerPlayer to, Objective objective, String by) {
        if (objective.type() != Objective.Type.VISIT_STRUCTURE && objective.type() != Objective.Type.VISIT_BIOME) {
            return Optional.empty();
        }
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        CompoundTag tag = new CompoundTag();
        tag.putString("type", objective.type().key());
        tag.putString("target", objective.target());
        tag.putBoolean("tag", objective.tag());
        tag.putString("by", by);
        CompoundTag root = new CompoundTag();
        root.put(CHART, tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));

        stack.set(DataComponents.CUSTOM_NAME,
                Lang.tr(to, "chart.name", ErrandText.targetName(to, objective))
                        .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.AQUA)));
        List<Component> lore = new ArrayList<>();
        lore.add(Lang.tr(to, "chart.use").withStyle(s -> s.withItalic(false).withColor(ChatFormatting.GRAY)));
        lore.add(Lang.tr(to, "map.from", by).withStyle(s -> s.withItalic(true).withColor(ChatFormatting.DARK_GRAY)));
        stack.set(DataComponents.LORE, new ItemLore(lore));

        if (dntLook()) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
                    List.of(), List.of(), List.of("dnt:chart"), List.of()));
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(tint(objective)));
            // The dye colour is not listed in the tooltip.
            stack.set(DataComponents.TOOLTIP_DISPLAY,
                    TooltipDisplay.DEFAULT.withHidden(DataComponents.DYED_COLOR, true));
        } else {
            stack.set(DataComponents.ITEM_MODEL,
                    BuiltInRegistries.ITEM.getKey(Items.GLOBE_BANNER_PATTERN));
        }
        // use replaces the whole held stack with one map, so a stack of charts would unfold into a
        // single map.
        stack.set(DataComponents.MAX_STACK_SIZE, 1);
        return Optional.of(stack);
    }

    /** Whether charts use the DNT look: as the config says, or else when that mod is loaded. */
    private static boolean dntLook() {
        String look = ErrandsConfig.INSTANCE.chartLook;
        if ("dnt".equalsIgnoreCase(look)) {
            return true;
        }
        if ("globe".equalsIgnoreCase(look)) {
            return false;
        }
        // Any other value, including null, falls back to whether that mod is loaded.
        return Platform.get().isModLoaded("mr_dungeons_andtaverns");
    }

    /** The chart's tag, falling back to the older key. */
    private static CompoundTag chartTag(CustomData data) {
        CompoundTag all = data.copyTag();
        CompoundTag tag = all.getCompoundOrEmpty(CHART);
        // An empty or missing tag under the current key falls through to the older key, so charts
        // written under either key still read; a non-empty tag under the current key always wins.
        return tag.isEmpty() ? all.getCompoundOrEmpty("villageerrands_chart") : tag;
    }

    /** The destination a chart names, or empty if the stack is an ordinary map. */
    public static Optional<Objective> chartTarget(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return Optional.empty();
        }
        CompoundTag tag = chartTag(data);
        if (tag.isEmpty()) {
            return Optional.empty();
        }
        // Any type other than the biome key, including a missing one, reads as a structure visit.
        Objective.Type type = tag.getStringOr("type", "").equals(Objective.Type.VISIT_BIOME.key())
                ? Objective.Type.VISIT_BIOME : Objective.Type.VISIT_STRUCTURE;
        return Optional.of(new Objective(type, tag.getStringOr("target", ""),
                tag.getBooleanOr("tag", false), 1, 0));
    }

    /**
     * Unfolds a held chart into an explorer map of its destination in the player's dimension. If the destination is
     * only found in another dimension, the player is told which; if nowhere, that nothing was found.
     */
    public static InteractionResult use(ServerPlayer player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        Optional<Objective> target = chartTarget(held);
        if (target.isEmpty()) {
            return InteractionResult.PASS;
        }
        Objective objective = target.get();
        // CUSTOM_DATA is present here, since chartTarget found a chart tag; a chart without "by"
        // shows "?".
        String by = chartTag(held.get(DataComponents.CUSTOM_DATA)).getStringOr("by", "?");

        ServerLevel here = player.level();
        Optional<ItemStack> found = mapIn(player, here, objective, by);
        if (found.isPresent()) {
            // Replaces the whole held stack, chart included.
            player.setItemInHand(hand, found.get());
            Hud.title(player, Component.empty(), Lang.tr(player, "chart.unfolding").withStyle(ChatFormatting.GOLD));
            // A null player means everyone nearby hears it, the player too.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
            return InteractionResult.SUCCESS;
        }
        for (ServerLevel other : searchOrder(player.level().getServer(), here)) {
            // Skips the player's own dimension, already searched by mapIn above. The chart stays
            // in hand here and in the nothing-found case, and SUCCESS still ends the use.
            if (other != here && find(player, other, objective) != null) {
                player.sendSystemMessage(Lang.tr(player, "chart.wrong_dimension",
                        Lang.tr(player, "dim." + other.dimension().identifier().getPath()))
                        .withStyle(ChatFormatting.YELLOW));
                return InteractionResult.SUCCESS;
            }
        }
        player.sendSystemMessage(Lang.tr(player, "chart.nothing", ErrandText.targetName(player, objective))
                .withStyle(ChatFormatting.GRAY));
        return InteractionResult.SUCCESS;
    }

    /** Dye colour for a chart or map, by the kind of place it points at. */
    private static int tint(Objective objective) {
        String t = objective.target();
        // Every biome gets the same green, whatever its name.
        if (objective.type() == Objective.Type.VISIT_BIOME) {
            return 0x3C8C3C;
        }
        // Checked in order on substrings, so the first match wins; targets matching none get the
        // default parchment colour.
        if (t.contains("ancient_city")) {
            return 0x0D3B4F;
        }
        if (t.contains("mansion")) {
            return 0x5A3A1E;
        }
        if (t.contains("monument") || t.contains("shipwreck")) {
            return 0x2E6FA8;
        }
        if (t.contains("trial")) {
            return 0xB06A2A;
        }
        if (t.contains("fortress") || t.contains("bastion") || t.contains("ruined_portal")) {
            return 0x8A1E1E;
        }
        if (t.contains("end_city") || t.contains("stronghold")) {
            return 0x6A4A8A;
        }
        return 0x8C7A55;
    }

    /**
     * A map for a visit objective, centred where it is found, or empty if the named structure or biome is not found.
     * Dimensions are tried in {@link #searchOrder} order.
     */
    public static Optional<ItemStack> forVisit(ServerPlayer player, Objective objective, String by) {
        if (objective.type() != Objective.Type.VISIT_STRUCTURE && objective.type() != Objective.Type.VISIT_BIOME) {
            return Optional.empty();
        }
        MinecraftServer server = player.level().getServer();
        // The first dimension with a find wins, so the player's own is preferred.
        for (ServerLevel level : searchOrder(server, player.level())) {
            Optional<ItemStack> map = mapIn(player, level, objective, by);
            if (map.isPresent()) {
                return map;
            }
        }
        return Optional.empty();
    }

    /** Where an errand leads, or {@code null} wherever this world has no such place. */
    private static BlockPos find(ServerPlayer player, ServerLevel level, Objective objective) {
        try {
            BlockPos from = scaled(player, level);
            return objective.type() == Objective.Type.VISIT_STRUCTURE
                    ? findStructure(level, objective, from) : findBiome(level, objective, from);
        } catch (RuntimeException e) {
            VillagersRemember.LOG.debug("Map search for {} failed", objective.target(), e);
            return null;
        }
    }

    /** A map of the objective as found in one dimension, or empty if it is not there. */
    private static Optional<ItemStack> mapIn(ServerPlayer player, ServerLevel level, Objective objective, String by) {
        BlockPos found = find(player, level, objective);
        if (found == null) {
            return Optional.empty();
        }
        // Centred on the find, at scale 2.
        ItemStack map = MapItem.create(level, found.getX(), found.getZ(), (byte) 2, true, true);
        // Fills the map with terrain colours so the destination shows without the player
        // exploring.
        MapItem.renderBiomePreviewMap(level, map);
        MapItemSavedData.addTargetDecoration(map, found, "+", kindOf(objective).mark());
        // A known structure takes its vanilla explorer map item; anything else gets a named, tinted map.
        var kind = kindOf(objective);
        if (kind.item() != null) {
            // transmuteCopy keeps the map's components, so its id and target decoration carry over
            // to the explorer map item.
            map = map.transmuteCopy(kind.item());
        } else {
            // ITEM_NAME sets the base name rather than a rename, so it needs no italic override.
            map.set(DataComponents.ITEM_NAME, Lang.tr(player, "map.to", ErrandText.targetName(player, objective)));
            // A filled map takes its tint from the map colour, not from a dye colour.
            map.set(DataComponents.MAP_COLOR, new MapItemColor(tint(objective)));
            map.set(DataComponents.TOOLTIP_DISPLAY,
                    TooltipDisplay.DEFAULT.withHidden(DataComponents.MAP_COLOR, true));
        }
        List<Component> lore = new ArrayList<>();
        lore.add(Lang.tr(player, "map.from", by).withStyle(s -> s.withItalic(true).withColor(ChatFormatting.GRAY)));
        map.set(DataComponents.LORE, new ItemLore(lore));
        return Optional.of(map);
    }

    /**
     * The vanilla map item and decoration an objective's map uses. Biomes and unknown structures have no item and
     * get the red X.
     */
    private record Kind(Item item, Holder<MapDecorationType> mark) {}

    private static Kind kindOf(Objective objective) {
        if (objective.type() != Objective.Type.VISIT_STRUCTURE) {
            return new Kind(null, MapDecorationTypes.RED_X);
        }
        // Drops the namespace: "minecraft:mansion" gives "mansion"; a target with no colon gives
        // indexOf -1, so the whole string is kept.
        String path = objective.target().substring(objective.target().indexOf(':') + 1);
        return switch (path) {
            case "ancient_city" -> new Kind(Items.BURIED_ANCIENT_CITY_MAP, MapDecorationTypes.ANCIENT_CITY);
            case "mansion" -> new Kind(Items.WOODLAND_MANSION_MAP, MapDecorationTypes.WOODLAND_MANSION);
            case "monument" -> new Kind(Items.OCEAN_MONUMENT_MAP, MapDecorationTypes.OCEAN_MONUMENT);
            case "trial_chambers" -> new Kind(Items.BURIED_TRIAL_CHAMBERS_MAP, MapDecorationTypes.TRIAL_CHAMBERS);
            case "desert_pyramid" -> new Kind(Items.DESERT_PYRAMID_MAP, MapDecorationTypes.DESERT_PYRAMID);
            case "jungle_pyramid" -> new Kind(Items.JUNGLE_PYRAMID_MAP, MapDecorationTypes.JUNGLE_TEMPLE);
            case "swamp_hut" -> new Kind(Items.SWAMP_HUT_MAP, MapDecorationTypes.SWAMP_HUT);
            case "abandoned_camp" -> new Kind(Items.ABANDONED_CAMP_MAP, MapDecorationTypes.ABANDONED_CAMP);
            case "mineshaft", "mineshaft_mesa" -> new Kind(Items.BURIED_MINESHAFT_MAP, MapDecorationTypes.MINESHAFT);
            case "ocean_ruin_warm" -> new Kind(Items.WARM_OCEAN_RUINS_MAP, MapDecorationTypes.OCEAN_RUIN_WARM);
            // Buried treasure keeps the red X but still takes its vanilla item.
            case "buried_treasure" -> new Kind(Items.BURIED_TREASURE_MAP, MapDecorationTypes.RED_X);
            case "village_desert" -> new Kind(Items.DESERT_VILLAGE_MAP, MapDecorationTypes.DESERT_VILLAGE);
            case "village_plains" -> new Kind(Items.PLAINS_VILLAGE_MAP, MapDecorationTypes.PLAINS_VILLAGE);
            case "village_savanna" -> new Kind(Items.SAVANNA_VILLAGE_MAP, MapDecorationTypes.SAVANNA_VILLAGE);
            case "village_snowy" -> new Kind(Items.SNOWY_VILLAGE_MAP, MapDecorationTypes.SNOWY_VILLAGE);
            case "village_taiga" -> new Kind(Items.TAIGA_VILLAGE_MAP, MapDecorationTypes.TAIGA_VILLAGE);
            // No item, so mapIn names and dyes the map itself.
            default -> new Kind(null, MapDecorationTypes.RED_X);
        };
    }

    /**
     * The dimensions an objective is looked for in: the player's own first, then the overworld, the nether and the
     * end.
     */
    private static List<ServerLevel> searchOrder(MinecraftServer server, ServerLevel here) {
        List<ServerLevel> out = new ArrayList<>();
        out.add(here);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            ServerLevel level = server.getLevel(key);
            // Skips a dimension the server lacks and keeps the player's own from being listed
            // twice.
            if (level != null && !out.contains(level)) {
                out.add(level);
            }
        }
        return out;
    }

    /**
     * Where to start looking in another dimension: the player's position scaled by 8 between overworld and nether,
     * the origin for the end.
     */
    private static BlockPos scaled(ServerPlayer player, ServerLevel to) {
        ResourceKey<Level> from = player.level().dimension();
        ResourceKey<Level> toKey = to.dimension();
        BlockPos pos = player.blockPosition();
        if (from.equals(toKey)) {
            return pos;
        }
        // The end is searched from its origin.
        if (toKey.equals(Level.END)) {
            // Whenever the player is not already in the end.
            return BlockPos.ZERO;
        }
        if (toKey.equals(Level.NETHER)) {
            return new BlockPos(pos.getX() / 8, 64, pos.getZ() / 8);
        }
        if (from.equals(Level.NETHER)) {
            // From the nether back to the overworld, x = 125 gives 1000.
            return new BlockPos(pos.getX() * 8, 64, pos.getZ() * 8);
        }
        // Any other pair, such as the end to the overworld or a modded dimension, starts from the
        // player's own coordinates.
        return pos;
    }

    /** The nearest structure satisfying the objective, near {@code from}, or {@code null}. */
    private static BlockPos findStructure(ServerLevel level, Objective objective, BlockPos from) {
        Identifier id = Identifier.parse(objective.target());
        if (objective.tag()) {
            // Passing false means structures in already generated chunks are not skipped.
            return level.findNearestMapStructure(
                    TagKey.create(Registries.STRUCTURE, id), from, STRUCTURE_RADIUS, false);
        }
        ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, id);
        Optional<Holder.Reference<Structure>> holder =
                level.registryAccess().lookupOrThrow(Registries.STRUCTURE).get(key);
        // An unknown structure id gives null here rather than an exception.
        if (holder.isEmpty()) {
            return null;
        }
        return level.findNearestMapStructure(HolderSet.direct(holder.get()), from, STRUCTURE_RADIUS, false);
    }

    /** The nearest biome satisfying the objective, near {@code from}, or {@code null}. */
    private static BlockPos findBiome(ServerLevel level, Objective objective, BlockPos from) {
        Identifier id = Identifier.parse(objective.target());
        TagKey<Biome> tag = TagKey.create(Registries.BIOME, id);
        // Matched by tag or by id, as the objective says.
        Pair<BlockPos, Holder<Biome>> found = level.findClosestBiome3d(
                b -> objective.tag() ? b.is(tag) : b.is(id), from, BIOME_RADIUS, 32, 64);
        return found != null ? found.getFirst() : null;
    }

    private Maps() {
    }
}
