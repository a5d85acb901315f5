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

// Turns vanilla gameplay into errand progress. Every hook funnels into Actions.record.
public final class ActionHooks {

    // -- Visits: biome (or biome tag) and structure (or structure tag) checks --

    private static final int VISIT_INTERVAL = 40;  // 2 s

    // -- Crafting, smelting and station screens --

    public static void crafted(ServerPlayer player, ItemStack stack, int count) {
        // Empty results, such as a click on an empty output slot, record nothing.
        if (stack.isEmpty()) return;
        AbstractContainerMenu menu = player.containerMenu;
        Objective.Type type;
        // The open menu decides the objective type. Crafting in the player's own 2x2 grid counts
        // the same as at a crafting table.
        if (menu instanceof InventoryMenu || menu instanceof CraftingMenu) {
            type = Objective.Type.CRAFT;
        } else if (menu instanceof AbstractFurnaceMenu) {
            type = Objective.Type.SMELT;
        } else if (menu instanceof StonecutterMenu || menu instanceof SmithingMenu
                || menu instanceof CartographyTableMenu) {
            type = Objective.Type.STATION;
        } else {
            // Output taken from any other screen is ignored.
            return;
        }
        // A count below one still records a single item.
        final int n = Math.max(count, 1);
        Actions.record(player, type, n, o -> o.matchesItem(stack));
    }

    // -- Broken blocks: count what the block dropped --

    private static final Map<BlockPos, List<ItemStack>> DROPS = new HashMap<>();
    /**
     * dropped() only collects while this is above zero. Each breaking() and beforeUse() raises it
     * by one, and broken() and used() lower it, never below zero.
     */
    private static int collecting;  // open loot-collecting windows (break + right-click)
    /**
     * Used as a stack, so nested breaks pair each broken() with the most recent breaking().
     */
    private static final ArrayDeque<BlockState> BREAKING = new ArrayDeque<>();

    // Only records while a collecting window is open.
    public static void dropped(Level level, BlockPos pos, ItemStack stack) {
        if (collecting <= 0 || level.isClientSide() || stack.isEmpty()) return;
        // Both the position and the stack are copied because the caller may reuse or change them
        // after this call.
        DROPS.computeIfAbsent(pos.immutable(), p -> new ArrayList<>()).add(stack.copy());
    }

    public static void breaking(BlockState state) {
        BREAKING.push(state);
        collecting++;
    }

    public static void broken(ServerPlayer player, BlockPos pos, boolean succeeded) {
        // With no matching breaking() the state is null and nothing is recorded. The window and
        // the drops are still released.
        BlockState state = BREAKING.isEmpty() ? null : BREAKING.pop();
        collecting = Math.max(0, collecting - 1);
        // Removed before the early return, so a failed break leaves no stale drops behind.
        List<ItemStack> drops = DROPS.remove(pos);
        if (state == null || !succeeded) return;
        // A mature crop counts as a harvest and can also count as mined below.
        if (mature(state)) {
            int n = produce(state, drops);
            if (n > 0) Actions.record(player, Objective.Type.HARVEST, n, o -> o.matchesBlock(state));
        }
        // Silk-touched blocks don't count as mined.
        if (silkTouch(player.level(), player.getMainHandItem())) return;
        // When no drops were recorded the block counts as one. An empty drop list counts as zero
        // and records nothing.
        int n = drops == null ? 1 : drops.stream().mapToInt(ItemStack::getCount).sum();
        if (n > 0) Actions.record(player, Objective.Type.MINE, n, o -> o.matchesBlock(state));
    }

