/*
 * Keeps an ordered table that maps advancement ids to tests on a player and their saved errand
 * state, and awards each advancement whose test now passes. check loads the player's state and
 * runs a one-time backfill of the per-profession task collection from the errand history. It then
 * walks the table in registration order, skipping ids with no loaded advancement and advancements
 * already done, and awards the rest when their test passes. A test that throws is logged at debug
 * level and skipped, so one failure does not stop the others. collection compares a player's
 * finished task names with the generator's full list for a profession.
 */
package net.zennonor.villagersremember;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Milestones {
	/**
	 * The bare names form the collection advancement suffixes and the keys of state.collection;
	 * collection prefixes them with "minecraft:" when it asks the generator for task names.
	 */
	public static final List<String> COLLECTION = List.of("armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher", "leatherworker", "librarian", "mason", "nitwit", "shepherd", "toolsmith", "weaponsmith");

	/**
	 * The LinkedHashMap keeps insertion order, so check tests and awards entries in the order they
	 * are added below.
	 */
	private static final Map<String, BiPredicate<ServerPlayer, ErrandsData.PlayerState>> ALL = new LinkedHashMap<>();

	static {
		// The root unlocks on any sign of play: a completed errand, an active one, or a discovered
		// place.
		ALL.put("root", (p, s) -> s.completed > 0 || !s.active.isEmpty() || !s.discovered.isEmpty());

		// Errands
		ALL.put("errands/first", (p, s) -> s.completed >= 1);
		ALL.put("errands/ten", (p, s) -> s.completed >= 10);
		ALL.put("errands/fifty", (p, s) -> s.completed >= 50);
		ALL.put("errands/two_hundred", (p, s) -> s.completed >= 200);
		// Passes if any collected task name, in any profession, starts with the prefix.
		ALL.put("errands/order", (p, s) -> anyTask(s, "order."));
		ALL.put("errands/reforge", (p, s) -> anyTask(s, "reforge"));
		ALL.put("errands/top", (p, s) -> s.flags.contains("top_reward"));

		// Reputation
		ALL.put("trust/acquaintance", (p, s) -> villagersAt(s, 1) >= 1);
		ALL.put("trust/trial", (p, s) -> s.flags.contains("trial"));
		ALL.put("trust/best_friend", (p, s) -> villagersAt(s, Reputation.MAX_TIER) >= 1);
		ALL.put("trust/close_circle", (p, s) -> villagersAt(s, Reputation.MAX_TIER) >= 5);
		// Sums the counts over all contract keys, so a map of {a:0, b:1} totals 1 and passes.
		ALL.put("contracts/first", (p, s) -> s.contracts.values().stream().mapToInt(Integer::intValue).sum() >= 1);
		ALL.put("contracts/legend", (p, s) -> !s.legends.isEmpty());
		ALL.put("contracts/all_legends", (p, s) -> s.legends.containsAll(Legends.professions()));
		ALL.put("villages/known", (p, s) -> bestVillageTier(s) >= 1);
		ALL.put("villages/respected", (p, s) -> bestVillageTier(s) >= Reputation.RESPECTED_TIER);
		ALL.put("villages/hero", (p, s) -> bestVillageTier(s) >= Reputation.MAX_TIER);
		ALL.put("villages/patron", (p, s) -> !s.patronOf.isEmpty());
		ALL.put("villages/weekly", (p, s) -> s.weeklyDone >= 1);

		// Explorer
		ALL.put("explore/first", (p, s) -> s.discovered.size() >= 1);
		ALL.put("explore/five", (p, s) -> s.discovered.size() >= 5);
		ALL.put("explore/fifteen", (p, s) -> s.discovered.size() >= 15);
		ALL.put("explore/thirty", (p, s) -> s.discovered.size() >= 30);

		// Benefactor
		ALL.put("treasury/first", (p, s) -> s.treasurySent >= 1);
		ALL.put("treasury/income", (p, s) -> Treasury.entries(p, s).stream()
				.mapToDouble(Treasury.Entry::perDay).sum() >= 1);
		// check returns early when there is no server, so the server passed here is non-null.
		ALL.put("treasury/network", (p, s) -> Treasury.friendlyVillages(p.level().getServer(), s) >= 5);
		ALL.put("fame/helper", (p, s) -> Fame.title(s) >= 1);
		ALL.put("fame/benefactor", (p, s) -> Fame.title(s) >= 2);
		ALL.put("fame/legend", (p, s) -> Fame.title(s) >= Fame.MAX_TITLE);

		// Collection
		for (String prof : COLLECTION)
			ALL.put("collection/" + prof, (p, s) -> collected(s, prof));
		ALL.put("collection/all", (p, s) -> {
			// A profession with no task names never counts as collected, so in that case this
			// entry cannot pass.
			for (String profession : COLLECTION) if (!collected(s, profession)) return false;
			return true;
		});
	}

	/** Grants whatever the player has earned; safe to call any time a counter moves */
	public static void check(ServerPlayer player) {
		MinecraftServer server = player.level().getServer();
		if (server == null) return;
		ErrandsData.PlayerState state = ErrandService.state(player);
		// One-time migration: fills the collection from the errands already in the history.
		if (state.flags.add("collection_v1")) {
			for (Errand e : state.history)
				ErrandGenerator.taskNameOf(e).ifPresent(n -> state.collection
						.computeIfAbsent(ErrandText.path(e.profession()), k -> new LinkedHashSet<>())
						.add(n));
			ErrandsData.get(server).setDirty();
		}
		for (Map.Entry<String, BiPredicate<ServerPlayer, ErrandsData.PlayerState>> e : ALL.entrySet()) {
			AdvancementHolder holder = server.getAdvancements().get(VillagersRemember.id(e.getKey()));
			// An id with no loaded advancement is skipped without running its test.
			if (holder == null) continue;
			// Advancements already done are not tested again.
			if (player.getAdvancements().getOrStartProgress(holder).isDone()) continue;
			boolean met;
			try {
				met = e.getValue().test(player, state);
			} catch (RuntimeException ex) {
				VillagersRemember.LOG.debug("Advancement check {} failed", e.getKey(), ex);
				continue;
			}
			// "done" is the criterion name that award completes.
			if (met) player.getAdvancements().award(holder, "done");
		}
	}

	/**
	 * Returns the map's live key view, in registration order.
	 */
	public static Set<String> ids() { return ALL.keySet(); }

	/** {done,total} per profession: the names of the tasks that could come up vs what the player has completed. */
	public static int[] collection(ErrandsData.PlayerState state, String profession) {
		Set<String> names = ErrandGenerator.taskNames("minecraft:" + profession).keySet();
		Set<String> done = state.collection.getOrDefault(profession, Set.of());
		int n = 0;
		// Only names the generator still offers are counted, so done never exceeds total; with
		// names {a,b,c} and stored {a,c,x} the result is {2,3}.
		for (String name : names) if (done.contains(name)) n++;
		return new int[] {n, names.size()};
	}

	private static boolean collected(ErrandsData.PlayerState state, String profession) {
		int[] c = collection(state, profession);
		// A total of 0 returns false, so an empty profession is never complete.
		return c[1] > 0 && c[0] >= c[1];
	}

	private static boolean anyTask(ErrandsData.PlayerState state, String prefix) {
		for (Set<String> names : state.collection.values())
			for (String n : names) if (n.startsWith(prefix)) return true;
		return false;
	}

	/** Number of villagers whose trust has reached at least that tier. */
	private static int villagersAt(ErrandsData.PlayerState state, int tier) {
		int n = 0;
		// Only villagers with a stored reputation entry are counted.
		for (UUID id : state.villagerRep.keySet()) if (Reputation.villagerTier(state, id) >= tier) n++;
		return n;
	}

	private static int bestVillageTier(ErrandsData.PlayerState state) {
		int best = 0;
		for (String key : state.villageRep.keySet()) {
			GlobalPos center = ErrandsData.parseVillageKey(key);
			// Keys that do not parse are skipped, and the result stays 0 when no village
			// qualifies.
			if (center != null) best = Math.max(best, Reputation.villageTier(state, Optional.of(center)));
		}
		return best;
	}

	private Milestones() {}
}
