// The example host's Paper mode: what a Paper server does for the plug-in named in
// paper-plugin.yml (bootstrap, data-pack discovery, enable, the COMMANDS lifecycle event, disable),
// and the Bukkit events it fires for each console verb.
package example;

import com.destroystokyo.paper.event.server.ServerTickEndEvent;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.event.entity.EntityFertilizeEggEvent;
import io.papermc.paper.event.player.PlayerTradeEvent;
import io.papermc.paper.event.server.ServerResourcesReloadedEvent;
import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.craftbukkit.block.CraftBlockState;
import org.bukkit.craftbukkit.damage.CraftDamageSource;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.entity.CraftVillager;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.event.Event;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.LoggerFactory;

/**
 * Boot reads paper-plugin.yml, builds and runs the bootstrapper, collects the packs it offers
 * during data-pack discovery, and builds the server from them before the main plug-in class is
 * built, set up, enabled and sent the COMMANDS event with the server's dispatcher. Each Host hook
 * then becomes one Bukkit event fired through call on the single Server, with cancellable hooks
 * returning whether a listener refused. play adds verbs that set up a menu, block, entity or
 * offer, fire the matching event, and then give the result to the player through take; drain
 * announces merchant menus the plug-in opened. Boot must run before any other hook, since server
 * and plugin are set there.
 */
public class PaperHost extends Host {
    /**
     * The one Server whose plugin manager receives every call; the plug-in gets it in setUp.
     */
    private final Server bukkit = new Server();
    /**
     * Built in boot; onDisable runs on it at shutdown.
     */
    private JavaPlugin plugin;
    /**
     * Last MerchantMenu that got an InventoryOpenEvent; compared by identity, so each menu object
     * is announced at most once.
     */
    private AbstractContainerMenu announced;

    @Override
    protected void boot() {
        // Properties splits each "key: value" line at the colon, which covers the flat keys read
        // here; quotes stay in the value, so the version's single quotes are stripped by hand,
        // e.g. '1.2' becomes 1.2.
        Properties yml = new Properties();
        try (InputStream in = PaperHost.class.getResourceAsStream("/paper-plugin.yml")) {
            yml.load(in);
            // Kept in a local so the version supplier handed to setUp can capture it.
            String version = yml.getProperty("version").replace("'", "");
            // The bootstrapper offers the plug-in's data pack during discovery.
            PluginBootstrap bootstrap = (PluginBootstrap) Class.forName(yml.getProperty("bootstrapper"))
                    .getDeclaredConstructor().newInstance();
            // Handlers the bootstrapper registers live in this context's lifecycle manager, which
            // is fired right after bootstrap returns.
            BootstrapContext context = new BootstrapContext(new LifecycleEventManager(),
                    LoggerFactory.getLogger(yml.getProperty("name")));
            bootstrap.bootstrap(context);
            DatapackRegistrar registrar = new DatapackRegistrar();
            context.getLifecycleManager().fire(LifecycleEvents.DATAPACK_DISCOVERY, () -> registrar);
            List<Path> packs = new ArrayList<>();
            // Pack URIs can point inside a jar, which path turns into a usable Path by opening the
            // jar's file system.
            for (DatapackRegistrar.Pack pack : registrar.packs) packs.add(path(pack.uri()));
            // The server must exist before the COMMANDS event below, whose supplier reads its
            // dispatcher.
            server = new MinecraftServer(folder.resolve("world"), packs);

            plugin = (JavaPlugin) Class.forName(yml.getProperty("main")).getDeclaredConstructor().newInstance();
            // The data folder is plugins/<name> under the host folder.
            plugin.setUp(bukkit, folder.resolve("plugins").resolve(yml.getProperty("name")).toFile(), () -> version);
            plugin.onEnable();
            // Fired after onEnable, so COMMANDS handlers the plug-in registered while enabling
            // receive the dispatcher.
            plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS,
                    () -> new Commands(server.getCommands().getDispatcher()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Prints the version with the same quote stripping as the supplier.
        out.add("paper: " + yml.getProperty("name") + " " + yml.getProperty("version").replace("'", "") + " enabled");
    }

    static Path path(URI uri) throws IOException {
        // Path.of on a jar: URI needs that zip file system to be open; a second request for the
        // same jar throws FileSystemAlreadyExistsException, which is caught so repeated calls,
        // here and from NeoForgeHost, reuse the open one.
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // already open
            }
        }
        return Path.of(uri);
    }

