package net.zennonor.villagersremember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;

/**
 * Builds the errands villagers offer.
 *
 * Randomness comes from seeds (villager, day, tier, slot): offers are stable across
 * the session and new every in-game day.
 */
public final class ErrandGenerator {

    private static final int MAX_SLOTS = 7;
    /** Errand-list memo keyed by villager, day, tier pack, profession, level and village. Bounded. */
    private static final Map<String, List<Errand>> CACHE = new LinkedHashMap<>(256, 0.75f, true) {
        // The map is access-ordered, so once it grows past 2048 entries the least recently read
        // list is dropped first. An evicted list is rebuilt identically from the same seeds.
        protected boolean removeEldestEntry(Map.Entry<String, List<Errand>> eldest) {
            return size() > 2048;
        }
    };

    /**
     * Only the memo is cleared. Lists come from fixed seeds, so they regenerate the same unless
     * pools or config changed.
     */
    public static void clearCache() {
        CACHE.clear();
    }

    /**
     * 24,000 ticks make one day, and floorDiv keeps negative clock times on the earlier day. For
     * example, 47,999 gives day 1 and -1 gives day -1.
     */
    public static long day(ServerLevel level) {
        return Math.floorDiv(level.getOverworldClockTime(), 24_000L);
    }

    public static boolean givesErrands(Villager villager) {
        if (villager.isBaby()) return false;
        String profession = professionId(villager.getVillagerData());
        return ErrandPools.get(profession) != null;
    }

    /**
     * The profession's registry id, or {@code minecraft:none} when the holder has no registry key.
     */
    public static String professionId(VillagerData data) {
        return data.profession().unwrapKey().map(k -> k.identifier().toString()).orElse("minecraft:none");
    }

    public static String typeId(VillagerData data) {
        return data.type().unwrapKey().map(k -> k.identifier().toString()).orElse("minecraft:plains");
    }

    /**
     * Everything an errand needs to know about its giver. Entity adapter for co-located
     * villagers, registry-resident adapter for memory-only villagers.
     */
    public record Giver(UUID id, String profession, String type, int level,
                        Optional<GlobalPos> village) {
        /**
         * Building a Giver from a live villager goes through village(), which may register that
         * villager as a resident.
         */
        public static Giver of(Villager villager) {
            VillagerData data = villager.getVillagerData();
            return new Giver(villager.getUUID(), professionId(data), typeId(data),
                    data.level(), ErrandGenerator.village(villager));
        }

        public static Giver of(VillageRegistry.Village village, VillageRegistry.Resident resident) {
            return new Giver(resident.id, resident.profession, resident.type, resident.level,
                    Optional.of(village.center));
        }

        public boolean givesErrands() {
            return ErrandPools.get(profession) != null;
        }
    }

    /** The giver's village; registers the villager as a resident when observed live. */
    public static Optional<GlobalPos> village(Villager villager) {
        MinecraftServer server = villager.level().getServer();
        // Without a server there is no registry to consult, so the giver has no village.
        if (server == null) return Optional.empty();
        VillageRegistry registry = VillageRegistry.get(server);
        Optional<VillageRegistry.Village> village = registry.villageOf(villager.getUUID());
        // A villager is observed only when no village is known yet for it, and only on a server
        // level.
        if (village.isEmpty() && villager.level() instanceof ServerLevel level) {
            village = registry.observe(server, villager, day(level));
        }
        return village.map(v -> v.center);
    }

    /** One pack per reputation tier passed. */
    public static int pack(ErrandsData.PlayerState state, UUID villager) {
        // Tier 0 maps to pack 1, so packs start at 1.
        return Reputation.villagerTier(state, villager) + 1;
    }

    /** The villager's full list (up to 7 slots) for the current pack (day-cached). */
    public static List<Errand> offers(ServerLevel level, Giver giver, ErrandsData.PlayerState state) {
        return offers(level, giver, pack(state, giver.id()));
    }

