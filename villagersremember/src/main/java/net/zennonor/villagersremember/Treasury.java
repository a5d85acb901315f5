package net.zennonor.villagersremember;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The village treasuries.
 *
 * <p>Every worker who counts for a player pays her village's treasury a daily share. A village is
 * worth the sum over its counted residents, with diminishing returns, multiplied by the village's
 * own standing. On top of that the player's <em>card network</em> (friendly villages) multiplies
 * what every treasury pays.
 *
 * <p>The money waits. It leaves through the ender chest, on demand, as fresh emeralds.
 */
public final class Treasury {

	/** One treasury as the gate shows it. */
	public record Entry(String key, GlobalPos center, Optional<VillageRegistry.Village> village,
			double perDay, double waiting, int counted) {
	}

	private Treasury() {
	}

	/**
	 * What a treasury pays for a single day.
	 *
	 * <p>Contributions are sorted best-first and discounted as {@code 1 / (1 + i / 15)}, so the
	 * first resident pays in full and the sixteenth for half. The sum is multiplied by the
	 * village's own standing.
	 *
	 * @param shares     each resident who counts here, that villager's daily share (0 = not paying)
	 * @param villageTier the village's standing: 0 stranger .. 4 family
	 * @return emeralds per in-game day, before any network bonus
	 */
	public static double formula(List<Double> shares, int villageTier) {
		ErrandsConfig cfg = ErrandsConfig.INSTANCE;
		List<Double> sorted = new ArrayList<>(shares);
		// Non-positive shares are dropped before sorting, so they take no discount slot and do not
		// push later residents further down the curve.
		sorted.removeIf(share -> share <= 0.0);
		sorted.sort(Comparator.reverseOrder());
		double sum = 0.0;
		for (int i = 0; i < sorted.size(); i++) {
			// The 15.0 keeps the division in floating point. Shares 2, 1, 1 give 2/1 + 1/(16/15) +
			// 1/(17/15) ≈ 2 + 0.9375 + 0.882 ≈ 3.82.
			sum += sorted.get(i) / (1.0 + i / 15.0);
		}
		// The tier is clamped to 0..4 so an out-of-range standing reads the nearest end of the
		// multiplier table.
		return sum * cfg.treasuryVillageMultiplier[Math.clamp(villageTier, 0, Reputation.MAX_TIER)];
	}

	/** Emeralds a day for one village, by that player's own book — capped by {@code treasuryDailyCap}. */
	public static double perDay(ErrandsData.PlayerState state, VillageRegistry.Village village) {
		ErrandsConfig cfg = ErrandsConfig.INSTANCE;
		List<Double> shares = new ArrayList<>();
		for (VillageRegistry.Resident resident : village.workers()) {
			// The villager tier indexes treasuryShare directly, without clamping, so it has to
			// stay within that table.
			shares.add(cfg.treasuryShare[Reputation.villagerTier(state, resident.id)]);
		}
		double raw = formula(shares, Reputation.villageTier(state, Optional.of(village.center)));
		// The cap applies before the network multiplier, which settle and entries add later, so
		// with a bonus a village can pay more than treasuryDailyCap a day.
		return Math.min(raw, cfg.treasuryDailyCap);
	}

	/** How many of a village's workers count for this player — not the sum, the number. */
	public static int counted(ErrandsData.PlayerState state, VillageRegistry.Village village) {
		int n = 0;
		for (VillageRegistry.Resident resident : village.workers()) {
			// This uses the same test as the filter in formula: a worker counts only when the
			// share for that tier is positive.
			if (ErrandsConfig.INSTANCE.treasuryShare[Reputation.villagerTier(state, resident.id)] > 0.0) {
				n++;
			}
		}
		return n;
	}

	/** The multiplier a card network grants, capped at {@code networkBonusMax}. */
	public static double networkBonus(int friendlyVillages) {
		ErrandsConfig cfg = ErrandsConfig.INSTANCE;
		// The bonus grows linearly up to the cap. With 0.05 per village and a max of 0.25, six
		// friendly villages give 0.25, not 0.30.
		return Math.min(cfg.networkBonusMax, friendlyVillages * cfg.networkBonusPerVillage);
	}

