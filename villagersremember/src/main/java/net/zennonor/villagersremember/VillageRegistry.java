package net.zennonor.villagersremember;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The saved record of the villages in the world: each one is a set of bells and the
 * villagers registered to it.
 *
 * <p>A villager joins the village of the meeting point it remembers in its own
 * dimension; an unregistered villager without one joins the village its home, job site
 * or position lies in. A registered villager moves to another village only after that
 * village has been its candidate for {@link #MOVE_AFTER_DAYS} days.
 */
public final class VillageRegistry extends SavedData {

    /**
     * The whole registry is stored as one compound tag through load and save; when the world has
     * none yet, the no-argument constructor gives an empty registry.
     */
    public static final SavedDataType<VillageRegistry> TYPE = new SavedDataType<>(
            VillagersRemember.id("villages"),
            VillageRegistry::new,
            CompoundTag.CODEC.xmap(VillageRegistry::load, VillageRegistry::save),
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    /** A resident is reassigned only once another village has been its candidate for this many in-game days. */
    public static final int MOVE_AFTER_DAYS = 3;
    private static final int ANCHOR_RADIUS = 16;

    /**
     * A village's id and center never change. The center's position is put into the bell set on
     * construction, so the bell set is never empty.
     */
    public static final class Village {
        public final int id;
        public final GlobalPos center;
        public String name;
        public UUID patron;
        public String patronName;
        public UUID waystone;
        public String waystoneName;
        /** Packed positions of this village's bells, all in the center's dimension. */
        public final Set<Long> bells = new LinkedHashSet<>();
        public final Map<UUID, Resident> residents = new LinkedHashMap<>();

        Village(int id, GlobalPos center) {
            this.id = id;
            this.center = center;
            bells.add(center.pos().asLong());
        }

        /**
         * Squared distances are compared in long, so a radius of 48 is tested against 2304 with no
         * int overflow. Resident anchors match within a fixed 16 blocks (a squared distance of 256),
         * whatever the radius.
         */
        public boolean contains(ResourceKey<Level> dimension, BlockPos pos, int radius) {
            if (!center.dimension().equals(dimension)) return false;
            long r2 = (long) radius * radius;
            for (long bell : bells) if (BlockPos.of(bell).distSqr(pos) <= r2) return true;
            // Also within 16 blocks of any resident's anchor.
            for (Resident r : residents.values())
                if (BlockPos.of(r.anchor).distSqr(pos) <= ANCHOR_RADIUS * ANCHOR_RADIUS) return true;
            return false;
        }

        /**
         * Unlike contains, only bells count here, not resident anchors. The merge decisions use
         * this test.
         */
        boolean nearBell(ResourceKey<Level> dimension, BlockPos pos, int radius) {
            if (!center.dimension().equals(dimension)) return false;
            long r2 = (long) radius * radius;
            for (long bell : bells) if (BlockPos.of(bell).distSqr(pos) <= r2) return true;
            return false;
        }

        /**
         * Babies, villagers with no profession and nitwits are not counted as workers.
         */
        public List<Resident> workers() {
            return residents.values().stream().filter(Resident::working).toList();
        }
    }

    /**
     * These defaults hold only until the first observation overwrites them.
     */
    public static final class Resident {
        public final UUID id;
        public String profession = "minecraft:none";
        public String type = "minecraft:plains";
        public int level = 1;
        public boolean baby;
        public long anchor;
        public long lastSeenDay;
        /** The village a resident is considering moving to, and since which day. */
        int pendingVillage = -1;
        /**
         * Only meaningful while pendingVillage is not -1. Ids start at 1, so -1 never names a
         * village.
         */
        long pendingSince;

        Resident(UUID id) { this.id = id; }

        public boolean working() {
            return !baby && !profession.equals("minecraft:none") && !profession.equals("minecraft:nitwit");
        }
    }

    /**
     * Kept in insertion order. Lookups that scan this list return the first village that matches.
     */
    private final List<Village> villages = new ArrayList<>();
    /** Old centers of merged-away villages, mapped to the id of the village that absorbed them. */
    private final Map<String, Integer> aliases = new HashMap<>();
    /** Maps a villager's UUID to the UUID its name is derived from, kept across renames. */
    private final Map<UUID, UUID> nameRoots = new HashMap<>();

    /** The UUID a villager's name is derived from, following renames. */
    public UUID nameRoot(UUID villager) {
        // A villager that was never renamed is its own root.
        return nameRoots.getOrDefault(villager, villager);
    }

    /**
     * Starts at 1, so -1 and 0 are never valid village ids.
     */
    private int nextId = 1;

    public static VillageRegistry get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public List<Village> all() {
        return villages;
    }

    /**
     * A village's name index. Villages are processed in order of id; each starts from a
     * hash of its center and takes the first index not already used by an older village,
     * moving on to the next round of {@code count} indices when all are taken.
     */
    public int nameIndex(Village village, int count) {
        // Sorts a copy so the order of the live list is left alone. count must be positive, since
        // floorMod throws when the divisor is zero.
        List<Village> byAge = new ArrayList<>(villages);
        byAge.sort(Comparator.comparingInt(v -> v.id));
        Set<Integer> used = new HashSet<>();
        for (Village v : byAge) {
            // The long product may overflow; floorMod still gives a start in [0, count).
            long hash = v.center.pos().asLong() * 31 + v.center.dimension().identifier().hashCode();
            int start = Math.floorMod(hash, count);
            int index = -1;
            for (int round = 0; index < 0; round++)
                for (int step = 0; step < count && index < 0; step++) {
                    // Later rounds add count. With count 10, round 1, start 7 and step 5, the
                    // candidate is 10 + 2 = 12.
                    int candidate = round * count + (start + step) % count;
                    if (!used.contains(candidate)) index = candidate;
                }
            used.add(index);
            if (v == village) return index;
        }
        // Reached only for a village that is not in the list. It gets its plain hash index, with
        // no collision check.
        return Math.floorMod(village.center.pos().asLong(), count);
    }

    /**
     * An exact center or an alias wins over lookup by position.
     */
    public Optional<Village> resolve(GlobalPos pos) {
        Optional<Village> v = byCenter(pos);
        return v.isPresent() ? v : villageAt(pos.dimension(), pos.pos());
    }

    public Optional<Village> byId(int id) {
        for (Village v : villages) if (v.id == id) return Optional.of(v);
        return Optional.empty();
    }

    /** The village whose center is exactly this position, following merges. */
    public Optional<Village> byCenter(GlobalPos center) {
        for (Village v : villages) if (v.center.equals(center)) return Optional.of(v);
        // Aliases are consulted only when no live village has this center. Keys use the same form
        // as the errand data.
        Integer id = aliases.get(ErrandsData.villageKey(center));
        return id != null ? byId(id) : Optional.empty();
    }

    /** The center a village has now, if it was merged away since this position was named. */
    public GlobalPos canonical(GlobalPos center) {
        return byCenter(center).map(v -> v.center).orElse(center);
    }

    public Optional<Village> villageOf(UUID resident) {
        for (Village v : villages) if (v.residents.containsKey(resident)) return Optional.of(v);
        return Optional.empty();
    }

    /** The village a position belongs to: within radius of a bell, or near a resident's anchor. */
    public Optional<Village> villageAt(ResourceKey<Level> dimension, BlockPos pos) {
        // The radius is read from the config on every call, so a change applies at once.
        int radius = ErrandsConfig.INSTANCE.villageRadius;
        for (Village v : villages) if (v.contains(dimension, pos, radius)) return Optional.of(v);
        return Optional.empty();
    }

    /**
     * Finds the village for a bell. With {@code create}, founds one if no village is near,
     * and merges all villages whose bells are within radius into the oldest of them.
     */
    public Optional<Village> forBell(MinecraftServer server, GlobalPos bell, boolean create) {
        int radius = ErrandsConfig.INSTANCE.villageRadius;
        List<Village> touching = new ArrayList<>();
        for (Village v : villages) {
            // A bell already registered returns its village at once, even with create, and nothing
            // is merged.
            if (v.bells.contains(bell.pos().asLong()) && v.center.dimension().equals(bell.dimension()))
                return Optional.of(v);
            if (v.nearBell(bell.dimension(), bell.pos(), radius)) touching.add(v);
        }
        // Without create nothing changes and nothing is marked dirty. The nearest touching center
        // wins.
        if (!create) return touching.stream()
                .min((a, b) -> Double.compare(a.center.pos().distSqr(bell.pos()), b.center.pos().distSqr(bell.pos())));

        Village village;
        if (touching.isEmpty()) {
            village = new Village(nextId++, bell);
            villages.add(village);
        } else {
            // The oldest village survives. merge removes the others from villages, not from
            // touching, so this loop is unaffected.
            touching.sort((a, b) -> Integer.compare(a.id, b.id));
            village = touching.getFirst();
            for (Village other : touching.subList(1, touching.size())) merge(server, village, other);
            village.bells.add(bell.pos().asLong());
        }
        setDirty();
        return Optional.of(village);
    }

    /** Adds a bell to a village, merging any other village with a bell within radius of it. */
    public void attachBell(MinecraftServer server, Village village, GlobalPos bell) {
        // If the bell is already in this village, nothing is merged or marked dirty.
        if (!village.bells.add(bell.pos().asLong())) return;
        // The older village always survives a merge.
        int radius = ErrandsConfig.INSTANCE.villageRadius;
        // Iterates over a copy because merge removes from villages.
        for (Village other : new ArrayList<>(villages)) {
            // A village merged away earlier in this loop is skipped; it is still in the copy.
            if (other == village || !villages.contains(other) || !other.nearBell(bell.dimension(), bell.pos(), radius)) continue;
            // When the other village is older, it absorbs this one and becomes the target of later
            // merges.
            if (other.id < village.id) { merge(server, other, village); village = other; }
            else merge(server, village, other);
        }
        setDirty();
    }

    private void merge(MinecraftServer server, Village keep, Village gone) {
        // For a resident in both villages, putAll keeps gone's record. Of gone's own fields, only
        // the name is taken, and only when keep has none.
        keep.bells.addAll(gone.bells);
        keep.residents.putAll(gone.residents);
        if (keep.name == null) keep.name = gone.name;
        villages.remove(gone);
        // The old center is aliased so positions stored under it still resolve.
        aliases.put(ErrandsData.villageKey(gone.center), keep.id);
        // Aliases that pointed at gone are redirected, so every alias points straight at a live
        // id.
        aliases.replaceAll((k, id) -> id == gone.id ? keep.id : id);
        // The errand data keyed by the old center is moved to the surviving center.
        ErrandsData.get(server).mergeVillages(gone.center, keep.center);
        VillagersRemember.LOG.info("Merged village {} into {}",
                gone.center.pos().toShortString(), keep.center.pos().toShortString());
    }

    /** Moves a villager's resident record and name root to a new UUID. */
    public void renameResident(UUID from, UUID to) {
        // The new UUID keeps the old one's name root.
        nameRoots.put(to, nameRoots.getOrDefault(from, from));
        nameRoots.remove(from);
        setDirty();
        for (Village v : villages) {
            // A new record is built because Resident.id is final. All other fields carry over
            // unchanged.
            Resident old = v.residents.remove(from);
            if (old == null) continue;
            Resident r = new Resident(to);
            r.profession = old.profession;
            r.type = old.type;
            r.level = old.level;
            r.baby = old.baby;
            r.anchor = old.anchor;
            r.lastSeenDay = old.lastSeenDay;
            r.pendingVillage = old.pendingVillage;
            r.pendingSince = old.pendingSince;
            v.residents.put(to, r);
            setDirty();
        }
    }

    /** Drops a villager from every village. */
    public void removeResident(UUID id) {
        // The registry is marked dirty only when a record was actually removed.
        for (Village v : villages) if (v.residents.remove(id) != null) setDirty();
    }

    /** Ticks between scans of all villagers. */
    private static final int SCAN_INTERVAL = 100;

    public static void tick(MinecraftServer server) {
        // Every SCAN_INTERVAL ticks, observe every living villager in every level.
        if (server.getTickCount() % SCAN_INTERVAL != 0) return;
        VillageRegistry registry = get(server);
        for (ServerLevel level : server.getAllLevels()) {
            // Each level supplies its own day count.
            long day = ErrandGenerator.day(level);
            for (Villager villager : level.getEntities(EntityTypes.VILLAGER, Villager::isAlive))
                registry.observe(server, villager, day);
        }
    }

    /**
     * Records what one villager is at this moment and updates its membership.
     * Returns the village the villager now belongs to when there is one.
     */
    public Optional<Village> observe(MinecraftServer server, Villager villager, long day) {
        ResourceKey<Level> dimension = villager.level().dimension();

        Optional<Village> current = villageOf(villager.getUUID());
        Optional<Village> candidate = Optional.empty();

        // A meeting point in another dimension is ignored and the anchor is used instead.
        Optional<GlobalPos> bell = villager.getBrain().getMemory(MemoryModuleType.MEETING_POINT);
        if (bell.isPresent() && bell.get().dimension().equals(dimension)) {
            // With create, forBell always returns a village, founding or merging if needed. A
            // villager with a bell here is therefore always registered.
            candidate = forBell(server, bell.get(), true);
        } else {
            BlockPos anchor = anchor(villager);
            // Without a bell in this dimension, only an unregistered villager is placed by its anchor.
            if (current.isEmpty()) candidate = villageAt(dimension, anchor);
        }

        // forBell may have merged villages.
        current = villageOf(villager.getUUID());
        Village home;
        if (current.isEmpty()) {
            if (candidate.isEmpty()) return Optional.empty();
            home = candidate.get();
            // A fresh record is filled in from the villager below.
            home.residents.put(villager.getUUID(), new Resident(villager.getUUID()));
        } else if (candidate.isPresent() && candidate.get() != current.get()) {
            // Move only after the same candidate has held for MOVE_AFTER_DAYS days.
            Resident r = current.get().residents.get(villager.getUUID());
            // A new or changed candidate restarts the wait. With pendingSince 5, the move happens
            // on day 8, since 8 - 5 = 3.
            if (r.pendingVillage != candidate.get().id) {
                r.pendingVillage = candidate.get().id;
                r.pendingSince = day;
                home = current.get();
            } else if (day - r.pendingSince >= MOVE_AFTER_DAYS) {
                current.get().residents.remove(villager.getUUID());
                home = candidate.get();
                // The same record moves, so its history is kept.
                home.residents.put(villager.getUUID(), r);
                r.pendingVillage = -1;
            } else {
                home = current.get();
            }
        } else {
            home = current.get();
            Resident r = home.residents.get(villager.getUUID());
            // Staying put, or having no candidate, clears any pending move.
            if (r != null) r.pendingVillage = -1;
        }

        // Never null here: every branch leaves the villager's record in home.
        Resident r = home.residents.get(villager.getUUID());
        VillagerData data = villager.getVillagerData();
        r.profession = ErrandGenerator.professionId(data);
        r.type = ErrandGenerator.typeId(data);
        r.level = data.level();
        r.baby = villager.isBaby();
        r.anchor = anchor(villager).asLong();
        r.lastSeenDay = day;
        setDirty();
        return Optional.of(home);
    }

    /**
     * Where a villager belongs on the ground: its home in this dimension, else its job
     * site in this dimension, else where it stands.
     */
    private static BlockPos anchor(Villager villager) {
        Optional<GlobalPos> home = villager.getBrain().getMemory(MemoryModuleType.HOME);
        if (home.isPresent() && home.get().dimension().equals(villager.level().dimension()))
            return home.get().pos();
        Optional<GlobalPos> job = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE);
        if (job.isPresent() && job.get().dimension().equals(villager.level().dimension()))
            return job.get().pos();
        return villager.blockPosition();
    }

    private static VillageRegistry load(CompoundTag tag) {
        VillageRegistry registry = new VillageRegistry();
        // A missing next_id starts at 1; the ids read below push it higher.
        registry.nextId = tag.getIntOr("next_id", 1);
        tag.getListOrEmpty("villages").compoundStream().forEach(t -> {
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                    Identifier.parse(t.getStringOr("dim", "minecraft:overworld")));
            // A village saved without an id takes the next free one.
            int id = t.getIntOr("id", registry.nextId++);
            Village v = new Village(id, GlobalPos.of(dim, BlockPos.of(t.getLongOr("center", 0L))));
            String name = t.getStringOr("name", "");
            // An empty or missing name loads as null, which is how save omits it.
            v.name = name.isEmpty() ? null : name;
            String patron = t.getStringOr("patron", "");
            // A malformed patron UUID leaves both patron and patronName null, without an error.
            if (!patron.isEmpty()) try {
                v.patron = UUID.fromString(patron);
                v.patronName = t.getStringOr("patron_name", "");
            } catch (IllegalArgumentException ignored) {}
            String waystone = t.getStringOr("waystone", "");
            if (!waystone.isEmpty()) try {
                v.waystone = UUID.fromString(waystone);
                v.waystoneName = t.getStringOr("waystone_name", "");
            } catch (IllegalArgumentException ignored) {}
            // The constructor already added the center, so the saved bells only extend the set.
            t.getLongArray("bells").ifPresent(arr -> { for (long b : arr) v.bells.add(b); });
            t.getListOrEmpty("residents").compoundStream().forEach(rt -> {
                UUID rid;
                // A resident with a missing or malformed id is skipped.
                try { rid = UUID.fromString(rt.getStringOr("id", "")); }
                catch (IllegalArgumentException e) { return; }
                Resident r = new Resident(rid);
                r.profession = rt.getStringOr("profession", "minecraft:none");
                r.type = rt.getStringOr("type", "minecraft:plains");
                r.level = rt.getIntOr("level", 1);
                r.baby = rt.getBooleanOr("baby", false);
                r.anchor = rt.getLongOr("anchor", 0L);
                r.lastSeenDay = rt.getLongOr("seen", 0L);
                r.pendingVillage = rt.getIntOr("pending", -1);
                r.pendingSince = rt.getLongOr("pending_since", 0L);
                v.residents.put(rid, r);
            });
            registry.villages.add(v);
            // Keeps nextId above every loaded id, so new villages never reuse one.
            registry.nextId = Math.max(registry.nextId, id + 1);
        });
        CompoundTag aliases = tag.getCompoundOrEmpty("aliases");
        // A non-integer alias value reads as 0, which byId never finds.
        for (String k : aliases.keySet()) registry.aliases.put(k, aliases.getIntOr(k, 0));
        CompoundTag roots = tag.getCompoundOrEmpty("name_roots");
        for (String k : roots.keySet()) try {
            // A missing root defaults to the key itself. Entries with a malformed UUID are
            // dropped.
            registry.nameRoots.put(UUID.fromString(k), UUID.fromString(roots.getStringOr(k, k)));
        } catch (IllegalArgumentException ignored) {}
        return registry;
    }

    private CompoundTag save() {
        CompoundTag root = new CompoundTag();
        root.putInt("next_id", nextId);
        ListTag list = new ListTag();
        for (Village v : villages) {
            CompoundTag t = new CompoundTag();
            t.putInt("id", v.id);
            t.putString("dim", v.center.dimension().identifier().toString());
            t.putLong("center", v.center.pos().asLong());
            if (v.name != null) t.putString("name", v.name);
            if (v.patron != null) {
                t.putString("patron", v.patron.toString());
                // When patronName is absent, load reads it back as an empty string, not null.
                if (v.patronName != null) t.putString("patron_name", v.patronName);
            }
            if (v.waystone != null) {
                t.putString("waystone", v.waystone.toString());
                // A null waystone name is written as empty and reads back as empty, not null.
                t.putString("waystone_name", v.waystoneName == null ? "" : v.waystoneName);
            }
            // Bells are written in insertion order, center included.
            t.put("bells", new LongArrayTag(v.bells.stream().mapToLong(Long::longValue).toArray()));
            ListTag residents = new ListTag();
            for (Resident r : v.residents.values()) {
                CompoundTag rt = new CompoundTag();
                rt.putString("id", r.id.toString());
                rt.putString("profession", r.profession);
                rt.putString("type", r.type);
                rt.putInt("level", r.level);
                rt.putBoolean("baby", r.baby);
                rt.putLong("anchor", r.anchor);
                rt.putLong("seen", r.lastSeenDay);
                rt.putInt("pending", r.pendingVillage);
                rt.putLong("pending_since", r.pendingSince);
                residents.add(rt);
            }
            t.put("residents", residents);
            list.add(t);
        }
        root.put("villages", list);
        CompoundTag aliases = new CompoundTag();
        this.aliases.forEach(aliases::putInt);
        root.put("aliases", aliases);
        CompoundTag roots = new CompoundTag();
        nameRoots.forEach((k, v) -> roots.putString(k.toString(), v.toString()));
        root.put("name_roots", roots);
        return root;
    }
}