    public static List<Errand> offers(ServerLevel level, Giver giver, int tier) {
        long day = day(level);
        // The day is part of the key, so lists refresh daily. A change of profession, villager
        // level or village also gets a fresh entry.
        String key = giver.id() + "/" + day + "/" + tier + "/" + giver.profession()
                + "/" + giver.level() + "/" + giver.village().map(GlobalPos::toString).orElse("-");
        return CACHE.computeIfAbsent(key, k -> generate(giver.id(), day,
                giver.profession(), giver.type(), giver.level(), giver.village(), tier));
    }

    /** How many offer slots this villager reveals. */
    public static int slotsFor(Villager villager, boolean respected) {
        return slotsFor(villager.getVillagerData().level(), respected);
    }

    /**
     * The respected bonus is added only when the base count is positive. The result is capped at
     * 7, so a base of 7 plus the bonus still shows 7.
     */
    public static int slotsFor(int villagerLevel, boolean respected) {
        int n = ErrandsConfig.INSTANCE.errandsFor(villagerLevel);
        if (respected && ErrandsConfig.INSTANCE.respectedBonusErrand && n > 0) n++;
        return Math.min(n, MAX_SLOTS);
    }

    /**
     * The villager's board: the open level-up trial first (if any), then the weekly
     * contract (if any), then the list sliced to the villager's errands-per-day by
     * villager level. Nothing shows before trust is earned.
     */
    public static List<Errand> shown(ServerLevel level, Giver giver, ErrandsData.PlayerState state) {
        // Without trust the board is empty, including any trial or contract.
        if (!Trust.trusts(level.getServer(), state, giver)) return List.of();
        List<Errand> out = new ArrayList<>();
        trial(level, giver, state).ifPresent(out::add);
        contract(level, giver, state).ifPresent(out::add);
        // Finished reforges are filtered out before slicing, so each one frees its slot for the
        // next offer in the list.
        List<Errand> offers = offers(level, giver, state).stream()
                .filter(e -> !reforgeDone(state, e)).toList(); // irreversible combines exactly once
        int n = Math.min(offers.size(), slotsFor(giver.level(), Reputation.respected(state, giver.village())));
        out.addAll(offers.subList(0, n));
        return out;
    }

    /**
     * The level-up trial for the player's pending promotion with this villager, drawn
     * from the next pack's tasks. It may carry a one-time milestone item.
     */
    public static Optional<Errand> trial(ServerLevel level, Giver giver, ErrandsData.PlayerState state) {
        // A value of 0 means no promotion is pending. Otherwise it is the tier being earned.
        int earn = Reputation.trialPending(state, giver.id());
        if (earn == 0) return Optional.empty();
        ErrandPools.Pool pool = ErrandPools.get(giver.profession());
        if (pool == null) return Optional.empty();
        // The trial draws from the pack above the one being earned, capped at 5. Earning 4 or more
        // uses pack 5.
        int pack = Math.min(5, earn + 1);
        long day = day(level);
        // Plain tasks (no title, no authored reward) are preferred; the rest of the
        // pack's tasks are used only when none of those fit.
        List<ErrandPools.Task> plain = pool.tasks().stream().filter(t ->
                pack >= t.minTier() && pack <= t.maxTier()
                        && t.title().isEmpty() && t.reward().isEmpty()).toList();
        List<ErrandPools.Task> eligible = plain.isEmpty()
                ? pool.tasks().stream().filter(t -> pack >= t.minTier() && pack <= t.maxTier()).toList()
                : plain;
        if (eligible.isEmpty()) return Optional.empty();
        // Tier 10+earn keeps trial draws apart from regular packs (1-5) and the contract (20). The
        // same day and earn always yield the same trial.
        RandomSource random = RandomSource.create(seed(giver.id(), day, 10 + earn, 0));
        ErrandPools.Task task = pick(eligible, Set.of(), random);
        ErrandsConfig cfg = ErrandsConfig.INSTANCE;
        Errand e = build(giver.id(), day, 0, giver.profession(), giver.type(), giver.level(), pack,
                giver.village(), task, pool, random, cfg.trialCountFactor, cfg.trialRewardMultiplier);
        String prof = ErrandText.path(giver.profession());
        Optional<Errand.ItemReward> item = Optional.empty();
        // From the fourth trial on only the TOP item is offered. Once its flag is set, these
        // trials carry no item.
        if (earn >= 4) {
            // The late trials pay the profession's TOP reward, unless already taken.
            boolean hasTop = pool.rewards().stream().anyMatch(r -> r.kind() == ErrandPools.RewardKind.TOP);
            if (hasTop && !state.flags.contains(topFlag(prof)))
                item = Optional.of(new Errand.ItemReward(
                        ErrandPools.RewardKind.TOP, giver.profession(), 1, random.nextLong()));
        } else if (!state.flags.contains(trialItemFlag(prof, earn))) {
            // Earlier trials pay one milestone item per trial tier, unless already granted.
            item = milestoneItem(pool, pack, random);
        }
        // The very first trial only asks the player to have an ender chest.
        List<Objective> objectives = earn == 1 && !state.flags.contains("trial")
                ? List.of(new Objective(Objective.Type.HAVE, "minecraft:ender_chest", false, 1, 0))
                : e.objectives();
        // The id carries the day and the earned tier, so the trial is stable for a day.
        return Optional.of(new Errand(giver.id() + "/" + day + "/trial" + earn, e.villager(),
                e.profession(), e.villagerType(), e.villagerLevel(), e.tier(), e.village(),
                Optional.of("trial." + earn), objectives, e.value(),
                e.emeralds(), e.xp(), item, e.reputation()));
    }

