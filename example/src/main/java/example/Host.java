// The example host: it does the loader's and the game's part on the stand-ins in stubs/, so that the
// mod's jobs run from a console. One mode per loader (paper, neoforge, fabric); the input verbs are
// the README's. Not part of the mod.
package example;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneOrigin;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.blay09.mods.waystones.core.WaystoneSyncManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundClearDialogPacket;
import net.minecraft.network.protocol.common.ClientboundShowDialogPacket;
import net.minecraft.network.protocol.game.*;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dialog.ActionButton;
import net.minecraft.server.dialog.Dialog;
import net.minecraft.server.dialog.Input;
import net.minecraft.server.dialog.MultiActionDialog;
import net.minecraft.server.dialog.action.CommandTemplate;
import net.minecraft.server.dialog.action.StaticAction;
import net.minecraft.server.dialog.body.DialogBody;
import net.minecraft.server.dialog.body.ItemBody;
import net.minecraft.server.dialog.body.PlainMessage;
import net.minecraft.server.dialog.input.TextInput;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.zennonor.villagersremember.ErrandsConfig;

import releases.ReleaseListingServer;

/**
 * Runs one mod loader's server from console lines. start picks the subclass from the mode, points
 * the update check at a local release listing when it may, boots, waits for the check to answer
 * and drains. Each line goes first to the game client if there is one, then to a player or console
 * command, or to the verbs, which change the world directly and call the abstract hooks that a
 * subclass forwards to its loader's events. After each line, drain prints what the server queued
 * for every player (chat, titles, sounds, dialogs, books, trades, entity data and a sidebar
 * rebuilt from score packets) and clears those queues. Output collects in out, which run and stop
 * clear first and return as an immutable copy.
 */
public abstract class Host {
    /**
     * Set by the subclass in boot; verbs, commands and drain all read it, so boot must create it
     * before start drains.
     */
    protected MinecraftServer server;
    /**
     * Set by start before boot; holds releases.json, and the subclass puts the world and config
     * under it.
     */
    protected Path folder;
    /** The player that commands and play verbs act as. */
    protected ServerPlayer player;
    /** The game client of a client mode; null on a server. */
    protected ClientHost client;
    /**
     * Lines for the current call only; run and stop clear it first and return List.copyOf, so a
     * returned list does not change with the next line.
     */
    protected final List<String> out = new ArrayList<>();
    /**
     * Made only when this start owns the update URL; closed in stop.
     */
    private ReleaseListingServer listing;
    /** Other mods installed beside this one ("fabric+waystones"); the loader reports them as loaded. */
    protected List<String> mods = List.of();
    /** The listing address a host set, which a later start in the same JVM replaces. */
    private static String ownListing;
    /**
     * The item from the last slot update, kept across drains; an open-book packet prints this
     * stack as the book.
     */
    private ItemStack shownSlot = ItemStack.EMPTY;
    /**
     * Per-player sidebar rows, keyed by the "[name] " prefix and then by score owner ("" for the
     * title); each value is {score, text}. They persist across drains because score packets only
     * carry changes.
     */
    private final Map<String, Map<String, Object[]>> sidebars = new LinkedHashMap<>();
    /**
     * The command storage id that the waystone and waystones verbs read and write.
     */
    private static final Identifier WAYSTONES = Identifier.fromNamespaceAndPath("pk", "waystones");

    public static void main(String[] args) throws Exception {
        // Fewer than two arguments prints the usage line and exits with status 2.
        if (args.length < 2) {
            System.err.println("usage: java -jar example.jar <paper|neoforge|neoforge-client|fabric|fabric-client> <server folder>");
            System.exit(2);
        }
        Host host = start(args[0], Path.of(args[1]));
        host.out.forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // One batch of output per console line, until the input ends.
        for (String line; (line = in.readLine()) != null; ) host.run(line).forEach(System.out::println);
        // End of input stops the server and prints stop's lines.
        host.stop().forEach(System.out::println);
    }

