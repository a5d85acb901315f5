package net.zennonor.villagersremember;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Hooks that turn what players do (crafting, smelting, breaking blocks, harvesting crops and
 * travelling) into progress on their errands.
 */
public final class ActionHooks {

    /** How often, in ticks, the players' surroundings are checked. */
    private static final int VISIT_INTERVAL = 40;

    // --- Making things ---

    /** Something was made, in the inventory, at a crafting table, a furnace or a workstation. */
    public static void crafted(ServerPlayer player, ItemStack made, int times) {
        // An empty result means nothing was made, so nothing is counted.
        if (made.isEmpty()) {
            return;
        }
        AbstractContainerMenu menu = player.containerMenu;
        Objective.Type via;
        // The open menu tells how the item was made. Inventory and crafting table count as CRAFT,
        // any furnace menu as SMELT, and the three workstations as STATION.
        if (menu instanceof InventoryMenu || menu instanceof CraftingMenu) {
            via = Objective.Type.CRAFT;
        } else if (menu instanceof AbstractFurnaceMenu) {
            via = Objective.Type.SMELT;
        } else if (menu instanceof StonecutterMenu || menu instanceof SmithingMenu
                || menu instanceof CartographyTableMenu) {
            via = Objective.Type.STATION;
        } else {
            // Any other open menu counts for nothing.
            return;
        }
        // A count of zero or less still counts as one making, so a times of 0 records 1.
        int amount = Math.max(times, 1);
        Actions.record(player, via, amount, o -> o.matchesItem(made));
    }

    // --- Taking things apart ---

    /** The enchanting level each player last chose at a table. */
    private static final Map<ServerPlayer, Integer> ENCHANT_LEVELS = new HashMap<>();

    /** Remembers the level a player chose at an enchanting table. */
    public static void enchantChosen(ServerPlayer player, int level) {
        // Kept until enchantLevel takes it, or until afterUse clears it at the end of a tick that
        // had clicks.
        ENCHANT_LEVELS.put(player, level);
    }

    /**
     * Takes the remembered chosen level of a player, once; without one the given levels are
     * returned.
     */
    public static int enchantLevel(ServerPlayer player, int levels) {
        // Removed on reading, so one chosen level is used at most once.
        Integer chosen = ENCHANT_LEVELS.remove(player);
        return chosen != null ? chosen : levels;
    }

    /** Items dropped at each position while drops are being collected. */
    private static final Map<BlockPos, List<ItemStack>> DROPS = new HashMap<>();

    /** How many breaks or uses are in progress; drops are only collected while this is positive. */
    private static int collecting;

    /** What each breaking block was, so the finished break can use it. */
    private static final ArrayDeque<BlockState> BREAKING = new ArrayDeque<>();

    /** A block dropped an item: keep a copy while drops are being collected. */
    public static void dropped(Level level, BlockPos pos, ItemStack stack) {
        // Drops are only kept during a break or a click, and never on the client.
        if (collecting <= 0 || level.isClientSide() || stack.isEmpty()) {
            return;
        }
        // The position is made immutable because callers may pass a mutable position that is later
        // moved. The stack is copied so that later changes to it do not alter the count.
        DROPS.computeIfAbsent(pos.immutable(), p -> new ArrayList<>()).add(stack.copy());
    }

    /** Breaking: remember what was here, and that the ground should be watched for the moment. */
    public static void breaking(BlockState state) {
        // This is a stack, so nested breaks pop in reverse order and each broken() gets its own
        // block.
        BREAKING.push(state);
        collecting++;
    }

    /**
     * Broken. A ripe crop counts as a harvest of what it yielded, and any block counts as mined
     * unless it was broken with Silk Touch.
     */
    public static void broken(ServerPlayer player, BlockPos pos, boolean destroyed) {
        // A broken() without a matching breaking() gets no state and counts nothing.
        BlockState state = BREAKING.isEmpty() ? null : BREAKING.pop();
        // Never goes below zero, even if broken() is called more often than breaking().
        collecting = Math.max(0, collecting - 1);
        // Removed before the early return as well, so these drops cannot count for a later break
        // at the same spot.
        List<ItemStack> drops = DROPS.remove(pos);
        if (state == null || !destroyed) {
            return;
        }
        // A ripe crop broken without Silk Touch counts both as a harvest and as mined.
        if (mature(state)) {
            int yielded = produce(state, drops);
            if (yielded > 0) {
                Actions.record(player, Objective.Type.HARVEST, yielded, o -> o.matchesBlock(state));
            }
        }
        ItemStack tool = player.getMainHandItem();
        if (!silkTouch(player.level(), tool)) {
            // With no drops caught the block counts as one. Otherwise every dropped item counts,
            // e.g. 2 + 1 gives 3.
            int taken = drops == null ? 1 : drops.stream().mapToInt(ItemStack::getCount).sum();
            if (taken > 0) {
                Actions.record(player, Objective.Type.MINE, taken, o -> o.matchesBlock(state));
            }
        }
    }