    /**
     * The big job a villager hands out once a week when contracts are enabled and the
     * player's standing with that villager has reached tier 4: titled {@code "contract"},
     * sized to about {@code contractMinutes}, paid with {@code contractRewardMultiplier}
     * and double reputation.
     */
    public static Optional<Errand> contract(ServerLevel level, Giver giver, ErrandsData.PlayerState state) {
        if (!ErrandsConfig.INSTANCE.contracts
                || Reputation.villagerTier(state, giver.id()) < Reputation.MAX_TIER) return Optional.empty();
        ErrandPools.Pool pool = ErrandPools.get(giver.profession());
        if (pool == null) return Optional.empty();
        long day = day(level);
        // The contract is seeded by week, so its parts and counts stay the same for all seven
        // days.
        long week = week(day);
        // Only plain tasks are considered, the same ones the trial prefers.
        List<ErrandPools.Task> plain = pool.tasks().stream()
                .filter(t -> t.title().isEmpty() && t.reward().isEmpty()).toList();
        // Prefer tasks reaching tier 4; widen to tier 3 when fewer than two of them are actions.
        List<ErrandPools.Task> top = plain.stream().filter(t -> t.maxTier() >= 4).toList();
        if (top.stream().filter(ErrandGenerator::isAction).count() < 2) {
            top = plain.stream().filter(t -> t.maxTier() >= 3).toList();
            // This check matters only after widening. The unwidened list already holds at least
            // two actions.
            if (top.isEmpty()) return Optional.empty(); // no tasks at all: skip the tier
        }
        // Tier 20 keeps the contract's random stream separate from pack and trial seeds.
        RandomSource random = RandomSource.create(seed(giver.id(), week, 20, 0));
        // The first two parts are drawn from action tasks when there are any, the
        // third from all candidates; parts are kept distinct.
        List<ErrandPools.Task> actions = top.stream().filter(ErrandGenerator::isAction).toList();
        Set<String> used = new HashSet<>();
        List<ErrandPools.Task> parts = new ArrayList<>();
        // pick avoids used keys until every candidate is used, so duplicates appear only when
        // candidates run out. The first draw is always new, so at least one part is kept. There
        // can be fewer than three.
        for (int i = 0; i < 3; i++) {
            List<ErrandPools.Task> from = (i < 2 && !actions.isEmpty()) ? actions : top;
            ErrandPools.Task task = pick(from, used, random);
            if (!used.add(task.key())) { // duplicate: redraw from all candidates
                task = pick(top, used, random);
            }
            if (used.add(task.key()) || !parts.contains(task)) {
                parts.add(task);
            }
        }
        // This guarantees no task appears twice, whatever the redraws produced.
        parts = parts.stream().distinct().toList();
        ErrandsConfig cfg = ErrandsConfig.INSTANCE;
        double part = cfg.contractMinutes / parts.size();
        List<Objective> objectives = new ArrayList<>();
        double value = 0;
        int emeralds = 0;
        int xp = 0;
        int reputation = 0;
        for (ErrandPools.Task task : parts) {
            // mid is the task's size at its middle count. The count is floored at 1 and the value
            // at 0.001, so the division below never divides by zero. For example, min 8, max 16
            // and value 0.5 give a mid of 6, and a 20-minute share then gives a factor of about
            // 3.33.
            double mid = Math.max(1, (task.min() + task.max()) / 2.0) * Math.max(task.value(), 0.001);
            // The clamp keeps each part between half and 64 times its normal size.
            double factor = Math.clamp(part / mid, 0.5, 64);
            Errand e = build(giver.id(), day, 0, giver.profession(), giver.type(), giver.level(),
                    5, giver.village(), task, pool, random, factor, cfg.contractRewardMultiplier);
            objectives.addAll(e.objectives());
            value += e.value();
            emeralds += e.emeralds();
            xp += e.xp();
            // The highest part's reputation is kept and then doubled when the contract is built.
            reputation = Math.max(reputation, e.reputation());
        }
        // The emerald cap applies to the summed parts. XP is not capped here.
        emeralds = Math.min(emeralds, cfg.contractMaxEmeralds);
        return Optional.of(new Errand(giver.id() + "/w" + week + "/contract",
                giver.id(), giver.profession(), giver.type(), giver.level(), 5, giver.village(),
                Optional.of("contract"), List.copyOf(objectives), value, emeralds, xp,
                Optional.empty(), reputation * 2));
    }

