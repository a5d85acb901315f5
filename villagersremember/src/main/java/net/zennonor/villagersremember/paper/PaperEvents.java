/*
 * Bridges Paper's Bukkit events to the shared, platform-neutral code by unwrapping each Bukkit
 * object to its server-side handle and calling the shared hooks. The interaction handlers run at
 * normal priority and can cancel or deny the click, while the MONITOR handlers only observe
 * uncancelled outcomes and report them as objective progress through Actions.record, with a
 * predicate that decides which objectives count. State shared between handlers lasts about one
 * tick: usedOn links a right-clicked entity to a later milk-bucket fill, traded holds trades until
 * the villager's level settles, and TradePrices is advanced once per tick. tickEnd settles and
 * clears this state after each tick's events.
 */
package net.zennonor.villagersremember.paper;

import com.destroystokyo.paper.event.server.ServerTickEndEvent;

import io.papermc.paper.event.entity.EntityFertilizeEggEvent;
import io.papermc.paper.event.player.PlayerTradeEvent;
import io.papermc.paper.event.server.ServerResourcesReloadedEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.zennonor.villagersremember.ActionHooks;
import net.zennonor.villagersremember.Actions;
import net.zennonor.villagersremember.Interactions;
import net.zennonor.villagersremember.Maps;
import net.zennonor.villagersremember.Objective;
import net.zennonor.villagersremember.Prices;
import net.zennonor.villagersremember.Tracking;
import net.zennonor.villagersremember.Trust;
import net.zennonor.villagersremember.VillagersRemember;

import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.craftbukkit.block.CraftBlockState;
import org.bukkit.craftbukkit.damage.CraftDamageSource;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.entity.CraftVillager;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.craftbukkit.util.CraftMagicNumbers;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockFertilizeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerBucketEntityEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.event.player.PlayerStatisticIncrementEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.MerchantInventory;

/**
 * Bukkit event listeners feeding the shared platform-neutral classes: the tick, interaction
 * routing, and the hook calls for objectives, trust and tracking.
 */
final class PaperEvents implements Listener {

    /**
     * Passed on to the shared code with each tick and reload, and used to find the player who
     * started a cure.
     */
    private final MinecraftServer server;
    /**
     * Told when a player opens a villager's merchant menu, and advanced once per tick at tick end.
     */
    private final TradePrices prices = new TradePrices();
    /**
     * Keyed by player UUID: the last entity each player right-clicked this tick, so a later click
     * in the same tick replaces it. It is filled at MONITOR with ignoreCancelled, so clicks the
     * interaction routing cancelled never land here, and it is read by the milk-bucket handler.
     */
    private final Map<UUID, Entity> usedOn = new HashMap<>();
    /**
     * Every trade made in this tick, with the villager's level at the time of the trade. It is
     * read at tick end and then emptied, but for trades whose villager has a level-up due.
     */
    private final List<Traded> traded = new ArrayList<>();

    /**
     * levelBefore is the villager's level when the trade happened; later ticks compare the live
     * level against it.
     */
    private record Traded(ServerPlayer player, Villager villager, int levelBefore) {}