    @Override
    protected void shutdown() {
        // Reverse of boot: the plug-in is disabled while the server still runs.
        plugin.onDisable();
        server.stopServer();
    }

    /**
     * Returns the event so callers can read its cancel flag or results after the listeners.
     */
    private <E extends Event> E call(E event) {
        bukkit.getPluginManager().callEvent(event);
        return event;
    }

    private static CraftPlayer bukkit(ServerPlayer player) {
        // A new wrapper is made on each call.
        return new CraftPlayer(player);
    }

    private static CraftEntity bukkit(Entity entity) {
        // Villagers get a CraftVillager wrapper, which the merchant inventory in drain also uses;
        // any other entity gets a plain CraftEntity.
        return entity instanceof Villager v ? new CraftVillager(v) : new CraftEntity(entity);
    }

    @Override
    protected void ticked() {
        call(new ServerTickEndEvent());
    }

    @Override
    protected void drain() {
        // A menu the mod opened (the trade button) is announced as Paper does.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Only a merchant menu other than the last announced one qualifies; it is marked
            // before the villager search, so a menu with no villager found is not retried.
            if (p.containerMenu instanceof MerchantMenu menu && menu != announced) {
                announced = menu;
                // The box grows 16 blocks each way; the villager must have this player as its
                // trading player.
                Villager villager = (Villager) p.level().getEntitiesOfClass(Villager.class, p.getBoundingBox().inflate(16),
                        v -> v.getTradingPlayer() == p).stream().findFirst().orElse(null);
                // The merchant inventory is a lambda that yields a CraftVillager around the found
                // villager.
                if (villager != null) open(p, menu, (MerchantInventory) () -> new CraftVillager(villager));
            }
        }
        super.drain();
    }

    private void open(ServerPlayer player, AbstractContainerMenu menu, org.bukkit.inventory.Inventory top) {
        // Set before firing, so listeners see this menu as the player's open one.
        player.containerMenu = menu;
        call(new InventoryOpenEvent(new CraftInventoryView(bukkit(player), top, menu)));
    }

    @Override
    protected void joined(ServerPlayer player) {
        call(new PlayerJoinEvent(bukkit(player)));
    }

    @Override
    protected void left(ServerPlayer player) {
        call(new PlayerQuitEvent(bukkit(player)));
    }

    @Override
    protected boolean useEntity(ServerPlayer player, Entity entity) {
        return call(new PlayerInteractEntityEvent(bukkit(player), bukkit(entity), EquipmentSlot.HAND)).isCancelled();
    }

    @Override
    protected boolean useBlock(ServerPlayer player, BlockHitResult hit) {
        // The face is always UP; the block use counts as refused only when a listener set
        // useInteractedBlock to DENY.
        return call(new PlayerInteractEvent(bukkit(player), Action.RIGHT_CLICK_BLOCK, new CraftBlock(hit.getBlockPos()),
                BlockFace.UP, EquipmentSlot.HAND)).useInteractedBlock() == Event.Result.DENY;
    }

    @Override
    protected void useItem(ServerPlayer player) {
        // A click in air carries no block and no face.
        call(new PlayerInteractEvent(bukkit(player), Action.RIGHT_CLICK_AIR, null, null, EquipmentSlot.HAND));
    }

    @Override
    protected void died(LivingEntity entity, DamageSource source) {
        call(new EntityDeathEvent(bukkit(entity), new CraftDamageSource(source)));
    }

    @Override
    protected void damaged(LivingEntity entity, DamageSource source, float amount) {
        call(new EntityDamageEvent(bukkit(entity), new CraftDamageSource(source), amount, amount));
    }

    @Override
    protected void converted(Mob from, Mob to, boolean cured) {
        // cured true maps to CURED, false to INFECTION.
        call(new EntityTransformEvent(bukkit(from), bukkit(to), cured
                ? EntityTransformEvent.TransformReason.CURED : EntityTransformEvent.TransformReason.INFECTION));
    }

    @Override
    protected void reloaded() {
        call(new ServerResourcesReloadedEvent());
    }

    @Override
    protected void play(String[] w) {
        // w[0] is the verb and the rest are its arguments; counts and levels go through
        // Integer.parseInt, so a non-number throws NumberFormatException.
        ServerLevel level = player.level();
        CraftPlayer me = bukkit(player);
        switch (w[0]) {
            case "craft", "smelt" -> {
                // The count defaults to 1; "craft minecraft:stick 4" gives n = 4 and four sticks.
                int n = w.length > 2 ? Integer.parseInt(w[2]) : 1;
                Item item = item(w[1]);
                // The menu is swapped in only while the statistic event fires, so listeners see a
                // crafting or furnace menu; it is reset before take.
                player.containerMenu = w[0].equals("craft") ? new CraftingMenu(1) : new AbstractFurnaceMenu(1) {};
                call(new PlayerStatisticIncrementEvent(me, Statistic.CRAFT_ITEM, 0, n,
                        Material.valueOf(BuiltInRegistries.ITEM.getKey(item).getPath().toUpperCase())));
                player.containerMenu = player.inventoryMenu;
                take(new ItemStack(item, n));
            }
            case "station" -> {
                ItemStack made = new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
                StonecutterMenu menu = new StonecutterMenu(1);
                open(player, menu, null);
                // The result slot gets a copy, so made is given unchanged by take.
                menu.slots.get(1).onQuickCraft(ItemStack.EMPTY, made.copy());
                player.containerMenu = player.inventoryMenu;
                take(made);
            }
            case "brew" -> {
                ItemStack potion = new ItemStack(Items.POTION);
                // w[1] is a potion id such as minecraft:swiftness, stored as the potion's
                // contents.
                potion.set(DataComponents.POTION_CONTENTS, new PotionContents(BuiltInRegistries.POTION.wrapAsHolder(
                        BuiltInRegistries.POTION.getValue(Identifier.parse(w[1])))));
                BrewingStandMenu menu = new BrewingStandMenu(1);
                open(player, menu, null);
                menu.slots.get(0).onTake(player, potion);
                player.containerMenu = player.inventoryMenu;
                take(potion);
            }
            case "break" -> {
                BlockPos pos = pos(w, 1);
                BlockState state = level.getBlockState(pos);
                Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                // A ripe crop drops its produce, anything else its own item.
                Item drop = state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state) && BuiltInRegistries.ITEM.containsKey(id)
                        ? BuiltInRegistries.ITEM.getValue(id) : state.getBlock().asItem();
                List<org.bukkit.entity.Item> items = new ArrayList<>();
                if (drop != Items.AIR) {
                    ItemEntity entity = EntityTypes.ITEM.create(level, EntitySpawnReason.COMMAND);
                    entity.setItem(new ItemStack(drop));
                    // Centred on the block in x and z.
                    entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                    items.add(new CraftItem(entity));
                }
                // The block is cleared before the event, while CraftBlockState keeps the state it
                // had.
                level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
                call(new BlockDropItemEvent(new CraftBlock(pos), new CraftBlockState(state), me, items));
                // The list handed to the event is read back afterwards, and each item still in it
                // is given as a copy.
                items.forEach(i -> take(((CraftItem) i).getHandle().getItem().copy()));
            }
            case "place" -> {
                BlockPos pos = pos(w, 1);
                ItemStack held = player.getMainHandItem();
                Identifier id = BuiltInRegistries.ITEM.getKey(held.getItem());
                // Only an item sharing its id with a block places one; otherwise the world is
                // untouched, but the event still fires and the stack still shrinks.
                if (BuiltInRegistries.BLOCK.containsKey(id))
                    level.setBlock(pos, BuiltInRegistries.BLOCK.getValue(id).defaultBlockState(), 3);
                // The Bukkit copy is taken before shrink, so the event sees the stack as held.
                call(new BlockPlaceEvent(new CraftBlock(pos), CraftItemStack.asBukkitCopy(held), me));
                held.shrink(1);
            }
            case "bonemeal" -> call(new BlockFertilizeEvent(new CraftBlock(pos(w, 1)), me));
            case "trade" -> {
                AbstractVillager villager = (AbstractVillager) entity(w[1]);
                Item want = item(w[2]);
                // The price defaults to one emerald.
                int price = w.length > 3 ? Integer.parseInt(w[3]) : 1;
                // A villager is given the offer it lacks; a wandering trader sells only what it has.
                MerchantOffer offer = villager.getOffers().stream().filter(o -> o.getResult().is(want)).findFirst().orElseGet(() -> {
                    if (!(villager instanceof Villager)) return null;
                    MerchantOffer made = new MerchantOffer(new ItemCost(Items.EMERALD, price), new ItemStack(want), 12, 5, 0.05f);
                    villager.getOffers().add(made);
                    return made;
                });
                // A wandering trader without a matching offer only prints a message; no event
                // fires.
                if (offer == null) {
                    out.add("#" + villager.getId() + " has no offer of " + w[2]);
                    return;
                }
                // The player becomes the trading player only when the villager has none.
                if (villager.getTradingPlayer() == null) villager.setTradingPlayer(player);
                call(new PlayerTradeEvent(me, bukkit(villager), new org.bukkit.inventory.MerchantRecipe(
                        CraftItemStack.asBukkitCopy(offer.getResult()))));
                // The trade is recorded on the villager after listeners have seen it, then the
                // result is given as a copy.
                villager.notifyTrade(offer);
                take(offer.getResult().copy());
            }
            case "close" -> {
                // announced is not cleared, so reopening the same menu object will not be
                // announced again.
                player.containerMenu = player.inventoryMenu;
                out.add("menu closed");
            }
            case "enchant" -> call(new EnchantItemEvent(me, CraftItemStack.asBukkitCopy(player.getMainHandItem()),
                    Integer.parseInt(w[1])));
            case "fish" -> {
                ItemEntity caught = EntityTypes.ITEM.create(level, EntitySpawnReason.COMMAND);
                caught.setItem(new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1));
                // The caught item entity is never added to the level; its stack is read after the
                // event and given.
                call(new PlayerFishEvent(me, new CraftItem(caught), PlayerFishEvent.State.CAUGHT_FISH));
                take(caught.getItem().copy());
            }
            case "shear" -> {
                call(new PlayerShearEntityEvent(me, bukkit(entity(w[1])), CraftItemStack.asBukkitCopy(new ItemStack(Items.SHEARS))));
                // Any sheared entity yields one white wool.
                take(new ItemStack(item("minecraft:white_wool")));
            }
            case "milk" -> {
                // The interact hook runs first and its result is not checked; a milk bucket is
                // then always given.
                useEntity(player, entity(w[1]));
                call(new PlayerBucketFillEvent(me, CraftItemStack.asBukkitCopy(new ItemStack(Items.MILK_BUCKET))));
                take(new ItemStack(Items.MILK_BUCKET));
            }
            case "fill" -> {
                ItemStack bucket = new ItemStack(item(w[1]));
                // A bucket that holds a creature picks the creature up; the others scoop a fluid.
                if (w.length > 2) call(new PlayerBucketEntityEvent(me, CraftItemStack.asBukkitCopy(bucket)));
                else call(new PlayerBucketFillEvent(me, CraftItemStack.asBukkitCopy(bucket)));
                take(bucket);
            }
            case "breed" -> {
                Entity mother = entity(w[1]);
                // The child is of the mother's type and spawns at her position.
                Entity child = mother.getType().create(level, EntitySpawnReason.COMMAND);
                child.setPos(mother.getX(), mother.getY(), mother.getZ());
                level.addFreshEntity(child);
                // Chickens fire the egg fertilising event with the mother alone; any other type
                // fires the breed event with the child.
                if (BuiltInRegistries.ENTITY_TYPE.getKey(mother.getType()).getPath().equals("chicken")) call(new EntityFertilizeEggEvent(bukkit(mother), me));
                else call(new EntityBreedEvent(bukkit(child), bukkit(mother), me));
            }
            case "tame" -> call(new EntityTameEvent(bukkit(entity(w[1])), me));
            case "summon" -> {
                Entity golem = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(w[1])).create(level, EntitySpawnReason.COMMAND);
                BlockPos pos = pos(w, 2);
                golem.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                level.addFreshEntity(golem);
                // The minecraft: prefix is stripped first, so minecraft:iron_golem gives
                // BUILD_IRONGOLEM, and any id not listed gives CUSTOM.
                call(new CreatureSpawnEvent(bukkit(golem), switch (w[1].replace("minecraft:", "")) {
                    case "iron_golem" -> CreatureSpawnEvent.SpawnReason.BUILD_IRONGOLEM;
                    case "snow_golem" -> CreatureSpawnEvent.SpawnReason.BUILD_SNOWMAN;
                    case "wither" -> CreatureSpawnEvent.SpawnReason.BUILD_WITHER;
                    default -> CreatureSpawnEvent.SpawnReason.CUSTOM;
                }));
            }
            default -> super.play(w);
        }
    }

    /** What a play verb made goes into the player's inventory. */
    private void take(ItemStack stack) {
        // Inventory.add takes what fits; when it returns false the remaining stack is dropped at
        // the player.
        if (!player.getInventory().add(stack)) player.drop(stack, false, null);
    }
}