    /** The week index a contract is refreshed on. */
    public static long week(long day) {
        // floorDiv keeps negative days in week -1. Day 13 is week 1.
        return Math.floorDiv(day, 7);
    }

    /**
     * Does the task ask for something beyond delivering, crafting, smelting, station
     * use, planting, bonemealing or trading?
     */
    private static boolean isAction(ErrandPools.Task task) {
        // A single objective outside the listed types is enough to make the task an action.
        for (ErrandPools.ObjectiveTemplate o : task.objectives()) {
            switch (o.type()) {
                case DELIVER, CRAFT, SMELT, STATION, PLANT, BONEMEAL, TRADE -> { }
                default -> { return true; } // a kill / dig / biome / etc.: real doing
            }
        }
        return false;
    }

    /** Is this the weekly contract? */
    public static boolean isContract(Errand errand) {
        return errand.title().map("contract"::equals).orElse(false);
    }

    /**
     * The name (see {@link #taskNames}) of the task a board entry was generated from,
     * matched by tier range, title and objective shape.
     */
    public static Optional<String> taskNameOf(Errand errand) {
        // Tasks are checked in pool order, and the first match wins.
        for (Map.Entry<String, ErrandPools.Task> e : taskNames(errand.profession()).entrySet()) {
            ErrandPools.Task t = e.getValue();
            if (errand.tier() < t.minTier() || errand.tier() > t.maxTier()) continue;
            // Trial and contract titles are not task titles, so those errands are matched as
            // untitled.
            boolean titled = errand.title().isPresent() && !isTrial(errand) && !isContract(errand);
            // Skip the task when titled-ness differs, when both are titled with different titles,
            // or when the objective counts differ.
            if (titled != t.title().isPresent()
                    || titled
                    && !errand.title().get().equals(t.title().get())
                    || t.objectives().size() != errand.objectives().size()) continue;
            boolean same = true;
            for (int i = 0; i < t.objectives().size() && same; i++) {
                ErrandPools.ObjectiveTemplate o = t.objectives().get(i);
                Objective have = errand.objectives().get(i);
                // Counts are not compared because they are rolled per errand.
                same = o.type() == have.type() && o.target().equals(have.target())
                        && o.tag() == have.tag();
            }
            if (same) return Optional.of(e.getKey());
        }
        return Optional.empty();
    }

    /** Player flag: this character already took their profession's definitive TOP gear. */
    public static String topFlag(String professionPath) {
        return "top:" + professionPath;
    }

    /**
     * There is one flag per profession and trial tier, so each trial tier grants its milestone
     * item once.
     */
    public static String trialItemFlag(String professionPath, int trialTier) {
        return "trialitem:" + professionPath + ":" + trialTier;
    }

