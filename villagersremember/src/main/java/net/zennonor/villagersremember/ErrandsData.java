/*
 * Keeps the server-wide errand state in one SavedData object and converts it to and from a single
 * CompoundTag through the TYPE codec, where load builds the object and save writes it back. Player
 * records are created on demand by player() and edited in place by callers through public fields.
 * renameVillager and mergeVillages walk every player to move per-villager or per-village records
 * and then mark the data dirty. Village records are keyed by the string villageKey builds, which
 * parseVillageKey reverses. Load also migrates older layouts: single progress values, saves
 * without the gossip or trials markers, and the "weekly" orders tag.
 */
package net.zennonor.villagersremember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persistent errand state for the whole server: every player's active errands, reputation and ledgers,
 * plus the shared per-village orders.
 */
public final class ErrandsData extends SavedData {

    /**
     * The codec maps the stored CompoundTag through load on read and through save on write;
     * ErrandsData::new supplies an empty instance when get finds nothing stored yet.
     */
    public static final SavedDataType<ErrandsData> TYPE = new SavedDataType<>(VillagersRemember.id("errands"),
            ErrandsData::new, CompoundTag.CODEC.xmap(ErrandsData::load, ErrandsData::save),
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE);
    /**
     * Retention used by prune for non-contract keys: with today = 10, an entry dated 7 stays (7 <
     * 7 is false) and one dated 6 is dropped.
     */
    private static final long KEEP_DONE_DAYS = 3L;
    /**
     * Cap enforced by remember: adding a 41st entry removes the oldest from both history lists.
     */
    private static final int HISTORY_SIZE = 40;

    /**
     * Pairs an errand with its per-objective counters; callers mutate the counters in place.
     */
    public static final class Active {
        public final Errand errand;
        /** Progress per objective, aligned with {@link Errand#objectives()}. */
        public final int[] progress;

        public Active(Errand errand, int[] progress) {
            this.errand = errand;
            // A length mismatch swaps in an all-zero array so index i always lines up with
            // objective i; for example, a two-element array for a three-objective errand restarts
            // at zeros.
            this.progress = progress.length == errand.objectives().size() ? progress : new int[errand.objectives().size()];
        }

        /** True once every non-carried objective has reached its needed count. */
        public boolean actionsDone() {
            // Carried objectives are skipped whatever their counter, and an errand with no
            // objectives counts as done.
            for (int i = 0; i < progress.length; i++) {
                Objective o = errand.objectives().get(i);
                if (!o.isCarried() && progress[i] < o.needed()) return false;
            }
            return true;
        }
    }

    /**
     * Mutable record for one player, filled field by field in load and written field by field in
     * save, so any new field needs both.
     */
    public static final class PlayerState {
        /**
         * Set by player() when the record is first created.
         */
        public UUID id;
        public final List<Active> active = new ArrayList<>();
        /** Errand key → day it was done; pruned after a few days. */
        public final Map<String, Long> done = new HashMap<>();
        /** Accumulated villager reputation (per villager UUID). */
        public final Map<UUID, Integer> villagerRep = new HashMap<>();
        /** Gossip still to clean, per villager UUID. */
        public final Map<UUID, Integer> gossipToClean = new HashMap<>();
        /** Trial tiers passed, per villager UUID. */
        public final Map<UUID, Integer> trialsPassed = new HashMap<>();
        /** Accumulated village reputation (per village key). */
        public final Map<String, Integer> villageRep = new HashMap<>();
        /** Tracked village orders (village keys). */
        public final Set<String> trackedOrders = new LinkedHashSet<>();
        /** Tracked villages (village keys). */
        public final Set<String> trackedVillages = new LinkedHashSet<>();
        /** Tracked errand ids. */
        public final Set<String> tracked = new LinkedHashSet<>();
        public int completed;
        /** Recent finished errands, capped at {@link #HISTORY_SIZE}. */
        public final List<Errand> history = new ArrayList<>();
        /** Game-day of each {@link #history} entry. */
        public final List<Long> historyDays = new ArrayList<>();
        /** Day each village was discovered, per village key. */
        public final Map<String, Long> discovered = new HashMap<>();
        /** Treasury amount held per village key. */
        public final Map<String, Double> treasury = new HashMap<>();
        /** Day paid until, per village key. */
        public final Map<String, Long> paidUntil = new HashMap<>();
        public int fame;
        /** Milestone flags. */
        public final Set<String> flags = new LinkedHashSet<>();
        /** Collected names per key. */
        public final Map<String, Set<String>> collection = new HashMap<>();
        /** Contracts done, per profession path. */
        public final Map<String, Integer> contracts = new HashMap<>();
        public final Set<String> legends = new LinkedHashSet<>();
        /** Village keys this player is patron of. */
        public final Set<String> patronOf = new LinkedHashSet<>();
        public int treasurySent;
        public int weeklyDone;
        /** Game days this player was seen. */
        public final TreeSet<Long> daysSeen = new TreeSet<>();
        public int mail;
        public int mailXp;
        /** Trust circles per village key. */
        public final Map<String, Trust.Circle> circles = new HashMap<>();