    /** Starts the server in the folder (its world in world/) with the mod on the given loader. */
    public static Host start(String loader, Path folder) {
        // Extra mods follow plus signs: "fabric+waystones" gives loader fabric and mods
        // [waystones], while "paper" alone gives an empty mod list.
        List<String> mods = List.of(loader.split("\\+"));
        loader = mods.getFirst();
        // The two client modes differ from their server modes only in the flag or side passed to
        // the constructor.
        Host host = switch (loader) {
            case "paper" -> new PaperHost();
            case "fabric" -> new FabricHost(false);
            case "fabric-client" -> new FabricHost(true);
            case "neoforge" -> new NeoForgeHost(net.neoforged.api.distmarker.Dist.DEDICATED_SERVER);
            case "neoforge-client" -> new NeoForgeHost(net.neoforged.api.distmarker.Dist.CLIENT);
            default -> throw new IllegalArgumentException("unknown loader " + loader);
        };
        host.folder = folder;
        // Set before boot, which registers these mods with the loader.
        host.mods = mods.subList(1, mods.size());
        // The update check reads a release listing on this machine, never the public one: the releases
        // listed in <folder>/releases.json, e.g. {"paper": ["1.1.0"]}, or none without that file.
        String url = System.getProperty("villagersremember.updateUrl");
        // A listing is made when no URL is set, or when the set URL is the one an earlier start in
        // this JVM made. A URL set from outside is left alone, no listing is made, and the wait
        // below is skipped.
        if (url == null || url.equals(ownListing)) {
            Path releases = folder.resolve("releases.json");
            try {
                // Without releases.json the listing serves an empty map.
                host.listing = new ReleaseListingServer(Files.exists(releases) ? new Gson().fromJson(Files.readString(releases),
                        new TypeToken<Map<String, List<String>>>() {}.getType()) : Map.of());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            ownListing = host.listing.url();
            // Set before boot, so anything in the mod that reads the property during boot gets
            // this listing's URL.
            System.setProperty("villagersremember.updateUrl", ownListing);
        }
        host.boot();
        // The check runs in the background from the start; it answers before the console is read.
        if (host.listing != null && ErrandsConfig.INSTANCE.updateCheck) {
            try {
                // Waits up to 500 × 20 ms = 10 s for the first request, then 300 ms more. If no
                // request comes, start goes on after the 10 s.
                for (int i = 0; i < 500 && host.listing.served() == 0; i++) Thread.sleep(20);
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and start goes on without waiting further.
                Thread.currentThread().interrupt();
            }
        }
        // Prints what boot and the update check sent, so it shows before the first console line.
        host.drain();
        return host;
    }

    // --- the loader's part ---

    protected abstract void boot();

    /**
     * Called by stop before the release listing is closed.
     */
    protected abstract void shutdown();

    /**
     * Called once after each server tick that the tick verb runs.
     */
    protected abstract void ticked();

    /**
     * Called after the player is placed in the player list and made the current player.
     */
    protected abstract void joined(ServerPlayer player);

    /**
     * Called before the player is removed, so the hook still finds them listed.
     */
    protected abstract void left(ServerPlayer player);

    /** A right-click on an entity; true when the mod took it (vanilla then does nothing). */
    protected abstract boolean useEntity(ServerPlayer player, Entity entity);

    /**
     * True when the mod took the block click, as for useEntity; the hit is on the block's top
     * face, at its centre.
     */
    protected abstract boolean useBlock(ServerPlayer player, BlockHitResult hit);

    /**
     * A main-hand right-click with nothing targeted; there is no result, because there is no
     * fallback to skip.
     */
    protected abstract void useItem(ServerPlayer player);

    /**
     * Called after the fatal damage has been applied.
     */
    protected abstract void died(LivingEntity entity, DamageSource source);

    /**
     * Called only for a hit that leaves the target alive, and before that damage is applied.
     */
    protected abstract void damaged(LivingEntity entity, DamageSource source, float amount);

    /**
     * Called after the new mob is in the level and the old one discarded; cured is true when a
     * zombie villager became a villager.
     */
    protected abstract void converted(Mob from, Mob to, boolean cured);

    /**
     * Called after the server has reloaded its resources.
     */
    protected abstract void reloaded();

    /** The play verbs that only Paper's events report (the mod loaders leave them to mixins). */
    private static final Set<String> PLAY = Set.of("craft", "smelt", "station", "brew", "break", "place", "bonemeal", "trade",
            "close", "enchant", "fish", "shear", "milk", "fill", "breed", "tame", "summon");

    /**
     * Every unknown verb ends here; the message depends only on whether the verb is in PLAY.
     */
    protected void play(String[] w) {
        out.add(PLAY.contains(w[0]) ? "not on this loader: " + w[0] + " is reported by a mixin, which is not applied here"
                : "unknown verb " + w[0]);
    }

    // --- the console ---

    public List<String> run(String line) {
        out.clear();
        // A blank line splits to [""], which the next check returns on before anything reads w.
        String[] w = line.trim().split("\\s+");
        try {
            // Blank lines and lines starting with # return nothing, and no drain runs for them.
            if (line.isBlank() || line.startsWith("#")) return List.of();
            // The client sees the line first, so its verbs and the client commands it knows take
            // precedence; the empty branch means the client handled the line.
            if (client != null && client.run(line, w)) {
                // a line for the game client
            } else if (line.startsWith("/")) command(player.createCommandSourceStack(), line);
            else if (w[0].equals("console")) command(server.createCommandSourceStack(), line.trim().substring(7).trim());
            else verb(w);
            // Runs after every handled line that did not throw, so queued payloads are delivered
            // and a change of screen is printed before drain.
            if (client != null) client.frame();
        } catch (RuntimeException e) {
            // Any runtime failure, from a bad number to an unknown id or a missing player, becomes
            // one error line, and the drain below still runs.
            out.add("error: " + e);
        }
        drain();
        return List.copyOf(out);
    }

    public List<String> stop() {
        out.clear();
        shutdown();
        if (listing != null) listing.close();
        out.add("stopped");
        return List.copyOf(out);
    }

    private void command(CommandSourceStack source, String command) {
        // Player lines keep their slash; console lines lose the word console: "console say hi"
        // becomes "say hi" once the seven letters are cut and the rest trimmed.
        int result = server.getCommands().performPrefixedCommand(source, command);
        // The messages the command sent back to this source.
        source.messages.forEach(m -> out.add("console: " + m.getString()));
        // The numeric result is printed only for sources without a player, which means console
        // commands.
        if (source.getPlayer() == null) out.add("result: " + result);
    }

    private void verb(String[] w) {
        // Verbs act in the current player's level, or in the overworld while no one is current.
        ServerLevel level = player != null ? player.level() : server.overworld();
        switch (w[0]) {
            case "join" -> {
                String name = w[1];
                // The UUID is derived from "OfflinePlayer:" + name, so the same name gets the same
                // UUID in every run.
                ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(
                        UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
                // "join NAME admin" also gives op level 4.
                if (w.length > 2 && w[2].equals("admin")) server.getPlayerList().setOpLevel(p.getUUID(), 4);
                // The spawn point is the centre of block 0, 64, 0.
                p.setPos(0.5, 64, 0.5);
                server.getPlayerList().placeNewPlayer(p);
                // The newcomer becomes current before the join hook runs.
                player = p;
                joined(p);
                out.add(name + " joined");
            }
            case "leave" -> {
                left(player);
                server.getPlayerList().remove(player);
                out.add(player.getScoreboardName() + " left");
                // The first remaining player becomes current, or null when none is left; verbs
                // that need a player then fail until someone joins.
                player = server.getPlayerList().getPlayers().stream().findFirst().orElse(null);
            }
            case "player" -> player = server.getPlayerList().getPlayerByName(w[1]);
            case "tick" -> {
                // "tick N" runs N ticks, each followed by the tick hook; "tick" alone runs one,
                // and 0 or a negative count runs none.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    server.tickServer();
                    ticked();
                }
            }
            // Centres the player on the block column: "move 3 64 -2" puts them at 3.5, 64, -1.5.
            case "move" -> player.setPos(d(w[1]) + 0.5, d(w[2]), d(w[3]) + 0.5);
            case "give" -> {
                // In stacks of at most the item's stack size, as /give does.
                for (int n = w.length > 2 ? Integer.parseInt(w[2]) : 1; n > 0; ) {
                    ItemStack stack = new ItemStack(item(w[1]));
                    // E.g. give 100 of an item that stacks to 64 makes a stack of 64 and then one
                    // of 36; a count of 0 or less gives nothing.
                    stack.setCount(Math.min(n, stack.getMaxStackSize()));
                    n -= stack.getCount();
                    // Only the first stack can go into an empty main hand; later ones go into the
                    // inventory, and a stack that does not fit prints "no room" and is not given.
                    if (player.getMainHandItem().isEmpty()) player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, stack);
                    else if (!player.getInventory().add(stack)) out.add("no room");
                }
            }
            case "villager" -> {
                // "villager PROFESSION LEVEL X Y Z [BX BY BZ]": the position starts at word 3, and
                // the profession id is in the minecraft namespace.
                Villager v = spawn(EntityTypes.VILLAGER, level, w, 3);
                v.setVillagerData(new VillagerData(BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS),
                        BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(ResourceKey.create(Registries.VILLAGER_PROFESSION,
                                Identifier.withDefaultNamespace(w[1]))), Integer.parseInt(w[2])));
                // A villager with a job comes with a trade, as in the game.
                if (!w[1].equals("none") && !w[1].equals("nitwit")) v.getOffers().add(new net.minecraft.world.item.trading.MerchantOffer(
                        new net.minecraft.world.item.trading.ItemCost(net.minecraft.world.item.Items.EMERALD, 1),
                        new ItemStack(net.minecraft.world.item.Items.BREAD, 6), 16, 2, 0.05f));
                // A meeting point needs all three bell coordinates, nine words in all. A bell is
                // placed only on air, and a block already there is still used as the meeting
                // point.
                if (w.length > 8) {
                    BlockPos bell = pos(w, 6);
                    if (level.getBlockState(bell).is(Blocks.AIR)) level.setBlock(bell, Blocks.BELL.defaultBlockState(), 3);
                    v.getBrain().setMemory(MemoryModuleType.MEETING_POINT, GlobalPos.of(level.dimension(), bell));
                }
            }
            // "spawn TYPE X Y Z"; the type id is parsed as an Identifier.
            case "spawn" -> spawn(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(w[1])), level, w, 2);
            case "block" -> {
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(w[1]));
                // "block ID X Y Z [AGE]": the age is used only for crop blocks; any other block,
                // or a crop given without an age, gets its default state.
                BlockState state = w.length > 5 && block instanceof CropBlock crop ? crop.getStateForAge(Integer.parseInt(w[5]))
                        : block.defaultBlockState();
                level.setBlock(pos(w, 2), state, 3);
            }
            // "biome ID X Y Z R" covers the cube built by box.
            case "biome" -> level.setBiome(box(w, 2), ResourceKey.create(Registries.BIOME, Identifier.parse(w[1])));
            // "structure ID X Y Z R" places the structure in the same kind of cube.
            case "structure" -> level.structureManager().place(level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                    .getOrThrow(ResourceKey.create(Registries.STRUCTURE, Identifier.parse(w[1]))), box(w, 2));
            case "click" -> {
                Entity e = entity(w[1]);
                if (useEntity(player, e)) out.add("handled");
                else {
                    out.add("passed to vanilla");
                    // Of the entities the mod passes on, only a wandering trader gets vanilla's
                    // interaction here.
                    if (e instanceof WanderingTrader trader) trader.mobInteract(player);
                }
            }
            case "clickblock" -> {
                BlockPos pos = pos(w, 1);
                out.add(useBlock(player, new BlockHitResult(Vec3.atCenterOf(pos), net.minecraft.core.Direction.UP, pos, false))
                        ? "handled" : "passed to vanilla");
            }
            case "use" -> useItem(player);
            case "waystone" -> {
                BlockPos pos = pos(w, 1);
                // With the Waystones mod in the mode, its API creates the waystone, and the
                // storage below is not touched.
                if (mods.contains("waystones")) {
                    // The Waystones mod generates one as in a village.
                    out.add("waystone " + WaystonesAPI.generateWaystone(server, level.dimension(), pos, WaystoneOrigin.VILLAGE)
                            .getName().getString() + " at " + pos.toShortString());
                    return;
                }
                // The pk_waystones data pack keeps its waystones in storage pk:waystones.
                CompoundTag root = server.getCommandStorage().get(WAYSTONES), database = root.getCompoundOrEmpty("database");
                ListTag stones = database.getListOrEmpty("waystones");
                CompoundTag stone = new CompoundTag(), name = new CompoundTag(), location = new CompoundTag();
                // Ids count up from 1: with two waystones stored, the next one gets id 3.
                stone.putInt("id", stones.size() + 1);
                name.putString("text", "Waystone");
                stone.put("name", name);
                location.putString("dimension", level.dimension().identifier().toString());
                location.putInt("x", pos.getX());
                location.putInt("y", pos.getY());
                location.putInt("z", pos.getZ());
                stone.put("location", location);
                stones.add(stone);
                database.put("waystones", stones);
                root.put("database", database);
                server.getCommandStorage().set(WAYSTONES, root);
                out.add("waystone " + stones.size() + " at " + pos.toShortString());
            }
            // Reads the storage only; a missing id prints as 0 and a missing name as "?".
            case "waystones" -> server.getCommandStorage().get(WAYSTONES).getCompoundOrEmpty("database").getListOrEmpty("waystones")
                    .compoundStream().forEach(s -> out.add("waystone " + s.getIntOr("id", 0) + ": "
                            + s.getCompoundOrEmpty("name").getStringOr("text", "?")));
            case "inventory" -> {
                // Lists the non-equipment slots, skipping empty ones.
                for (ItemStack s : player.getInventory().getNonEquipmentItems())
                    if (!s.isEmpty()) out.add("  " + s.getCount() + " " + s.getHoverName().getString() + (s.isEnchanted() ? " (enchanted)" : ""));
                out.add("xp: " + player.totalExperience);
            }
            case "kill" -> {
                LivingEntity target = (LivingEntity) entity(w[1]);
                DamageSource source = new DamageSource(player, player);
                // Damage equal to the target's current health, from the current player; the death
                // hook runs right after, without checking isAlive.
                target.hurt(source, target.getHealth());
                died(target, source);
            }
            case "hit" -> {
                LivingEntity target = (LivingEntity) entity(w[1]);
                DamageSource source = new DamageSource(player, player);
                // "hit #ID [AMOUNT]" deals 1 damage when no amount is given.
                float amount = w.length > 2 ? Float.parseFloat(w[2]) : 1;
                // With health 20, amount 5 fires damaged before the hurt; amount 20 skips it, and
                // died fires after the hurt instead.
                if (target.getHealth() > amount) damaged(target, source, amount);
                target.hurt(source, amount);
                if (!target.isAlive()) died(target, source);
            }
            case "convert" -> {
                Mob from = (Mob) entity(w[1]);
                // A zombie villager is cured into a villager; any other mob becomes a zombie
                // villager.
                boolean cured = from instanceof ZombieVillager;
                Mob to = (Mob) (cured ? EntityTypes.VILLAGER : EntityTypes.ZOMBIE_VILLAGER).create(level, EntitySpawnReason.COMMAND);
                // As in the game, the zombie villager keeps the villager's data, offers and experience, and gives them back when cured.
                if (from instanceof ZombieVillager z && to instanceof Villager v) {
                    // Only on a cure is the current player recorded as the one who started the
                    // conversion.
                    z.conversionStarter = player.getUUID();
                    v.setVillagerData(z.getVillagerData());
                    // Offers are copied only when the zombie villager has some.
                    if (z.tradeOffers != null) v.setOffers(z.tradeOffers);
                    v.setVillagerXp(z.getVillagerXp());
                } else if (from instanceof Villager v && to instanceof ZombieVillager z) {
                    z.setVillagerData(v.getVillagerData());
                    z.setTradeOffers(v.getOffers());
                    z.setVillagerXp(v.getVillagerXp());
                }
                // The new mob takes the old one's place and is added before the old one is
                // discarded, and the hook runs last, with both mobs known.
                to.setPos(from.getX(), from.getY(), from.getZ());
                level.addFreshEntity(to);
                from.discard();
                converted(from, to, cured);
                out.add("#" + from.getId() + " became #" + to.getId());
            }
            case "reload" -> {
                // The reload hook runs only after the server has reloaded its resources.
                server.reloadResources();
                reloaded();
            }
            case "entities" -> {
                // The box spans the full horizontal world limits and ±2048 in height, to take in
                // the whole level.
                for (Entity e : level.getEntitiesOfClass(Entity.class, new net.minecraft.world.phys.AABB(
                        -30000000, -2048, -30000000, 30000000, 2048, 30000000)))
                    out.add("#" + e.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()
                            + " at " + e.blockPosition().toShortString());
            }
            default -> play(w);
        }
    }

    /**
     * Reads coordinates from w[at..at+2], centres x and z in the block, and prints the new
     * entity's id, which click, hit, kill and convert take.
     */
    private <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, String[] w, int at) {
        T e = type.create(level, EntitySpawnReason.COMMAND);
        e.setPos(d(w[at]) + 0.5, d(w[at + 1]), d(w[at + 2]) + 0.5);
        level.addFreshEntity(e);
        out.add(BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath() + " #" + e.getId());
        return e;
    }

    protected Entity entity(String number) {
        // Accepts "12" or "#12"; the lookup uses the current player's level, so these verbs fail
        // with no current player.
        int id = Integer.parseInt(number.replace("#", ""));
        Entity e = player.level().getEntity(id);
        if (e == null) throw new IllegalArgumentException("no entity #" + id);
        return e;
    }

    protected static Item item(String id) {
        Identifier key = Identifier.parse(id);
        // An unknown item id throws instead of falling back to a default item.
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new IllegalArgumentException("no item " + id);
        return BuiltInRegistries.ITEM.getValue(key);
    }

    protected static BlockPos pos(String[] w, int at) {
        return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private static BoundingBox box(String[] w, int at) {
        // Radius R gives a cube with side 2R+1: centre 0 64 0 with R 2 spans x and z from -2 to 2
        // and y from 62 to 66.
        int r = Integer.parseInt(w[at + 3]);
        BlockPos c = pos(w, at);
        return new BoundingBox(c.getX() - r, c.getY() - r, c.getZ() - r, c.getX() + r, c.getY() + r, c.getZ() + r);
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    // --- what the server sent the players ---

    protected void drain() {
        // Waystone updates print before the player packets, and the list is cleared so each prints
        // once.
        for (Waystone stone : WaystoneSyncManager.SENT) out.add("waystone update: " + stone.getName().getString());
        WaystoneSyncManager.SENT.clear();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            String who = "[" + p.getScoreboardName() + "] ";
            // Copied and cleared before rendering, so each packet prints only once across drains.
            List<Packet> sent = new ArrayList<>(p.connection.sent);
            p.connection.sent.clear();
            boolean sidebar = false;
            // The |= keeps rendering every packet after one changes the sidebar; the sidebar then
            // prints once for this player, after their other lines.
            for (Packet packet : sent) sidebar |= render(who, packet);
            if (sidebar) sidebar(who);
        }
    }

    /** Prints one packet; true when it changed the sidebar. */
    private boolean render(String who, Packet packet) {
        // Made on the player's first packet, so every player who got packets has an entry for
        // sidebar to read.
        Map<String, Object[]> lines = sidebars.computeIfAbsent(who, k -> new LinkedHashMap<>());
        switch (packet) {
            // Action-bar messages print as overlay, the rest as chat; multi-line text prints one
            // line each.
            case ClientboundSystemChatPacket c -> text(who + (c.overlay() ? "overlay: " : "chat: "), c.content());
            case ClientboundSetTitleTextPacket t -> text(who + "title: ", t.text());
            case ClientboundSetSubtitleTextPacket t -> text(who + "subtitle: ", t.text());
            case ClientboundSoundPacket s -> out.add(who + "sound: " + s.sound().value().location().getPath());
            case ClientboundShowDialogPacket d -> dialog(who, d.dialog().value());
            case ClientboundClearDialogPacket c -> out.add(who + "dialog closed");
            // Stored without printing; a later open-book packet prints this stack.
            case ClientboundContainerSetSlotPacket s -> shownSlot = s.item();
            case ClientboundOpenBookPacket b -> book(who, shownSlot);
            case ClientboundMerchantOffersPacket m -> {
                out.add(who + "trading screen: " + m.offers().size() + " offers");
                m.offers().forEach(o -> out.add(who + "  " + o.getCostA().getCount() + " " + o.getCostA().getHoverName().getString()
                        + " -> " + o.getResult().getCount() + " " + o.getResult().getHoverName().getString()));
            }
            case ClientboundSetObjectivePacket o -> {
                // Method 1 clears every row; any other method sets the title row under key "" with
                // score MAX_VALUE, so it sorts first.
                if (o.method() == 1) lines.clear();
                else lines.put("", new Object[] {Integer.MAX_VALUE, o.objective().getDisplayName()});
                return true;
            }
            case ClientboundSetScorePacket s -> {
                // Keyed by owner, so a new score for the same owner replaces the old row; without
                // a display name the owner's name is shown.
                lines.put(s.owner(), new Object[] {s.score(), s.display().orElse(Component.literal(s.owner()))});
                return true;
            }
            case ClientboundResetScorePacket r -> {
                lines.remove(r.owner());
                return true;
            }
            case ClientboundAddEntityPacket a -> out.add(who + "marker #" + a.id() + " added: "
                    + BuiltInRegistries.ENTITY_TYPE.getKey(a.type()).getPath() + " at " + new BlockPos((int) a.x(), (int) a.y(), (int) a.z()).toShortString());
            case ClientboundSetEntityDataPacket d -> {
                List<String> values = new ArrayList<>();
                // Optional values print their content or "none", components print as their text,
                // and newlines become " / " in the joined line.
                d.packedItems().forEach(v -> values.add(v.value() instanceof java.util.Optional<?> o
                        ? o.map(x -> x instanceof Component c ? c.getString() : x.toString()).orElse("none")
                        : v.value() instanceof Component c ? c.getString() : String.valueOf(v.value())));
                out.add(who + "entity #" + d.id() + " data: " + String.join(" | ", values).replace("\n", " / "));
            }
            case ClientboundSetPassengersPacket p -> out.add(who + "entity #" + p.vehicle() + " carries " + Arrays.toString(p.passengers()));
            case ClientboundRemoveEntitiesPacket r -> out.add(who + "removed " + Arrays.toString(r.entityIds()));
            case ClientboundSetPlayerTeamPacket t -> out.add(who + "team " + t.name() + ": "
                    + String.join(", ", t.players().stream().map(n -> t.prefix().getString() + n).toList()));
            default -> { }
        }
        return false;
    }

    private void sidebar(String who) {
        // Exists whenever this runs, since render made it for this player.
        List<Object[]> lines = new ArrayList<>(sidebars.get(who).values());
        // With no rows left, for example after the objective was removed, the sidebar prints as
        // hidden.
        if (lines.isEmpty()) {
            out.add(who + "sidebar: hidden");
            return;
        }
        // Highest score first, so the title row leads and the scored rows follow from highest to
        // lowest.
        lines.sort((a, b) -> Integer.compare((int) b[0], (int) a[0]));
        out.add(who + "sidebar:");
        for (Object[] line : lines) out.add(who + "  " + ((Component) line[1]).getString());
    }

    private void text(String prefix, Component text) {
        // The limit -1 keeps trailing empty strings, so text ending in a newline also prints an
        // empty last line.
        for (String line : text.getString().split("\n", -1)) out.add(prefix + line);
    }

    private void dialog(String who, Dialog dialog) {
        text(who + "dialog: ", dialog.common().title());
        for (DialogBody body : dialog.common().body()) {
            switch (body) {
                case PlainMessage m -> text(who + "  | ", m.contents());
                // An item body prints as the item's name in brackets, followed by its description
                // when it has one.
                case ItemBody i -> text(who + "  | ", Component.literal("[" + i.item().stack().getHoverName().getString() + "]"
                        + i.description().map(m -> " " + m.contents().getString()).orElse("")));
                default -> { }
            }
        }
        for (Input input : dialog.common().inputs()) {
            // Only text inputs are printed, with their key shown as $(key).
            if (input.control() instanceof TextInput t)
                out.add(who + "  input $(" + input.key() + ") " + t.label().getString() + ": \"" + t.initial() + "\"");
        }
        // Only multi-action dialogs list buttons: the actions first, then the exit action if there
        // is one.
        if (dialog instanceof MultiActionDialog m) {
            m.actions().forEach(b -> button(who, b));
            m.exitAction().ifPresent(b -> button(who, b));
        }
    }

    private void button(String who, ActionButton button) {
        // Run-command actions and command templates print as /command with exactly one leading
        // slash; other actions print nothing after the label, and a button without any action
        // prints "(closes)".
        String action = button.action().map(a -> switch (a) {
            case StaticAction s when s.value() instanceof ClickEvent.RunCommand r -> "/" + r.command().replaceFirst("^/", "");
            case CommandTemplate t -> "/" + t.template().raw().replaceFirst("^/", "");
            default -> "";
        }).orElse("(closes)");
        out.add(who + "  [" + button.button().label().getString().replace("\n", " ") + "] " + action);
    }

    private void book(String who, ItemStack book) {
        // A stack without written book content prints nothing, for example when no slot update
        // came earlier.
        var content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (content == null) return;
        out.add(who + "book: " + content.title().raw());
        // Pages are numbered from 1; each page prints its text and then its links.
        for (int i = 0; i < content.pages().size(); i++) {
            text(who + "  page " + (i + 1) + ": ", content.pages().get(i).raw());
            links(who + "  page " + (i + 1) + " link ", content.pages().get(i).raw());
        }
    }

    /** The page's links, as buttons: the label and the command a click runs. */
    private void links(String prefix, Component text) {
        // Stops at the first component with a run-command click event without searching its
        // siblings; otherwise it recurses into the siblings depth-first.
        if (text.getStyle().clickEvent() instanceof ClickEvent.RunCommand r)
            out.add(prefix + "[" + text.getString().replace("\n", " ") + "] " + r.command());
        else text.getSiblings().forEach(c -> links(prefix, c));
    }
}