    /** A trial's milestone item, drawn from the pool's non-TOP rewards for the pack. */
    private static Optional<Errand.ItemReward> milestoneItem(ErrandPools.Pool pool, int pack,
                                                            RandomSource random) {
        List<ErrandPools.Reward> options = pool.rewards().stream()
                .filter(r -> r.kind() != ErrandPools.RewardKind.TOP)
                .filter(r -> r.minTier() <= pack && r.maxTier() >= pack).toList();
        if (options.isEmpty()) return Optional.empty();
        ErrandPools.Reward r = options.get(random.nextInt(options.size()));
        // The amount is drawn inclusively from min..max and then forced to at least 1.
        int amount = r.min() + (r.max() > r.min() ? random.nextInt(r.max() - r.min() + 1) : 0);
        return Optional.of(new Errand.ItemReward(
                r.kind(), r.id(), Math.max(1, amount), random.nextLong()));
    }

    /** Done = this ENCHANT_MAX errand's reforge task is already in the player's collection. */
    public static boolean reforgeDone(ErrandsData.PlayerState state, Errand errand) {
        // Only ENCHANT_MAX item errands can count as done reforges. Their task names start with
        // "reforge" (see taskName).
        if (errand.item().isEmpty()
                || errand.item().get().kind() != ErrandPools.RewardKind.ENCHANT_MAX) return false;
        Optional<String> name = taskNameOf(errand);
        return name.isPresent() && name.get().startsWith("reforge")
                && state.collection.getOrDefault(ErrandText.path(errand.profession()), Set.of())
                .contains(name.get());
    }

    public static boolean isTrial(Errand errand) {
        return errand.title().map(t -> t.startsWith("trial.")).orElse(false);
    }

    public static List<Errand> generate(UUID villager, long day, String profession, String type,
                                        int level, Optional<GlobalPos> village, int tier) {
        ErrandPools.Pool pool = ErrandPools.get(profession);
        List<Errand> out = new ArrayList<>();
        if (pool == null) return out;
        // Tiers are clamped to 1..5 because build indexes per-tier tables with tier-1.
        int pack = Math.clamp(tier, 1, 5);
        List<ErrandPools.Task> eligible = pool.tasks().stream()
                .filter(t -> pack >= t.minTier() && pack <= t.maxTier()).toList();
        if (eligible.isEmpty()) return out;
        Set<String> used = new HashSet<>();
        // There are never more slots than eligible tasks, so with distinct keys each slot gets a
        // task no earlier slot used.
        for (int slot = 0; slot < Math.min(MAX_SLOTS, eligible.size()); slot++) {
            // Each slot has its own seed. Because the used set is shared, a slot's pick still
            // depends on earlier slots.
            RandomSource random = RandomSource.create(seed(villager, day, pack, slot));
            ErrandPools.Task task = pick(eligible, used, random);
            used.add(task.key());
            out.add(build(villager, day, slot, profession, type, level, pack,
                    village, task, pool, random));
        }
        return out;
    }

    private static long seed(UUID villager, long day, int tier, int slot) {
        long h = villager.getMostSignificantBits() * -7046029254386353131L
                ^ villager.getLeastSignificantBits();
        // The +1 and +7 offsets make a day 0 or slot 0 still change the hash.
        h ^= (day + 1) * -4417276706812531889L;
        h ^= (slot + 7) * 1609587929392839161L;
        h ^= tier * 2870177450012600261L;
        // Folding the high bits down spreads them into the low bits.
        return h ^ (h >>> 31);
    }

    private static ErrandPools.Task pick(List<ErrandPools.Task> tasks, Set<String> used,
                                         RandomSource random) {
        // Unused tasks are preferred. When all are used, any task may repeat.
        List<ErrandPools.Task> fresh = tasks.stream().filter(t -> !used.contains(t.key())).toList();
        List<ErrandPools.Task> from = fresh.isEmpty() ? tasks : fresh;
        int total = from.stream().mapToInt(ErrandPools.Task::weight).sum();
        // The weights of the chosen list must sum to a positive number. With weights 3 and 1,
        // rolls 0-2 pick the first and 3 picks the second.
        int roll = random.nextInt(total);
        for (ErrandPools.Task t : from) {
            roll -= t.weight();
            if (roll < 0) return t;
        }
        return from.getLast();
    }