        /**
         * Linear search that returns the first active errand with that id, or null if none
         * matches.
         */
        public Active find(String errandId) {
            for (Active a : active) if (a.errand.id().equals(errandId)) return a;
            return null;
        }

        public boolean isTracked(String errandId) {
            return tracked.contains(errandId);
        }

        /** File a finished errand in the capped history, dropping the oldest entries. */
        public void remember(Errand errand, long day) {
            // history and historyDays are parallel lists; adding and trimming both together keeps
            // entry i of one paired with entry i of the other, which save relies on when it reads
            // them by index.
            history.add(errand);
            historyDays.add(day);
            while (history.size() > HISTORY_SIZE) {
                history.removeFirst();
                historyDays.removeFirst();
            }
        }
    }

    /** A village's shared group order for one period. */
    public static final class VillageOrder {
        /**
         * Read from "group_orders"; orders migrated from the "weekly" tag keep the default 0.
         */
        public long period;
        /** Order kind key, or null. */
        public String kind;
        /** Shared progress. */
        public int progress;
        /** Per-contributor amount handed in. */
        public final Map<UUID, Integer> contrib = new HashMap<>();
        /** Per-contributor value. */
        public final Map<UUID, Double> contribValue = new HashMap<>();
        public int players;
        public boolean settled;
        public boolean carried;
    }

    /** Village key → order. */
    public final Map<String, VillageOrder> orders = new HashMap<>();

    /**
     * Keyed by player UUID; load and player() are the places in this class that add entries.
     */
    private final Map<UUID, PlayerState> players = new HashMap<>();

    /**
     * Returns the live map, so changes through it affect what save writes.
     */
    public Map<UUID, PlayerState> players() {
        return players;
    }

    /**
     * Looks the data up in the server's data storage and creates an empty instance on first use.
     */
    public static ErrandsData get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Village identity: dimension plus block position, joined by "|". */
    public static String villageKey(GlobalPos pos) {
        // For example, the overworld at 10, 64, -5 gives "minecraft:overworld|10|64|-5".
        return pos.dimension().identifier() + "|" + pos.pos().getX() + "|" + pos.pos().getY() + "|" + pos.pos().getZ();
    }