    // The crop's produce in the drops: its own crop item for the vanilla
    // crops, otherwise everything that isn't seeds. No drops recorded counts as one.
    private static int produce(BlockState state, List<ItemStack> drops) {
        if (drops == null) return 1;
        Item crop = PRODUCE.get(state.getBlock());
        int n = 0;
        for (ItemStack stack : drops) {
            // For example, wheat dropping 1 wheat and 2 wheat_seeds counts 1. An unlisted crop
            // dropping 3 items and 1 "_seeds" item counts 3.
            boolean counts = crop != null ? stack.is(crop)
                    : !BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().endsWith("_seeds");
            if (counts) n += stack.getCount();
        }
        return n;
    }

    /**
     * Map.of takes at most ten pairs; past that it needs Map.ofEntries.
     */
    private static final Map<Block, Item> PRODUCE = Map.of(
            Blocks.WHEAT, Items.WHEAT, Blocks.CARROTS, Items.CARROT,
            Blocks.POTATOES, Items.POTATO, Blocks.BEETROOTS, Items.BEETROOT,
            Blocks.NETHER_WART, Items.NETHER_WART, Blocks.COCOA, Items.COCOA_BEANS,
            Blocks.TORCHFLOWER_CROP, Items.TORCHFLOWER);

    // -- Crops: right-click pick on a mature crop --
    // Right-click harvest drops without breaking the block, so remember the mature
    // crops around the click and check afterwards which of them were reset.

    private static final Map<ServerPlayer, Map<BlockPos, BlockState>> CLICKED = new HashMap<>();
    /**
     * With one block up and down, this scans 5 x 3 x 5 = 75 positions per use.
     */
    private static final int CLICK_RADIUS = 2;  // horizontal radius scanned around the clicked block

    public static void beforeUse(ServerPlayer player, BlockPos pos) {
        // Opens a drop-collecting window that used() closes.
        collecting++;
        Level level = player.level();
        Map<BlockPos, BlockState> crops = null;
        for (BlockPos at : BlockPos.betweenClosed(
                pos.offset(-CLICK_RADIUS, -1, -CLICK_RADIUS), pos.offset(CLICK_RADIUS, 1, CLICK_RADIUS))) {
            BlockState state = level.getBlockState(at);
            if (!mature(state)) continue;
            // Created lazily, so CLICKED stays empty when no mature crop is near and afterUse()
            // can take its fast path.
            if (crops == null) crops = CLICKED.computeIfAbsent(player, p -> new HashMap<>());
            // Keeps the first snapshot if the same crop is seen again before afterUse().
            crops.putIfAbsent(at.immutable(), state);
        }
    }

    public static void used() {
        collecting = Math.max(0, collecting - 1);
    }

    public static void afterUse(MinecraftServer server) {
        // Ends the pass. Every window, pending break and recorded drop is discarded here, so
        // nothing carries into the next pass.
        collecting = 0;   // resets any unbalanced windows
        BREAKING.clear();
        if (CLICKED.isEmpty()) {
            DROPS.clear();
            return;
        }
        for (var e : CLICKED.entrySet()) {
            ServerPlayer player = e.getKey();
            // Removed players are skipped, but their entries are still cleared below.
            if (player.isRemoved()) continue;
            for (var crop : e.getValue().entrySet()) {
                BlockState now = player.level().getBlockState(crop.getKey());
                // Only crops that are still there but no longer mature were picked.
                if (now.getBlock() != crop.getValue().getBlock() || mature(now)) continue;
                BlockState before = crop.getValue();
                // Drops are looked up at the crop's own position. None recorded counts as one.
                int n = produce(before, DROPS.get(crop.getKey()));
                if (n > 0) Actions.record(player, Objective.Type.HARVEST, n, o -> o.matchesBlock(before));
            }
        }
        CLICKED.clear();
        DROPS.clear();
    }

    private static boolean mature(BlockState state) {
        // Nether wart and cocoa aren't CropBlocks, so their last growth stage is checked by age.
        if (state.getBlock() instanceof CropBlock crop) return crop.isMaxAge(state);
        if (state.getBlock() instanceof NetherWartBlock) return state.getValue(NetherWartBlock.AGE) >= 3;
        if (state.getBlock() instanceof CocoaBlock) return state.getValue(CocoaBlock.AGE) >= 2;
        return false;
    }