    /**
     * One hand-picked errand: a fresh instance of the task, priced by the normal
     * generator math. Id embeds a nanoTime stamp so repeats are distinct errands.
     */
    public static Errand forTask(Giver giver, long day, ErrandPools.Task task) {
        ErrandPools.Pool pool = ErrandPools.get(giver.profession());
        int tier = Math.clamp(task.minTier(), 1, 5);
        long stamp = System.nanoTime();
        // XOR with nanoTime makes every call roll differently.
        RandomSource random = RandomSource.create(seed(giver.id(), day, tier, 0) ^ stamp);
        Errand e = build(giver.id(), day, 0, giver.profession(), giver.type(), giver.level(),
                tier, giver.village(), task, pool, random);
        // The stamp in the id keeps repeated hand-picked errands distinct.
        return new Errand(giver.id() + "/" + day + "/t" + tier + "/given" + Long.toHexString(stamp),
                e.villager(), e.profession(), e.villagerType(), e.villagerLevel(), e.tier(),
                e.village(), e.title(), e.objectives(), e.value(), e.emeralds(), e.xp(),
                e.item(), e.reputation());
    }

    /**
     * Stable names for a profession's task pool, in pool order. Titled tasks use their
     * title; the rest get a key derived from their primary objective. Duplicate names
     * get a {@code .tN} suffix with the task's tier floor, and any remaining clash
     * gets trailing underscores.
     */
    public static Map<String, ErrandPools.Task> taskNames(String profession) {
        ErrandPools.Pool pool = ErrandPools.get(profession);
        Map<String, ErrandPools.Task> out = new LinkedHashMap<>();
        if (pool == null) return out;
        // pass 1: base keys; pass 2: disambiguate duplicates by tier floor.
        Map<String, Integer> seen = new HashMap<>();
        List<String> names = new ArrayList<>();
        for (ErrandPools.Task t : pool.tasks()) {
            String name = taskName(t);
            names.add(name);
            seen.merge(name, 1, Integer::sum);
        }
        // Example: two "kill.zombie" tasks with floors 1 and 3 become "kill.zombie.t1" and
        // "kill.zombie.t3". A second one with floor 1 becomes "kill.zombie.t1_".
        for (int i = 0; i < pool.tasks().size(); i++) {
            ErrandPools.Task t = pool.tasks().get(i);
            String name = names.get(i);
            if (seen.get(name) > 1) name += ".t" + t.minTier();
            while (out.containsKey(name)) name += "_";
            out.put(name, t);
        }
        return out;
    }

    private static String taskName(ErrandPools.Task t) {
        if (t.title().isPresent()) return t.title().get();
        // The first non-deliver objective names the task; otherwise the first objective.
        ErrandPools.ObjectiveTemplate main = t.objectives().stream()
                .filter(o -> o.type() != Objective.Type.DELIVER).findFirst()
                .orElse(t.objectives().getFirst());
        // An empty target adds no suffix. Slashes in the path become underscores so the name stays
        // one segment.
        String target = main.target().isEmpty() ? "" : "." + ErrandText.path(main.target()).replace('/', '_');
        // A reforge is named by its result.
        if (t.reward().isPresent() && t.reward().get().id().equals(main.target()))
            return "reforge" + target;
        // Single-objective and deliver-led tasks use only the main target.
        if (main.type() != Objective.Type.DELIVER && t.objectives().size() != 1) {
            // When the delivered item differs from the main target, both targets go in the name.
            ErrandPools.ObjectiveTemplate bring = t.objectives().stream()
                    .filter(o -> o.type() == Objective.Type.DELIVER).findFirst().orElse(main);
            return bring.target().equals(main.target()) ? main.type().key() + target
                    : main.type().key() + target + "." + ErrandText.path(bring.target()).replace('/', '_');
        }
        return main.type().key() + target;
    }