	/** How many villages this player counts as friendly — the size of her card network. */
	public static int friendlyVillages(MinecraftServer server, ErrandsData.PlayerState state) {
		int friendly = 0;
		for (String key : keys(state)) {
			GlobalPos center = ErrandsData.parseVillageKey(key);
			// Keys that do not parse are skipped. Standing 2 or above counts as friendly.
			if (center != null && Reputation.villageTier(state, Optional.of(center)) >= 2) {
				friendly++;
			}
		}
		return friendly;
	}

	// --- THE TABLE ---

	/**
	 * Re-key a player's accounts to current village anchors.
	 *
	 * <p>A village's centre can change, or become resolvable, after a key was written. Keys that no
	 * longer resolve to any village drop their discovery entry; keys that resolve to a different
	 * centre are folded into that centre's key.
	 */
	public static void normalize(MinecraftServer server, ErrandsData.PlayerState state) {
		VillageRegistry registry = VillageRegistry.get(server);
		boolean changed = false;
		// keys() builds a new set, so removing entries from the player's maps inside this loop
		// does not disturb the iteration.
		for (String key : keys(state)) {
			GlobalPos parsed = ErrandsData.parseVillageKey(key);
			Optional<VillageRegistry.Village> village = parsed != null ? registry.resolve(parsed) : Optional.empty();
			if (village.isEmpty()) {
				// An unresolvable key loses only its discovery entry. Reputation, waiting money
				// and paid-until stay under the old key.
				if (state.discovered.remove(key) != null) {
					changed = true;
				}
				continue;
			}
			String current = ErrandsData.villageKey(village.get().center);
			if (current.equals(key)) {
				continue;
			}
			// Fold the orphaned key into its anchor: reputation takes the better number, discovery the
			// earlier day, the waiting money is added up and the paid-until day takes the later one.
			Integer rep = state.villageRep.remove(key);
			if (rep != null) {
				state.villageRep.merge(current, rep, Math::max);
			}
			Long found = state.discovered.remove(key);
			if (found != null) {
				state.discovered.merge(current, found, Math::min);
			}
			Double waiting = state.treasury.remove(key);
			if (waiting != null) {
				state.treasury.merge(current, waiting, Double::sum);
			}
			Long paid = state.paidUntil.remove(key);
			if (paid != null) {
				state.paidUntil.merge(current, paid, Math::max);
			}
			// The anchor is tracked only if the old key was tracked.
			if (state.trackedVillages.remove(key)) {
				state.trackedVillages.add(current);
			}
			changed = true;
		}
		if (changed) {
			ErrandsData.get(server).setDirty();
		}
	}

	/** Every village this player has an account with — met OR discovered. */
	public static Set<String> keys(ErrandsData.PlayerState state) {
		// Discovered keys come first, then reputation-only keys. A key in both maps appears once.
		Set<String> keys = new LinkedHashSet<>(state.discovered.keySet());
		keys.addAll(state.villageRep.keySet());
		return keys;
	}

	/**
	 * Settle the treasuries up to {@code today}.
	 *
	 * <p>Idempotent per (player, village) and per day: a day already paid is never paid again, and
	 * money only leaves when someone takes it out. A village with nobody paying accrues nothing —
	 * and never goes negative. {@code paidUntil} starts at today. What waits is capped at
	 * {@code treasuryKeepDays} days of income.
	 */
	public static void settle(MinecraftServer server, ErrandsData.PlayerState state, long today) {
		// Keys are normalized first so that each village accrues under a single key.
		normalize(server, state);
		ErrandsConfig cfg = ErrandsConfig.INSTANCE;
		VillageRegistry registry = VillageRegistry.get(server);
		// The multiplier is computed once from the current card network and applies to every
		// village in this pass.
		double multiplier = 1.0 + networkBonus(friendlyVillages(server, state));
		for (String key : keys(state)) {
			long from = state.paidUntil.getOrDefault(key, today);
			// paid-until moves to today before any of the skips below. Days when the village was
			// unresolvable or paid nothing are used up, not carried forward. A key seen for the
			// first time accrues nothing until a later day.
			state.paidUntil.put(key, today);
			if (from >= today) {
				continue;
			}
			GlobalPos center = ErrandsData.parseVillageKey(key);
			Optional<VillageRegistry.Village> village = center != null ? registry.byCenter(center) : Optional.empty();
			if (village.isEmpty()) {
				continue; // not resolvable right now — these days are not paid
			}
			double daily = perDay(state, village.get()) * multiplier;
			if (daily <= 0.0) {
				continue; // no one here pays — and no one is charged
			}
			// With daily 3, from day 5 and today 8, this adds 9. The cap uses today's rate, so a
			// balance built at a higher rate is cut down to the new cap.
			double waiting = state.treasury.getOrDefault(key, 0.0) + daily * (today - from);
			state.treasury.put(key, Math.min(waiting, daily * cfg.treasuryKeepDays));
		}
		ErrandsData.get(server).setDirty();
	}

