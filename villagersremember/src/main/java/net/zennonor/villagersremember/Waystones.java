package net.zennonor.villagersremember;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;

/**
 * Names waystones after the village they stand in.
 *
 * Every {@code EVERY_TICKS} ticks the waystone database in command storage is read, and each stone
 * that still has the default name, or was named by this mod before, gets its village's name; the
 * stone is marked in NBT and its barrel is renamed to match. Waystones of the BlayWaystones
 * integration are synced as well when it is loaded.
 */
public final class Waystones {
    private static final Identifier STORAGE = Identifier.fromNamespaceAndPath("pk", "waystones");

    /** Marks a waystone as named by this mod; holds the key of its village. */
    private static final String OURS = "villagersremember_village";
    private static final int EVERY_TICKS = 200;

    public static void tick(MinecraftServer server) {
        // Runs once every 200 ticks, every 10 seconds at the normal 20 ticks per second.
        if (server.getTickCount() % EVERY_TICKS != 0) return;
        if (!ErrandsConfig.INSTANCE.waystoneNames) return;
        sync(server);
        if (BlayWaystones.LOADED) BlayWaystones.sync(server);
    }

    /** Whether waystones are present at all, from either mod. */
    public static boolean available(MinecraftServer server) {
        if (BlayWaystones.LOADED) return true;
        for (Identifier id : server.getFunctions().getFunctionNames()) {
            // A function in the pk_waystones namespace means that data pack is installed.
            if (id.getNamespace().equals("pk_waystones")) return true;
        }
        return false;
    }

    /** @return how many waystones were named or renamed. */
    public static int sync(MinecraftServer server) {
        // The list below belongs to this root, so edits to each waystone land in root and are
        // written back at the end.
        CompoundTag root = server.getCommandStorage().get(STORAGE);
        ListTag waystones = root.getCompoundOrEmpty("database").getListOrEmpty("waystones");
        // With no waystones, the registry is never touched and nothing is written.
        if (waystones.isEmpty()) return 0;

        VillageRegistry registry = VillageRegistry.get(server);
        int renamed = 0;
        for (int i = 0; i < waystones.size(); i++) {
            if (!(waystones.get(i) instanceof CompoundTag waystone)) continue;

            // Only stones named by us before, or still carrying the default name.
            boolean ours = waystone.contains(OURS);
            // Stones marked as ours are checked again, so they follow a later change of their
            // village's name.
            if (!ours && !isDefaultName(waystone.get("name"))) continue;

            CompoundTag loc = waystone.getCompoundOrEmpty("location");
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                    Identifier.parse(loc.getStringOr("dimension", "minecraft:overworld")));
            BlockPos pos = new BlockPos(
                    loc.getIntOr("x", 0), loc.getIntOr("y", 0), loc.getIntOr("z", 0));

            Optional<VillageRegistry.Village> village = registry.villageAt(dim, pos);
            if (village.isEmpty()) continue;

            Component name = name(registry, village.get());
            CompoundTag tag = new CompoundTag();
            // The stored name is a compound with only "text"; any styling or extras make it differ
            // and get overwritten.
            tag.putString("text", name.getString());

            // Already carries the village's name.
            if (tag.equals(waystone.get("name"))) continue;

            waystone.put("name", tag);
            // The marker keeps the stone ours on later passes even once its name is no longer the
            // default.
            waystone.putString(OURS, ErrandsData.villageKey(village.get().center));
            // A stone without an id is shown as id 0 in the barrel title.
            renameContainer(server.getLevel(dim), pos, name, waystone.getIntOr("id", 0));
            ++renamed;
        }

        // Command storage is rewritten only when at least one stone changed.
        if (renamed > 0) {
            server.getCommandStorage().set(STORAGE, root);
            VillagersRemember.LOG.info("Named {} waystone(s) after their village", renamed);
        }
        return renamed;
    }

    private static boolean isDefaultName(Tag name) {
        // A stone with no name at all counts as default.
        if (name == null) return true;
        // The default name, either as a plain string or as a text compound without extras.
        if (name.asString().map("Waystone"::equals).orElse(false)) return true;
        return name instanceof CompoundTag c
                && c.getStringOr("text", "").equals("Waystone")
                && c.getListOrEmpty("extra").isEmpty();
    }

    /** The village's given name, or otherwise its generated English name. */
    public static Component name(VillageRegistry registry, VillageRegistry.Village village) {
        if (village.name != null) return Component.literal(village.name);
        return Component.literal(Lang.villageNameAt("en_us",
                registry.nameIndex(village, Lang.villageNameCount())));
    }

    /**
     * Renames the waystone's marker barrel, above the stone or at it, to the village name
     * followed by the stone's id.
     */
    private static void renameContainer(ServerLevel level, BlockPos pos, Component name, int id) {
        if (level == null) return;
        // The spot above is tried first; only the first matching barrel is renamed.
        for (BlockPos at : new BlockPos[] {pos.above(), pos}) {
            if (!level.isLoaded(at)) continue;
            if (!(level.getBlockEntity(at) instanceof BarrelBlockEntity barrel)) continue;
            CustomData data = barrel.getItem(0).get(DataComponents.CUSTOM_DATA);
            if (data == null) continue;
            // Only barrels whose first item carries pk_data.custom_block set to true are waystone
            // markers.
            if (!data.copyTag().getCompoundOrEmpty("pk_data").getBooleanOr("custom_block", false)) {
                continue;
            }

            Component title = name.copy().append(Component.literal(" (" + id + ")")
                    .withStyle(ChatFormatting.GRAY));
            // Throws if the title cannot be encoded.
            Tag nbt = ComponentSerialization.CODEC.encodeStart(NbtOps.INSTANCE, title).getOrThrow();
            MinecraftServer server = level.getServer();
            // Output is suppressed so the rename leaves no command feedback.
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(),
                    "data modify block " + at.getX() + " " + at.getY() + " " + at.getZ()
                            + " CustomName set value " + nbt);
            return;
        }
    }
}