    /** Reputation awarded on completion, by tier (lower at low tiers = slower climb). */
    private static final int[][] REPUTATION = {{2, 3}, {3, 4}, {4, 5}, {5, 6}, {6, 8}};

    private static Errand build(UUID villager, long day, int slot, String profession, String type,
                                int level, int tier, Optional<GlobalPos> village,
                                ErrandPools.Task task, ErrandPools.Pool pool, RandomSource random) {
        return build(villager, day, slot, profession, type, level, tier, village, task, pool,
                random, 1.0, 1.0);
    }

    /**
     * @param countFactor scales the objective counts and the errand's value.
     * @param rewardFactor scales the reward budget and the market-price floor.
     */
    private static Errand build(UUID villager, long day, int slot, String profession, String type,
                                int level, int tier, Optional<GlobalPos> village,
                                ErrandPools.Task task, ErrandPools.Pool pool, RandomSource random,
                                double countFactor, double rewardFactor) {
        ErrandsConfig cfg = ErrandsConfig.INSTANCE;
        // The count is drawn inclusively from min..max.
        int count = task.min() + (task.max() > task.min()
                ? random.nextInt(task.max() - task.min() + 1) : 0);

        // Cap item quantities to something the player can plausibly hand over.
        for (ErrandPools.ObjectiveTemplate t : task.objectives()) {
            // Only exact, untagged item targets without a fixed count are capped, divided by their
            // factor. For example, a stack of 16 gives a cap of 64, and a factor of 2 limits count
            // to 32.
            if (t.type().target == Objective.Target.ITEM && !t.tag() && !t.target().isEmpty()
                    && t.fixedMin() <= 0) {
                count = Math.min(count, (int) Math.floor(itemCap(t.target()) / Math.max(t.factor(), 0.01)));
            }
        }
        // Count stays at least 1 even when a large factor floors the cap to 0.
        count = Math.max(1, count);

        List<Objective> objectives = new ArrayList<>();
        for (ErrandPools.ObjectiveTemplate t : task.objectives()) {
            int n;
            if (t.fixedMin() > 0) {
                // Fixed-count objectives ignore the task's count; countFactor still scales them below.
                n = t.fixedMin() + (t.fixedMax() > t.fixedMin()
                        ? random.nextInt(t.fixedMax() - t.fixedMin() + 1) : 0);
            } else {
                n = Math.max(1, (int) Math.round(count * t.factor()));
            }
            // countFactor is applied after both branches, then the per-objective cap.
            n = Math.max(1, (int) Math.round(n * countFactor));
            n = Math.min(n, maxCount(t));
            // Area-type intents are a single trip by nature.
            if (t.type() == Objective.Type.VISIT_STRUCTURE || t.type() == Objective.Type.VISIT_BIOME) {
                n = 1;
            }
            objectives.add(new Objective(t.type(), t.target(), t.tag(), n, t.minLevel()));
        }

        // Value uses the task count, not the per-objective counts.
        double value = count * task.value() * countFactor;
        // tier must be 1..5 to index the per-tier rate.
        double budget = value * cfg.tierEmeraldsPerMinute[tier - 1] * rewardFactor;
        int[] rep = REPUTATION[tier - 1];
        // The range is inclusive: tier 3 gives 4 or 5.
        int reputation = rep[0] + random.nextInt(rep[1] - rep[0] + 1);
        // Identical inputs give identical ids. Trials, contracts and forTask replace this id.
        String id = villager + "/" + day + "/t" + tier + "/" + slot;

        // Tasks with an authored reward pay it plus a quarter of the budget as XP, no emeralds.
        if (task.reward().isPresent()) {
            ErrandPools.Reward r = task.reward().get();
            int amount = r.min() + (r.max() > r.min() ? random.nextInt(r.max() - r.min() + 1) : 0);
            Optional<Errand.ItemReward> item = Optional.of(new Errand.ItemReward(
                    r.kind(), r.id(), amount, random.nextLong()));
            return new Errand(id, villager, profession, type, level, tier, village, task.title(),
                    List.copyOf(objectives), value, 0,
                    (int) Math.max(1, Math.round(budget * 0.25 * cfg.xpPerEmerald)), item, reputation);
        }

        Optional<Errand.ItemReward> item = Optional.empty();
        double rest = budget;

        int emeralds;
        int xp;
        if (tier == 1) {
            // Tier 1 pays either emeralds only (coin flip, when worth at least one) or XP only.
            if (rest >= 1.0 && random.nextBoolean()) {
                emeralds = (int) Math.max(1, Math.round(rest));
                xp = 0;
            } else {
                emeralds = 0;
                xp = (int) Math.max(1, Math.round(rest * cfg.xpPerEmerald));
            }
        } else {
            // Higher tiers split the budget between emeralds and XP.
            double share = 0.4 + random.nextDouble() * 0.3; // 40-70% of rest as emeralds
            emeralds = (int) Math.round(rest * share);
            xp = (int) Math.max(1, Math.round(rest * (1 - share) * cfg.xpPerEmerald));
        }
        // The cap comes before the market floor, so the floor can lift emeralds above
        // maxEmeraldsPerErrand.
        emeralds = Math.min(emeralds, cfg.maxEmeraldsPerErrand);

        // Floor: never below the items' market price scaled by the market premium.
        int market = (int) Math.ceil(count * task.market() * countFactor * cfg.marketPremium * rewardFactor);
        if (emeralds < market) {
            // XP is recomputed from the budget left after the floor. It may drop to 0 only at tier
            // 1.
            xp = (int) Math.max(tier == 1 ? 0 : 1, Math.round((budget - market) * cfg.xpPerEmerald));
            emeralds = market;
        }

        return new Errand(id, villager, profession, type, level, tier, village, task.title(),
                List.copyOf(objectives), value, emeralds, xp, item, reputation);
    }