    /**
     * How much produce a harvested block dropped: its crop item for known crops, anything but seeds
     * otherwise, and 1 when no drops were caught.
     */
    private static int produce(BlockState state, List<ItemStack> drops) {
        // No drops caught counts as one produce.
        if (drops == null) {
            return 1;
        }
        Item crop = PRODUCE.get(state.getBlock());
        int count = 0;
        for (ItemStack stack : drops) {
            // Known crops count only their produce item, e.g. wheat dropping 2 wheat and 1
            // wheat_seeds counts 2. Other crops count every item whose registry path does not end
            // in "_seeds".
            boolean produce = crop != null ? stack.is(crop)
                    : !BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().endsWith("_seeds");
            if (produce) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /** The produce item of each known crop. */
    private static final Map<Block, Item> PRODUCE = Map.of(
            Blocks.WHEAT, Items.WHEAT,
            Blocks.CARROTS, Items.CARROT,
            Blocks.POTATOES, Items.POTATO,
            Blocks.BEETROOTS, Items.BEETROOT,
            Blocks.NETHER_WART, Items.NETHER_WART,
            Blocks.COCOA, Items.COCOA_BEANS,
            Blocks.TORCHFLOWER_CROP, Items.TORCHFLOWER);

    /**
     * Ripe crops seen around each player's clicks; those that are no longer ripe at the end of the
     * tick count as harvested.
     */
    private static final Map<ServerPlayer, Map<BlockPos, BlockState>> CLICKED = new HashMap<>();

    /** Horizontal radius around a clicked block that is checked for ripe crops. */
    private static final int CLICK_RADIUS = 2;

    /** A place was clicked: remember what was ripe around it, and that the ground may be watched. */
    public static void beforeUse(ServerPlayer player, BlockPos at) {
        // Raised here and lowered by used(); afterUse resets it to zero either way.
        collecting++;
        Level level = player.level();
        Map<BlockPos, BlockState> near = null;
        // A 5 by 3 by 5 box of 75 positions: two blocks out to each side, one up and one down.
        for (BlockPos pos : BlockPos.betweenClosed(
                at.offset(-CLICK_RADIUS, -1, -CLICK_RADIUS),
                at.offset(CLICK_RADIUS, 1, CLICK_RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (!mature(state)) {
                continue;
            }
            if (near == null) {
                // The player's map is only created once a ripe crop is found, so clicks far from
                // crops leave CLICKED empty and afterUse takes its short path.
                near = CLICKED.computeIfAbsent(player, p -> new HashMap<>());
            }
            // The first ripe state seen this tick wins. The position is copied because
            // betweenClosed hands out one reused mutable position.
            near.putIfAbsent(pos.immutable(), state);
        }
    }

    /** The click was handled: whatever came of it is assembled at the end of the tick. */
    public static void used() {
        collecting = Math.max(0, collecting - 1);
    }

    /**
     * End of the tick. A remembered ripe crop that is still the same crop but no longer ripe was
     * harvested, and counts what it dropped; then everything collected is reset.
     */
    public static void afterUse(MinecraftServer server) {
        // Reset every tick, so unbalanced calls cannot keep drop collection on past this tick.
        collecting = 0;
        BREAKING.clear();
        if (CLICKED.isEmpty()) {
            DROPS.clear();
            return;
        }
        for (Map.Entry<ServerPlayer, Map<BlockPos, BlockState>> e : CLICKED.entrySet()) {
            ServerPlayer player = e.getKey();
            // Players who have left are skipped; their entries go with the clear below.
            if (player.isRemoved()) {
                continue;
            }
            for (Map.Entry<BlockPos, BlockState> field : e.getValue().entrySet()) {
                BlockState now = player.level().getBlockState(field.getKey());
                // A different block, or still ripe: nothing was harvested here.
                if (now.getBlock() != field.getValue().getBlock() || mature(now)) {
                    continue;
                }
                BlockState was = field.getValue();
                // Only drops caught this tick at that position count; none caught counts as one.
                int got = produce(was, DROPS.get(field.getKey()));
                if (got > 0) {
                    Actions.record(player, Objective.Type.HARVEST, got, o -> o.matchesBlock(was));
                }
            }
        }
        CLICKED.clear();
        DROPS.clear();
        ENCHANT_LEVELS.clear();
    }

    /** Whether a crop, nether wart or cocoa pod is fully grown. */
    private static boolean mature(BlockState state) {
        if (state.getBlock() instanceof CropBlock crop) {
            return crop.isMaxAge(state);
        }
        if (state.getBlock() instanceof NetherWartBlock) {
            // 3 and 2 are the top ages of nether wart and cocoa.
            return state.getValue(NetherWartBlock.AGE) >= 3;
        }
        if (state.getBlock() instanceof CocoaBlock) {
            return state.getValue(CocoaBlock.AGE) >= 2;
        }
        return false;
    }

    /**
     * Looks Silk Touch up in this level's registries; any level of it counts.
     */
    private static boolean silkTouch(Level level, ItemStack tool) {
        Holder<Enchantment> silk = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH);
        return EnchantmentHelper.getItemEnchantmentLevel(silk, tool) > 0;
    }

    // --- Arriving ---

    /**
     * Marks the village the player stands in as discovered, announcing it with a title and a chat
     * message, and gives some fame.
     */
    private static void discover(MinecraftServer server, ServerPlayer player, ErrandsData.PlayerState state) {
        Optional<VillageRegistry.Village> village = VillageRegistry.get(server)
                .villageAt(player.level().dimension(), player.blockPosition());
        if (village.isEmpty()) {
            return;
        }
        // Each village is discovered once per player, keyed by its centre.
        String key = ErrandsData.villageKey(village.get().center);
        if (state.discovered.containsKey(key)) {
            return;
        }
        long day = ErrandGenerator.day(player.level());
        state.discovered.put(key, day);
        // The first discovery sets paidUntil to that day, but an entry that already exists is
        // kept.
        state.paidUntil.putIfAbsent(key, day);
        ErrandsData.get(server).setDirty();
        Hud.title(player, Lang.tr(player, "discover.title").withStyle(ChatFormatting.GOLD),
                Component.literal(ErrandText.villageName(player, village.get().center)).withStyle(ChatFormatting.WHITE));
        player.sendSystemMessage(Lang.tr(player, "discover.chat",
                        ErrandText.villageName(player, village.get().center))
                .withStyle(ChatFormatting.GRAY));
        Fame.add(player, Fame.DISCOVER);
        Milestones.check(player);
    }

    // --- The lookouts ---

    /**
     * Every {@link #VISIT_INTERVAL} ticks: notices villages reached, updates trust and records
     * structure and biome visits.
     */
    public static void tick(MinecraftServer server) {
        // Runs only on ticks divisible by 40, which is every two seconds at 20 ticks a second.
        if (server.getTickCount() % VISIT_INTERVAL != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ErrandsData.PlayerState state = ErrandService.state(player);
            discover(server, player, state);
            if (Trust.enabled()) {
                VillageRegistry.get(server).villageAt(player.level().dimension(), player.blockPosition())
                        .ifPresent(v -> Trust.circle(server, state, v));
            }
            // Only look around when someone is actually asking for a place.
            boolean wants = state.active.stream().anyMatch(a -> a.errand.objectives().stream()
                    .anyMatch(o -> o.type() == Objective.Type.VISIT_STRUCTURE
                            || o.type() == Objective.Type.VISIT_BIOME));
            if (!wants) {
                continue;
            }
            ServerLevel level = player.level();
            BlockPos pos = player.blockPosition();
            // Each check while inside the place adds one, up to what the objective needs.
            Actions.record(player, Objective.Type.VISIT_STRUCTURE, 1, o -> inStructure(level, pos, o));
            Holder<Biome> biome = level.getBiome(pos);
            // A tag target matches any biome in that biome tag; otherwise it must be that single
            // biome.
            Actions.record(player, Objective.Type.VISIT_BIOME, 1, o -> o.tag()
                    ? biome.is(TagKey.create(Registries.BIOME, Identifier.parse(o.target())))
                    : biome.is(Identifier.parse(o.target())));
        }
    }

    /** Asking after a place: whether a structure or a tag of structures holds this block. */
    private static boolean inStructure(ServerLevel level, BlockPos pos, Objective o) {
        // An objective with no target never matches.
        if (o.target().isEmpty()) {
            return false;
        }
        Identifier id = Identifier.parse(o.target());
        if (o.tag()) {
            return level.structureManager()
                    .getStructureWithPieceAt(pos, TagKey.create(Registries.STRUCTURE, id)).isValid();
        }
        Optional<Holder.Reference<Structure>> structure = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .get(ResourceKey.create(Registries.STRUCTURE, id));
        // An unknown structure id never matches.
        if (structure.isEmpty()) {
            return false;
        }
        // The single structure is wrapped in a holder set so the same piece lookup as for tags can
        // be used.
        HolderSet<Structure> set = HolderSet.direct(structure.get());
        return level.structureManager().getStructureWithPieceAt(pos, set).isValid();
    }
}