	// --- THE GATE ---

	/**
	 * Every treasury of a resolvable village this player has an account with — richest take first,
	 * ties broken by distance to the player in her own dimension.
	 */
	public static List<Entry> entries(ServerPlayer player, ErrandsData.PlayerState state) {
		MinecraftServer server = player.level().getServer();
		normalize(server, state); // consolidate keys before listing them
		VillageRegistry registry = VillageRegistry.get(server);
		double multiplier = 1.0 + networkBonus(friendlyVillages(server, state));
		List<Entry> out = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (String key : keys(state)) {
			GlobalPos center = ErrandsData.parseVillageKey(key);
			if (center == null) {
				continue;
			}
			Optional<VillageRegistry.Village> village = registry.byCenter(center);
			if (village.isEmpty()) {
				continue;
			}
			// Several keys may still lead to the same village — one row per anchor.
			GlobalPos canonical = village.get().center;
			if (!seen.add(ErrandsData.villageKey(canonical))) {
				continue;
			}
			double perDay = village.map(v -> perDay(state, v) * multiplier).orElse(0.0);
			int counted = village.map(v -> counted(state, v)).orElse(0);
			out.add(new Entry(key, canonical, village, perDay, state.treasury.getOrDefault(key, 0.0), counted));
		}
		// Negating perDay sorts richest first. A treasury in another dimension sorts after
		// same-dimension ones of equal income.
		out.sort(Comparator.comparingDouble((Entry e) -> -e.perDay())
				.thenComparingDouble(e -> e.center().dimension().equals(player.level().dimension())
						? e.center().pos().distSqr(player.blockPosition()) : Double.MAX_VALUE));
		return out;
	}

	/** Everything that is owed, as fresh emeralds in the player's own ender chest. */
	public static int sendToEnderChest(ServerPlayer player, ErrandsData.PlayerState state) {
		PlayerEnderChestContainer chest = player.getEnderChestInventory();
		int sent = 0;
		// Every balance on the books, also one whose village no longer resolves and so left keys().
		for (String key : state.treasury.keySet()) {
			double waiting = state.treasury.getOrDefault(key, 0.0);
			// Only whole emeralds leave. The fraction stays on the books.
			int whole = (int) Math.floor(waiting);
			while (whole > 0) {
				// Emeralds go in batches of at most 64, one full stack each.
				int n = Math.min(whole, 64);
				ItemStack left = chest.addItem(new ItemStack(Items.EMERALD, n));
				int moved = n - left.getCount();
				sent += moved;
				whole -= moved;
				waiting -= moved;
				if (moved < n) {
					break; // the chest is full — whatever did not fit stays on the books
				}
			}
			state.treasury.put(key, waiting);
			if (whole > 0) {
				break; // full means full, for every village
			}
		}
		// The data is marked dirty even when nothing was moved.
		ErrandsData.get(player.level().getServer()).setDirty();
		return sent;
	}

	/** The money that is waiting in the books of this player, entire. */
	public static double waiting(ErrandsData.PlayerState state) {
		double total = 0.0;
		for (double v : state.treasury.values()) {
			total += v;
		}
		return total;
	}
}