    /** Per-objective quantity cap so a generated errand can never exceed the stated ceiling. */
    private static int maxCount(ErrandPools.ObjectiveTemplate t) {
        if (t.type().target == Objective.Target.BLOCK) return 256;
        if (t.type().target != Objective.Target.ITEM) return 128;
        if (!t.tag() && !t.target().isEmpty()) return itemCap(t.target());
        return 256;
    }

    private static int itemCap(String id) {
        int stack = BuiltInRegistries.ITEM.getOptional(Identifier.parse(id))
                .map(i -> i.getDefaultMaxStackSize()).orElse(64);
        // Unstackable items cap at 16 and others at four stacks: 16 gives 64 and 64 gives 256. An
        // unregistered id counts as a stack of 64.
        return stack == 1 ? 16 : stack * 4;
    }

    private record ItemChoice(Errand.ItemReward reward, double value) {}

    private static Optional<ItemChoice> chooseItem(ErrandPools.Pool pool, int tier, double portion,
                                                   RandomSource random) {
        List<ItemChoice> options = new ArrayList<>();
        long seed = random.nextLong();
        for (ErrandPools.Reward r : pool.rewards()) {
            if (r.minTier() > tier || r.maxTier() < tier) continue;
            switch (r.kind()) {
                case LOOT -> {
                    // Options may exceed the portion by up to 30%. All options share one seed.
                    if (r.value() <= portion * 1.3) {
                        options.add(new ItemChoice(new Errand.ItemReward(
                                r.kind(), r.id(), 1, seed), r.value()));
                    }
                }
                case ITEM -> {
                    // The amount that fits the portion is clamped into the reward's min..max
                    // range.
                    int amount = Math.clamp((long) Math.floor(portion / r.value()), r.min(), r.max());
                    double v = amount * r.value();
                    if (v <= portion * 1.3) {
                        options.add(new ItemChoice(new Errand.ItemReward(
                                r.kind(), r.id(), amount, seed), v));
                    }
                }
                case ENCHANT, ENCHANT_MAX -> {
                    int levels = Math.clamp((long) Math.floor(portion / r.value()), r.min(), r.max());
                    double v = levels * r.value();
                    if (v <= portion * 1.3) {
                        options.add(new ItemChoice(new Errand.ItemReward(
                                r.kind(), r.id(), levels, seed), v));
                    }
                }
                default -> { }
            }
        }
        if (options.isEmpty()) return Optional.empty();
        return Optional.of(options.get(random.nextInt(options.size())));
    }
}