    PaperEvents(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Assumes every Bukkit player here is a CraftPlayer, which Paper's own player objects are.
     */
    private static ServerPlayer player(Player player) {
        return ((CraftPlayer) player).getHandle();
    }

    /**
     * Only OFF_HAND maps to the off hand; every other slot, including null, becomes the main hand.
     */
    private static InteractionHand hand(EquipmentSlot slot) {
        return slot == EquipmentSlot.OFF_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    private static BlockPos pos(Block block) {
        return new BlockPos(block.getX(), block.getY(), block.getZ());
    }

    // --- tick, server lifecycle, players ---

    @EventHandler
    public void tickEnd(ServerTickEndEvent event) {
        // The shared end-of-tick work runs first; the trade, milk and price state of this tick is
        // settled after it.
        VillagersRemember.endTick(server);
        // trust follows a villager level gained since the trade.
        for (Traded t : traded) {
            // Example: a trade made at level 2 whose villager now reports level 3 calls tradedUp.
            // The same entry is then removed just below, so each trade can credit a level-up once.
            if (t.villager.isAlive() && t.villager.getVillagerData().level() > t.levelBefore) {
                Trust.tradedUp(t.player, t.villager);
            }
        }
        // The game raises a level that trading earned 40 ticks after trading ends, so such a
        // trade is checked again on later ticks until its villager has levelled up or died.
        traded.removeIf(t -> {
            // An entry is kept only while a level-up is still pending: the villager is alive,
            // still at the traded level, below the top level, and its XP has reached the threshold
            // for that level. Example: at level 2 with XP under getMaxXpPerLevel(2), it is dropped
            // in the trade's own tick; at or above it, it stays until the level changes.
            int level = t.villager.getVillagerData().level();
            return !t.villager.isAlive() || level > t.levelBefore || !VillagerData.canLevelUp(level)
                    || t.villager.getVillagerXp() < VillagerData.getMaxXpPerLevel(level);
        });
        usedOn.clear(); // milk must follow the interaction that started it, same tick
        // Advances the per-tick state of the price handling.
        prices.tick();
    }

    @EventHandler
    public void reloaded(ServerResourcesReloadedEvent event) {
        // The shared code reloads its data against the server whenever Paper reports reloaded
        // server resources.
        VillagersRemember.dataReloaded(server);
    }

    @EventHandler
    public void joined(PlayerJoinEvent event) {
        VillagersRemember.playerJoined(player(event.getPlayer()));
    }

    @EventHandler
    public void left(PlayerQuitEvent event) {
        VillagersRemember.playerLeft(player(event.getPlayer()));
    }

    // --- interactions ---

    @EventHandler(ignoreCancelled = true)
    public void useEntity(PlayerInteractEntityEvent event) {
        // Runs at normal priority, so it can still cancel the click before the game acts on it.
        ServerPlayer player = player(event.getPlayer());
        Entity target = ((CraftEntity) event.getRightClicked()).getHandle();
        // For villagers the price hook runs before the interaction routing, so it sees the click
        // first.
        if (target instanceof Villager villager) Prices.beforeVanilla(villager, player);
        InteractionResult result = Interactions.onUseEntity(player, player.level(),
                hand(event.getHand()), target, null);
        // Any result other than PASS cancels the event, which stops the game's own entity
        // interaction and makes usedEntity skip the click.
        if (result != InteractionResult.PASS) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void usedEntity(PlayerInteractEntityEvent event) {
        // Records only clicks still uncancelled after every other listener, for the milk handler
        // to look up later in this tick.
        usedOn.put(event.getPlayer().getUniqueId(), ((CraftEntity) event.getRightClicked()).getHandle());
    }

    @EventHandler
    public void use(PlayerInteractEvent event) {
        // Clicks with no hand are skipped; passing null on would reach hand(), which would treat
        // it as a main-hand click.
        if (event.getHand() == null) return;
        ServerPlayer player = player(event.getPlayer());
        InteractionHand hand = hand(event.getHand());
        Block block = event.getClickedBlock();

        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && block != null) {
            BlockPos pos = pos(block);
            // Called for every right-clicked block, before the block use can be denied below.
            ActionHooks.beforeUse(player, pos);
            // A denied block use ends here.
            if (event.useInteractedBlock() == Event.Result.DENY) return;
            // The hit is placed at the block's centre rather than the exact click point, with the
            // clicked face converted to the game's direction.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos),
                    CraftBlock.blockFaceToNotch(event.getBlockFace()), pos, false);
            if (Interactions.onUseBlock(player, player.level(), hand, hit)
                    != InteractionResult.PASS) {
                deny(event); // a handled interaction must not also act as its block
                return;
            }
            // Without sneaking, a block that handles an empty-hand click keeps the click.
            if (!player.isShiftKeyDown() && usable(player.level().getBlockState(pos).getBlock().getClass()))
                return;
        } else if (event.getAction() != Action.RIGHT_CLICK_AIR) {
            // Left clicks and physical actions never reach the map handling.
            return;
        }
        // Map use is an item use, so it is skipped when another listener has denied the item.
        if (event.useItemInHand() == Event.Result.DENY) return;
        // Reached for air clicks, and for block clicks whose block does not keep an empty-hand
        // click or where the player sneaks.
        if (Maps.use(player, hand) != InteractionResult.PASS) deny(event);
    }

    /** Whether the block class, or one of its superclasses below {@link BlockBehaviour}, declares
     *  {@code useWithoutItem}. Results are cached per class. */
    private static boolean usable(Class<?> block) {
        // The class chain is walked upward and stops before BlockBehaviour, so only block classes
        // below it that override useWithoutItem count. Methods match by name alone, whatever their
        // parameters. Example: a block class with no such method whose direct superclass declares
        // one gives true.
        return USABLE.computeIfAbsent(block, c -> {
            for (Class<?> k = c; k != null && k != BlockBehaviour.class; k = k.getSuperclass())
                for (Method m : k.getDeclaredMethods())
                    if (m.getName().equals("useWithoutItem")) return true;
            return false;
        });
    }

    /**
     * One cache shared by all listeners, holding one entry for each block class seen.
     */
    private static final Map<Class<?>, Boolean> USABLE = new HashMap<>();

    // Denies both the block use and the item use.
    private static void deny(PlayerInteractEvent event) {
        event.setUseInteractedBlock(Event.Result.DENY);
        event.setUseItemInHand(Event.Result.DENY);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void broken(BlockDropItemEvent event) {
        // Runs at MONITOR on the drops event, which Bukkit raises for a block broken by a player,
        // after the drop list is final.
        ServerPlayer player = player(event.getPlayer());
        BlockPos pos = pos(event.getBlock());
        // The broken block's state goes first, since the drops alone don't carry it.
        ActionHooks.breaking(((CraftBlockState) event.getBlockState()).getHandle());
        // Each drop is reported at the broken block's position, not at the item entity's own spot.
        for (Item item : event.getItems())
            ActionHooks.dropped(player.level(), pos, ((CraftItem) item).getHandle().getItem());
        ActionHooks.broken(player, pos, true);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void dropped(ItemSpawnEvent event) {
        // Every item entity that spawns is reported at its own block position.
        var item = ((CraftItem) event.getEntity()).getHandle();
        ActionHooks.dropped(item.level(), item.blockPosition(), item.getItem());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void crafted(PlayerStatisticIncrementEvent event) {
        // Only item-crafting statistics with a known material are counted.
        if (event.getStatistic() != Statistic.CRAFT_ITEM || event.getMaterial() == null) return;
        // The statistic's rise is the number crafted; example: from 10 to 14 gives 4.
        int amount = event.getNewValue() - event.getPreviousValue();
        // A one-item stack of the material is enough for matching, since the count is passed on as
        // amount.
        var stack = new ItemStack(CraftMagicNumbers.getItem(event.getMaterial()));
        ActionHooks.crafted(player(event.getPlayer()), stack, amount);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void enchanted(EnchantItemEvent event) {
        // Books come in unconverted; they are matched as enchanted books.
        var item = CraftItemStack.asNMSCopy(event.getItem());
        if (item.is(Items.BOOK)) item = item.transmuteCopy(Items.ENCHANTED_BOOK);
        // item is reassigned above, so the lambda captures this final copy instead.
        var enchanted = item;
        int level = event.getExpLevelCost();
        // Counts one enchantment for each objective whose minimum level is at most the XP level
        // cost and that either has no target or matches the item. Example: a cost of 30 meets an
        // objective with minLevel 20.
        Actions.record(player(event.getEnchanter()), Objective.Type.ENCHANT, 1,
                o -> level >= o.minLevel() && (o.target().isEmpty() || o.matchesItem(enchanted)));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void opened(InventoryOpenEvent event) {
        // Only players opening menus are handled; other viewers are skipped.
        if (!(event.getPlayer() instanceof CraftPlayer bukkit)) return;
        AbstractContainerMenu menu = ((CraftInventoryView) event.getView()).getHandle();
        if (menu instanceof BrewingStandMenu) {
            // Slots 0 to 2 of a brewing stand menu hold the potion bottles; each is swapped for a
            // wrapper that records brews, and the instanceof check keeps a slot from being wrapped
            // twice.
            for (int i = 0; i < 3; i++) {
                var slot = menu.slots.get(i);
                if (!(slot instanceof PotionTake)) menu.slots.set(i, new PotionTake(slot));
            }
        } else if (menu instanceof StonecutterMenu) {
            // Slot 1 of the stonecutter menu is its result slot, wrapped with the opening player
            // so takes are credited to them.
            var slot = menu.slots.get(1);
            if (!(slot instanceof StonecutterTake)) menu.slots.set(1, new StonecutterTake(slot, bukkit.getHandle()));
        } else if (menu instanceof MerchantMenu merchant
                && event.getInventory() instanceof MerchantInventory inventory
                && inventory.getMerchant() instanceof CraftVillager villager) {
            // The merchant screen is passed on only when the trader is a villager.
            prices.opened(bukkit.getHandle(), merchant, villager.getHandle());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void placed(BlockPlaceEvent event) {
        var item = CraftItemStack.asNMSCopy(event.getItemInHand());
        // Any placed block whose item matches the objective counts as planting, not only crops.
        Actions.record(player(event.getPlayer()), Objective.Type.PLANT, 1, o -> o.matchesItem(item));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void fertilized(BlockFertilizeEvent event) {
        if (event.getPlayer() == null) return; // dispenser bonemeal isn't a player action
        // Each player bone-meal use counts for every BONEMEAL objective, whatever the block.
        Actions.record(player(event.getPlayer()), Objective.Type.BONEMEAL, 1, o -> true);
    }

    // --- entities ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void bred(EntityBreedEvent event) {
        if (!(event.getBreeder() instanceof CraftPlayer breeder)) return; // not bred by a player
        // The mother's entity type decides which BREED objectives match.
        var type = ((CraftEntity) event.getMother()).getHandle().getType();
        Actions.record(breeder.getHandle(), Objective.Type.BREED, 1, o -> o.matchesEntity(type));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void fertilizedEgg(EntityFertilizeEggEvent event) {
        // An egg fertilized without a breeding player counts for no one.
        if (event.getBreeder() == null) return;
        var type = ((CraftEntity) event.getMother()).getHandle().getType();
        Actions.record(player(event.getBreeder()), Objective.Type.BREED, 1, o -> o.matchesEntity(type));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void tamed(EntityTameEvent event) {
        // Tamings whose owner is not a player are skipped.
        if (!(event.getOwner() instanceof CraftPlayer owner)) return;
        var type = ((CraftEntity) event.getEntity()).getHandle().getType();
        Actions.record(owner.getHandle(), Objective.Type.TAME, 1, o -> o.matchesEntity(type));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void sheared(PlayerShearEntityEvent event) {
        // Shears only.
        if (!CraftItemStack.asNMSCopy(event.getItem()).is(Items.SHEARS)) return;
        var type = ((CraftEntity) event.getEntity()).getHandle().getType();
        Actions.record(player(event.getPlayer()), Objective.Type.SHEAR, 1, o -> o.matchesEntity(type));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void filled(PlayerBucketFillEvent event) {
        // Milk is credited to MILK objectives by animal type; every other fill goes to FILL_BUCKET
        // by the filled bucket.
        ServerPlayer player = player(event.getPlayer());
        var bucket = CraftItemStack.asNMSCopy(event.getItemStack());
        // A milk bucket credits the animal the player used this tick.
        if (bucket.is(Items.MILK_BUCKET)) {
            // Null when the player made no uncancelled entity click this tick; the milking is then
            // not credited at all.
            Entity animal = usedOn.get(player.getUUID());
            if (animal != null)
                Actions.record(player, Objective.Type.MILK, 1, o -> o.matchesEntity(animal.getType()));
            return;
        }
        Actions.record(player, Objective.Type.FILL_BUCKET, 1, o -> o.matchesItem(bucket));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void bucketed(PlayerBucketEntityEvent event) {
        // Catching a mob in a bucket counts as FILL_BUCKET too, matched against the resulting mob
        // bucket.
        var bucket = CraftItemStack.asNMSCopy(event.getEntityBucket());
        Actions.record(player(event.getPlayer()), Objective.Type.FILL_BUCKET, 1, o -> o.matchesItem(bucket));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void fished(PlayerFishEvent event) {
        // Only a caught fish item counts; other fishing states and hooked entities are ignored.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH
                || !(event.getCaught() instanceof CraftItem item)) return;
        var stack = item.getHandle().getItem();
        // Progress equals the caught stack's size, not one per cast.
        Actions.record(player(event.getPlayer()), Objective.Type.CATCH, stack.getCount(),
                o -> o.matchesItem(stack));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void summoned(CreatureSpawnEvent event) {
        // Each building spawn reason gets a credit radius in blocks: golems and snow golems 5, the
        // wither 50; any other reason credits no one.
        double range = switch (event.getSpawnReason()) {
            case BUILD_IRONGOLEM, BUILD_SNOWMAN, BUILD_COPPERGOLEM -> 5.0;
            case BUILD_WITHER -> 50.0;
            default -> 0.0;
        };
        if (range == 0) return;
        Entity summoned = ((CraftEntity) event.getEntity()).getHandle();
        // Every player inside the new entity's bounding box grown by the radius gets credit, so
        // several players can be credited for one summon.
        for (ServerPlayer player : summoned.level().getEntitiesOfClass(ServerPlayer.class,
                summoned.getBoundingBox().inflate(range))) {
            Actions.record(player, Objective.Type.SUMMON, 1, o -> o.matchesEntity(summoned.getType()));
        }
    }

    // --- trading ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void traded(PlayerTradeEvent event) {
        ServerPlayer player = player(event.getPlayer());
        // The trade's result item is what TRADE objectives match against.
        var bought = CraftItemStack.asNMSCopy(event.getTrade().getResult());
        Actions.record(player, Objective.Type.TRADE, 1, o -> o.matchesItem(bought));
        // The villager's level is compared again at the end of the tick.
        if (((CraftEntity) event.getVillager()).getHandle() instanceof Villager villager)
            traded.add(new Traded(player, villager, villager.getVillagerData().level()));
    }

    // --- transformations ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void transformed(EntityTransformEvent event) {
        Entity previous = ((CraftEntity) event.getEntity()).getHandle();
        Entity converted = ((CraftEntity) event.getTransformedEntity()).getHandle();
        // Conversion tracking needs both sides to be mobs.
        if (previous instanceof Mob from && converted instanceof Mob to)
            Tracking.onConversion(from, to);

        // Curing credits the player who started the conversion, if online.
        if (event.getTransformReason() == EntityTransformEvent.TransformReason.CURED
                && previous instanceof ZombieVillager zombie && zombie.conversionStarter != null) {
            // The starter is kept as a UUID; if that player is offline the lookup is null and no
            // cure is credited.
            ServerPlayer player = server.getPlayerList().getPlayer(zombie.conversionStarter);
            if (player != null)
                Actions.record(player, Objective.Type.CURE, 1, o -> true);
        }
    }

    // --- deaths and damage ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void died(EntityDeathEvent event) {
        // Deaths of non-living entities are skipped.
        if (!(((CraftEntity) event.getEntity()).getHandle() instanceof LivingEntity dead)) return;
        Tracking.onDeath(dead,
                ((CraftDamageSource) event.getDamageSource()).getHandle());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void damaged(EntityDamageEvent event) {
        if (!(((CraftEntity) event.getEntity()).getHandle() instanceof LivingEntity hurt)) return;
        // The final damage, after reductions, decides fatality; the raw damage is passed along
        // too. Example: raw 20, final 12 against 10 health returns here for the death handler;
        // against 15 health it is reported as damage.
        float taken = (float) event.getFinalDamage();
        if (taken >= hurt.getHealth()) return; // fatal; onDeath's job
        Tracking.onDamage(hurt,
                ((CraftDamageSource) event.getDamageSource()).getHandle(),
                (float) event.getDamage(), taken, false);
    }
}