    /** The inverse of {@link #villageKey}; null if the key is malformed. */
    public static GlobalPos parseVillageKey(String key) {
        // The bar is escaped because split takes a regex; any key that does not give exactly four
        // parts returns null, for example "a|b|c".
        String[] p = key.split("\\|");
        if (p.length != 4) return null;
        // Bad identifiers and non-numeric coordinates both throw RuntimeException subclasses, so
        // one catch turns every parse failure into null.
        try {
            return GlobalPos.of(ResourceKey.create(Registries.DIMENSION, Identifier.parse(p[0])),
                    new BlockPos(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public PlayerState player(UUID id) {
        // Asking for an unknown UUID stores a new empty record, which save then writes out.
        return players.computeIfAbsent(id, k -> {
            PlayerState state = new PlayerState();
            state.id = k;
            return state;
        });
    }

    /** Moves every per-villager record from one UUID to another, keeping the higher value on collision. */
    public void renameVillager(UUID from, UUID to) {
        // Each per-villager map keeps the larger value: if the old UUID holds 30 and the new one
        // 50, the new one stays at 50 and the old entry is removed.
        for (PlayerState p : players.values()) {
            Integer rep = p.villagerRep.remove(from);
            if (rep != null) p.villagerRep.merge(to, rep, Math::max);
            Integer gossip = p.gossipToClean.remove(from);
            if (gossip != null) p.gossipToClean.merge(to, gossip, Math::max);
            Integer trials = p.trialsPassed.remove(from);
            if (trials != null) p.trialsPassed.merge(to, trials, Math::max);
            Trust.rename(p, from, to);
            // Replacing by index with set leaves the list size unchanged, so the indexed loop
            // stays valid.
            for (int i = 0; i < p.active.size(); i++) {
                Active a = p.active.get(i);
                if (a.errand.villager().equals(from)) {
                    Errand e = a.errand;
                    // The errand is rebuilt field by field with only the villager swapped, and the
                    // existing progress array is handed to the new Active.
                    p.active.set(i, new Active(new Errand(e.id(), to, e.profession(), e.villagerType(),
                            e.villagerLevel(), e.tier(), e.village(), e.title(), e.objectives(), e.value(),
                            e.emeralds(), e.xp(), e.item(), e.reputation()), a.progress));
                }
            }
        }
        setDirty();
    }

    /** Folds the gone village's per-village records into the kept one. */
    public void mergeVillages(GlobalPos gone, GlobalPos keep) {
        // Merge rules per record: reputation keeps the maximum, discovery keeps the earliest day,
        // treasury sums (2.5 and 4.0 give 6.5), paid-until keeps the latest day, and tracked and
        // patron entries move to the kept key.
        String goneKey = villageKey(gone), keepKey = villageKey(keep);
        for (PlayerState p : players.values()) {
            Integer rep = p.villageRep.remove(goneKey);
            if (rep != null) p.villageRep.merge(keepKey, rep, Math::max);
            // remove returns true only when the gone key was present, and the set ignores the add
            // if the kept key is already there.
            if (p.trackedVillages.remove(goneKey))
                p.trackedVillages.add(keepKey);
            Trust.Circle c = p.circles.remove(goneKey);
            // The kept village's own circle wins; the gone one is used only when the kept key has
            // none.
            if (c != null && !p.circles.containsKey(keepKey)) p.circles.put(keepKey, c);
            Long seen = p.discovered.remove(goneKey);
            if (seen != null) p.discovered.merge(keepKey, seen, Math::min);
            Double escrow = p.treasury.remove(goneKey);
            if (escrow != null) p.treasury.merge(keepKey, escrow, Double::sum);
            Long paid = p.paidUntil.remove(goneKey);
            if (paid != null) p.paidUntil.merge(keepKey, paid, Math::max);
            if (p.patronOf.remove(goneKey)) p.patronOf.add(keepKey);
        }
        orders.remove(goneKey); // one order per village - keep the keeper's
        setDirty();
    }

    /** Drop done-ledger entries past their retention window: contract keys after 8 days, others after {@link #KEEP_DONE_DAYS}. */
    public void prune(long today) {
        // With today = 20, a "/contract" key dated 11 is dropped (11 < 12) and one dated 12 stays;
        // another key dated 16 is dropped (16 < 17).
        for (PlayerState p : players.values())
            p.done.entrySet().removeIf(e -> e.getValue() < today - (e.getKey().endsWith("/contract") ? 8L : KEEP_DONE_DAYS));
    }

    /** Reads the order fields shared by "group_orders" and the older "weekly" entries. */
    private static VillageOrder loadOrder(CompoundTag w) {
        // Period and kind are left to the caller because the two tag formats store them
        // differently.
        VillageOrder o = new VillageOrder();
        o.progress = w.getIntOr("progress", 0);
        o.settled = w.getBooleanOr("settled", false);
        o.carried = w.getBooleanOr("carried", false);
        o.players = w.getIntOr("players", 0);
        CompoundTag c = w.getCompoundOrEmpty("contrib");
        // Keys that are not valid UUIDs are skipped rather than failing the whole load.
        for (String k : c.keySet())
            try { o.contrib.put(UUID.fromString(k), c.getIntOr(k, 0)); } catch (IllegalArgumentException ignored) {}
        CompoundTag cv = w.getCompoundOrEmpty("contrib_value");
        for (String k : cv.keySet())
            try { o.contribValue.put(UUID.fromString(k), cv.getDoubleOr(k, 0.0)); } catch (IllegalArgumentException ignored) {}
        return o;
    }

    private static Active loadActive(CompoundTag a) {
        Errand errand = Errand.load(a.getCompoundOrEmpty("errand"));
        // A missing int array yields null here, which selects the single-value migration below.
        int[] progress = a.getIntArray("progress").orElse(null);
        if (progress == null) { // older saves stored one progress value: apply it to the non-carried objectives
            progress = new int[errand.objectives().size()];
            int old = a.getIntOr("progress", 0);
            // For example, an old value of 4 with objectives [normal, carried, normal] becomes [4,
            // 0, 4].
            for (int i = 0; i < progress.length; i++)
                if (!errand.objectives().get(i).isCarried()) progress[i] = old;
        }
        // The constructor zeroes the array if its length does not match the loaded errand's
        // objectives.
        return new Active(errand, progress);
    }

    private static ErrandsData load(CompoundTag tag) {
        ErrandsData data = new ErrandsData();
        CompoundTag players = tag.getCompoundOrEmpty("players");
        for (String key : players.keySet()) {
            UUID id;
            // Player keys that are not valid UUIDs are skipped.
            try { id = UUID.fromString(key); } catch (IllegalArgumentException e) { continue; }
            CompoundTag p = players.getCompoundOrEmpty(key);
            PlayerState state = data.player(id);
            p.getListOrEmpty("active").compoundStream().forEach(a -> state.active.add(loadActive(a)));
            CompoundTag done = p.getCompoundOrEmpty("done");
            for (String k : done.keySet()) state.done.put(k, done.getLongOr(k, 0L));
            CompoundTag vr = p.getCompoundOrEmpty("villager_rep");
            for (String k : vr.keySet()) state.villagerRep.put(UUID.fromString(k), vr.getIntOr(k, 0));
            // Must run after villager_rep is read, since it iterates that map: each villager with
            // positive reputation gets 5 times its stored tier, so tier 3 gives 15; zero or
            // negative reputation gets no entry.
            if (!p.contains("gossip_v")) { // older saves: derive from the stored villager tiers
                CompoundTag vt = p.getCompoundOrEmpty("villager_tier");
                state.villagerRep.forEach((k, v) -> {
                    if (v > 0)
                        state.gossipToClean.put(k, 5 * vt.getIntOr(k.toString(), 0));
                });
            } else {
                CompoundTag gc = p.getCompoundOrEmpty("gossip_clean");
                for (String k : gc.keySet()) state.gossipToClean.put(UUID.fromString(k), gc.getIntOr(k, 0));
            }
            CompoundTag tp = p.getCompoundOrEmpty("trials");
            for (String k : tp.keySet()) state.trialsPassed.put(UUID.fromString(k), tp.getIntOr(k, 0));
            // Also depends on villager_rep being read first; put overwrites any value read from
            // "trials" for the same villager.
            if (!p.contains("trials_v")) // older saves: backfill from the reputation tier
                state.villagerRep.forEach((k, rep) ->
                        state.trialsPassed.put(k, Reputation.tier(rep, Reputation.VILLAGER_TIERS)));
            CompoundTag vg = p.getCompoundOrEmpty("village_rep");
            for (String k : vg.keySet()) state.villageRep.put(k, vg.getIntOr(k, 0));
            state.completed = p.getIntOr("completed", 0);
            p.getListOrEmpty("tracked").forEach(t -> t.asString().ifPresent(state.tracked::add));
            p.getListOrEmpty("tracked_villages").forEach(t -> t.asString().ifPresent(state.trackedVillages::add));
            p.getListOrEmpty("tracked_orders").forEach(t -> t.asString().ifPresent(state.trackedOrders::add));
            CompoundTag circles = p.getCompoundOrEmpty("trust_circles");
            for (String k : circles.keySet()) state.circles.put(k, Trust.load(circles.getCompoundOrEmpty(k)));
            // Must follow both the active list and the tracked list being read; tracked ids with
            // no matching active errand are dropped.
            state.tracked.retainAll(state.active.stream().map(a -> a.errand.id()).toList()); // only active errands can be tracked
            CompoundTag found = p.getCompoundOrEmpty("discovered");
            for (String k : found.keySet()) state.discovered.put(k, found.getLongOr(k, 0L));
            CompoundTag treasury = p.getCompoundOrEmpty("treasury");
            for (String k : treasury.keySet()) state.treasury.put(k, treasury.getDoubleOr(k, 0.0));
            CompoundTag paid = p.getCompoundOrEmpty("paid_until");
            for (String k : paid.keySet()) state.paidUntil.put(k, paid.getLongOr(k, 0L));
            state.fame = p.getIntOr("fame", 0);
            p.getListOrEmpty("flags").forEach(t -> t.asString().ifPresent(state.flags::add));
            CompoundTag col = p.getCompoundOrEmpty("collection");
            for (String k : col.keySet()) {
                Set<String> names = new LinkedHashSet<>();
                col.getListOrEmpty(k).forEach(t -> t.asString().ifPresent(names::add));
                state.collection.put(k, names);
            }
            CompoundTag con = p.getCompoundOrEmpty("contracts");
            for (String k : con.keySet()) state.contracts.put(k, con.getIntOr(k, 0));
            p.getListOrEmpty("legends").forEach(t -> t.asString().ifPresent(state.legends::add));
            p.getListOrEmpty("patron_of").forEach(t -> t.asString().ifPresent(state.patronOf::add));
            state.treasurySent = p.getIntOr("treasury_sent", 0);
            state.weeklyDone = p.getIntOr("weekly_done", 0);
            state.mail = p.getIntOr("mail", 0);
            state.mailXp = p.getIntOr("mail_xp", 0);
            // The TreeSet keeps days sorted and merges duplicates.
            p.getLongArray("days_seen").ifPresent(arr -> { for (long d : arr) state.daysSeen.add(d); });
            // Each history entry adds to both parallel lists together, so they stay the same
            // length.
            p.getListOrEmpty("history").compoundStream().forEach(h -> {
                state.history.add(Errand.load(h.getCompoundOrEmpty("errand")));
                state.historyDays.add(h.getLongOr("day", 0L));
            });
        }
        CompoundTag orders = tag.getCompoundOrEmpty("group_orders");
        for (String key : orders.keySet()) {
            CompoundTag w = orders.getCompoundOrEmpty(key);
            VillageOrder o = loadOrder(w);
            o.period = w.getLongOr("period", 0);
            o.kind = w.getStringOr("kind", "");
            // Mirrors save, which omits "kind" when it is null.
            if (o.kind.isEmpty()) o.kind = null;
            data.orders.put(key, o);
        }
        // migrate unsettled orders from the old "weekly" tag
        CompoundTag weekly = tag.getCompoundOrEmpty("weekly");
        for (String key : weekly.keySet()) {
            CompoundTag w = weekly.getCompoundOrEmpty(key);
            // An order already loaded from "group_orders" for that village wins, and settled
            // weekly orders are not brought over.
            if (data.orders.containsKey(key) || w.getBooleanOr("settled", false)) continue;
            VillageOrder o = loadOrder(w);
            // The kind is derived from the village key and stored week; carried is set so the
            // order is marked as brought over.
            o.kind = GroupOrder.kind(key, w.getLongOr("week", 0)).key();
            o.carried = true;
            data.orders.put(key, o);
        }
        return data;
    }

    /**
     * Writes the keys load reads and adds the gossip_v and trials_v markers so later loads skip
     * those migrations.
     */
    private CompoundTag save() {
        CompoundTag root = new CompoundTag();
        CompoundTag all = new CompoundTag();
        for (var e : players.entrySet()) {
            PlayerState s = e.getValue();
            CompoundTag p = new CompoundTag();
            ListTag active = new ListTag();
            for (Active a : s.active) {
                CompoundTag t = new CompoundTag();
                t.put("errand", a.errand.save());
                // Writing the whole array means later loads take the per-objective path instead of
                // the single-value migration.
                t.putIntArray("progress", a.progress);
                active.add(t);
            }
            p.put("active", active);
            CompoundTag done = new CompoundTag();
            s.done.forEach(done::putLong);
            p.put("done", done);
            CompoundTag vr = new CompoundTag();
            s.villagerRep.forEach((k, v) -> vr.putInt(k.toString(), v));
            p.put("villager_rep", vr);
            CompoundTag gc = new CompoundTag();
            s.gossipToClean.forEach((k, v) -> gc.putInt(k.toString(), v));
            p.put("gossip_clean", gc);
            p.putInt("gossip_v", 1); // marks the current gossip format, so load skips the migration
            CompoundTag tp = new CompoundTag();
            s.trialsPassed.forEach((k, v) -> tp.putInt(k.toString(), v));
            p.put("trials", tp);
            p.putInt("trials_v", 1); // marks the current trials format, so load skips the backfill
            CompoundTag vg = new CompoundTag();
            s.villageRep.forEach(vg::putInt);
            p.put("village_rep", vg);
            ListTag tracked = new ListTag();
            s.tracked.forEach(id -> tracked.add(StringTag.valueOf(id)));
            p.put("tracked", tracked);
            ListTag trackedVillages = new ListTag();
            s.trackedVillages.forEach(k -> trackedVillages.add(StringTag.valueOf(k)));
            p.put("tracked_villages", trackedVillages);
            ListTag trackedOrders = new ListTag();
            s.trackedOrders.forEach(k -> trackedOrders.add(StringTag.valueOf(k)));
            p.put("tracked_orders", trackedOrders);
            CompoundTag circles = new CompoundTag();
            s.circles.forEach((k, c) -> circles.put(k, Trust.save(c)));
            p.put("trust_circles", circles);
            p.putInt("completed", s.completed);
            CompoundTag found = new CompoundTag();
            s.discovered.forEach(found::putLong);
            p.put("discovered", found);
            CompoundTag treasury = new CompoundTag();
            s.treasury.forEach(treasury::putDouble);
            p.put("treasury", treasury);
            CompoundTag paid = new CompoundTag();
            s.paidUntil.forEach(paid::putLong);
            p.put("paid_until", paid);
            ListTag history = new ListTag();
            // Reads both parallel lists by the same index, relying on remember and load to keep
            // them equal in length.
            for (int i = 0; i < s.history.size(); i++) {
                CompoundTag h = new CompoundTag();
                h.put("errand", s.history.get(i).save());
                h.putLong("day", s.historyDays.get(i));
                history.add(h);
            }
            p.put("history", history);
            p.putInt("fame", s.fame);
            ListTag flags = new ListTag();
            s.flags.forEach(k -> flags.add(StringTag.valueOf(k)));
            p.put("flags", flags);
            CompoundTag col = new CompoundTag();
            s.collection.forEach((profession, names) -> {
                ListTag ll = new ListTag();
                names.forEach(n -> ll.add(StringTag.valueOf(n)));
                col.put(profession, ll);
            });
            p.put("collection", col);
            CompoundTag con = new CompoundTag();
            s.contracts.forEach(con::putInt);
            p.put("contracts", con);
            ListTag legends = new ListTag();
            s.legends.forEach(k -> legends.add(StringTag.valueOf(k)));
            p.put("legends", legends);
            ListTag patron = new ListTag();
            s.patronOf.forEach(k -> patron.add(StringTag.valueOf(k)));
            p.put("patron_of", patron);
            p.putInt("treasury_sent", s.treasurySent);
            p.putInt("weekly_done", s.weeklyDone);
            p.putInt("mail", s.mail);
            p.putInt("mail_xp", s.mailXp);
            // Streaming the TreeSet writes the days in ascending order.
            p.put("days_seen", new LongArrayTag(
                    s.daysSeen.stream().mapToLong(Long::longValue).toArray()));
            all.put(e.getKey().toString(), p);
        }
        root.put("players", all);
        CompoundTag ordersTag = new CompoundTag();
        orders.forEach((key, o) -> {
            CompoundTag w = new CompoundTag();
            w.putLong("period", o.period);
            // Left out when null, and load turns the missing key back into null.
            if (o.kind != null) w.putString("kind", o.kind);
            w.putInt("progress", o.progress);
            w.putBoolean("settled", o.settled);
            w.putBoolean("carried", o.carried);
            w.putInt("players", o.players);
            CompoundTag c = new CompoundTag();
            o.contrib.forEach((u, n) -> c.putInt(u.toString(), n));
            w.put("contrib", c);
            CompoundTag cv = new CompoundTag();
            o.contribValue.forEach((u, v) -> cv.putDouble(u.toString(), v));
            w.put("contrib_value", cv);
            ordersTag.put(key, w);
        });
        root.put("group_orders", ordersTag);
        return root;
    }
}
