// Stand-in for Minecraft's Level: one dimension's blocks, block entities, entities, biomes, structures and clock.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private record BiomeArea(BoundingBox box, Holder<Biome> biome) {}

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<BiomeArea> biomes = new ArrayList<>();
    private final StructureManager structures = new StructureManager();
    private long gameTime, dayTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public RegistryAccess registryAccess() { return RegistryAccess.DEFAULT; }
    /** Null here; ServerLevel returns its server. */
    public MinecraftServer getServer() { return null; }

    // --- time: the host advances it ---
    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    public long getOverworldClockTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    // --- blocks ---
    public boolean isLoaded(BlockPos pos) { return true; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the block; any block entity there goes unless the block stays the same. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored here and any position is accepted, so no neighbour or client updates
        // or block callbacks run, and nothing is refused for lying outside the build height as
        // Minecraft does.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (old.getBlock() != state.getBlock()) blockEntities.remove(pos);
        if (state.is(Blocks.AIR)) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        return true;
    }

    /** Breaks the block; no items drop (there are no block loot tables here). */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // No break particles or sound are sent here, unlike Minecraft.
        return !getBlockState(pos).is(Blocks.AIR) && setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        // The block entity is stored whatever block stands there, whereas Minecraft keeps one only
        // where the block has a block entity.
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    // --- entities ---
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        return entities.add(entity);
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) if (!e.isRemoved() && e.getUUID().equals(id)) return e;
        return null;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (!e.isRemoved() && e.getId() == id) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            @SuppressWarnings("unchecked") T t = (T) e;
            if (!e.isRemoved() && e.getType() == type && filter.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            // An entity counts here when its position lies in the box, whereas Minecraft takes any
            // entity whose bounding box intersects it.
            if (!e.isRemoved() && type.isInstance(e) && box.contains(e.position()) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /** A plain level has no listeners; ServerLevel sends the sound to its nearby players. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    // --- biomes: plains unless the host set another over a box ---
    public void setBiome(BoundingBox box, ResourceKey<Biome> biome) {
        biomes.add(new BiomeArea(box, registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(biome)));
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        for (int i = biomes.size() - 1; i >= 0; i--) {
            if (biomes.get(i).box().isInside(pos)) return biomes.get(i).biome();
        }
        return registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(Biomes.PLAINS);
    }

    /** The nearest matching position: here, or the nearest point of a matching biome area within the radius. */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> match, BlockPos from, int radius,
                                                            int horizontalStep, int verticalStep) {
        if (match.test(getBiome(from))) return Pair.of(from, getBiome(from));
        Pair<BlockPos, Holder<Biome>> best = null;
        for (BiomeArea area : biomes) {
            // The step arguments are ignored and height is not limited: each area is tried at its
            // point nearest to from, whereas Minecraft samples positions on a grid spaced by the
            // steps.
            BlockPos p = area.box().clamp(from);
            Holder<Biome> there = getBiome(p);
            if (match.test(there) && Math.abs(p.getX() - from.getX()) <= radius
                    && Math.abs(p.getZ() - from.getZ()) <= radius
                    && (best == null || p.distSqr(from) < best.getFirst().distSqr(from))) {
                best = Pair.of(p, there);
            }
        }
        return best;
    }

    // --- structures ---
    public StructureManager structureManager() { return structures; }

    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        // skipKnown is ignored here, unlike Minecraft.
        return nearestStructure(h -> h.is(tag), from, radius);
    }

    public BlockPos findNearestMapStructure(HolderSet<Structure> set, BlockPos from, int radius, boolean skipKnown) {
        return nearestStructure(set::contains, from, radius);
    }

    /** The centre of the nearest matching structure within radius chunks, or null. */
    private BlockPos nearestStructure(Predicate<Holder<Structure>> match, BlockPos from, int radius) {
        BlockPos best = null;
        for (StructureStart s : structures.starts()) {
            BlockPos c = s.getBoundingBox().getCenter();
            if (match.test(s.structure()) && Math.abs(c.getX() - from.getX()) <= radius * 16
                    && Math.abs(c.getZ() - from.getZ()) <= radius * 16
                    && (best == null || c.distSqr(from) < best.distSqr(from))) {
                best = c;
            }
        }
        return best;
    }
}