    private static boolean silkTouch(Level level, ItemStack tool) {
        // Throws if the registry has no silk touch entry.
        Holder<Enchantment> silk = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH);
        return EnchantmentHelper.getItemEnchantmentLevel(silk, tool) > 0;
    }

    // -- Discovery --

    // Standing inside a village for the first time discovers it.
    private static void discover(MinecraftServer server, ServerPlayer player,
            ErrandsData.PlayerState state) {
        Optional<VillageRegistry.Village> village = VillageRegistry.get(server)
                .villageAt(player.level().dimension(), player.blockPosition());
        if (village.isEmpty()) return;
        String key = ErrandsData.villageKey(village.get().center);
        // Only the first visit shows the title, sets the day and grants fame.
        if (state.discovered.containsKey(key)) return;
        long day = ErrandGenerator.day(player.level());
        state.discovered.put(key, day);
        // Keeps an existing paidUntil day.
        state.paidUntil.putIfAbsent(key, day);
        ErrandsData.get(server).setDirty();
        // A title card plus a chat line.
        Hud.title(player, Lang.tr(player, "discover.title").withStyle(ChatFormatting.GOLD),
                Component.literal(ErrandText.villageName(player, village.get().center))
                        .withStyle(ChatFormatting.WHITE));
        player.sendSystemMessage(Lang.tr(player, "discover.chat",
                ErrandText.villageName(player, village.get().center)).withStyle(ChatFormatting.GRAY));
        Fame.add(player, 5);
        Milestones.check(player);
    }

    public static void tick(MinecraftServer server) {
        // At 20 ticks per second, 40 ticks is one check every 2 s.
        if (server.getTickCount() % VISIT_INTERVAL != 0) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ErrandsData.PlayerState state = ErrandService.state(player);
            discover(server, player, state);
            // Trust is updated on every check, whether or not a visit errand is active.
            if (Trust.enabled()) {
                VillageRegistry.get(server).villageAt(player.level().dimension(), player.blockPosition())
                        .ifPresent(v -> Trust.circle(server, state, v));
            }
            // Only pay the registry lookups while a visit errand is actually out.
            boolean wants = state.active.stream().anyMatch(a -> a.errand.objectives().stream()
                    .anyMatch(o -> o.type() == Objective.Type.VISIT_STRUCTURE
                            || o.type() == Objective.Type.VISIT_BIOME));
            if (!wants) continue;
            ServerLevel level = player.level();
            BlockPos pos = player.blockPosition();
            // Each check while inside adds 1 to a matching visit objective.
            Actions.record(player, Objective.Type.VISIT_STRUCTURE, 1, o -> inStructure(level, pos, o));
            Holder<Biome> biome = level.getBiome(pos);
            Actions.record(player, Objective.Type.VISIT_BIOME, 1,
                    o -> o.tag() ? biome.is(TagKey.create(Registries.BIOME, Identifier.parse(o.target())))
                                 : biome.is(Identifier.parse(o.target())));
        }
    }

    // Requires an actual structure piece at the position, not just the bounding box.
    private static boolean inStructure(ServerLevel level, BlockPos pos, Objective o) {
        // An empty target matches no structure.
        if (o.target().isEmpty()) return false;
        Identifier id = Identifier.parse(o.target());
        if (o.tag()) {
            return level.structureManager().getStructureWithPieceAt(pos,
                    TagKey.create(Registries.STRUCTURE, id)).isValid();
        }
        Optional<Holder.Reference<Structure>> structure = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE).get(ResourceKey.create(Registries.STRUCTURE, id));
        // An id missing from the structure registry never matches.
        if (structure.isEmpty()) return false;
        HolderSet<Structure> set = HolderSet.direct(structure.get());
        return level.structureManager().getStructureWithPieceAt(pos, set).isValid();
    }
}
