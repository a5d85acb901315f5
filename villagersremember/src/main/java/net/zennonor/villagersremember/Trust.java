package net.zennonor.villagersremember;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * The gradual trust circles.
 *
 * <p>Per player and village, a circle holds the villagers who may give that player errands. It
 * opens with everyone the player has already dealt with, takes in villagers who remember her
 * through their gossip or a trade, and grows by what she has earned in the village.
 *
 * <p>When trust is off, or the giver's village cannot be resolved, every worker gives errands.
 */
public final class Trust {

	/** Trading gossip a villager must hold about the player to remember her. */
	private static final int REMEMBERED_TRADING = 20;

	/**
	 * The circle of one player at one village — persisted.
	 *
	 * <p>Members are never removed; a lost villager stays in the list and is only marked as lost.
	 */
	public static final class Circle {
		/** Everyone who may be asked — a newcomer lands at the END. */
		public final List<UUID> members = new ArrayList<>();
		/** Lost members and the in-game day they were lost. */
		public final Map<UUID, Long> lost = new HashMap<>();
		/** Members currently in zombie form, and the in-game day they turned. */
		public final Map<UUID, Long> zombies = new HashMap<>();
		/** Merit added by orders the player helped with. */
		public int bonus;
		/** How many members were granted by earned privilege. */
		public int granted;
		/** Server tick of the last fill pass — it runs at most once per tick. */
		private transient long checkedTick = -1L;
	}

	// --- PURE RULES ---

	/** Whether trust circles are active at all. */
	public static boolean enabled() {
		return ErrandsConfig.INSTANCE.gradualTrust;
	}

	/**
	 * May this giver ask this player for an errand at all?
	 *
	 * <p>Off → yes. A giver without a village, or whose village cannot be resolved → yes. Otherwise
	 * only a member of the player's circle in that village.
	 */
	public static boolean trusts(MinecraftServer server, ErrandsData.PlayerState state, ErrandGenerator.Giver giver) {
		// The default is permissive. Only a resolved village with trust on restricts who may give
		// errands.
		if (!enabled() || giver.village().isEmpty()) {
			return true;
		}
		Optional<VillageRegistry.Village> village = VillageRegistry.get(server).byCenter(giver.village().get());
		if (village.isEmpty()) {
			return true;
		}
		return circle(server, state, village.get()).members.contains(giver.id());
	}

	// --- THE CIRCLE ---

	/** The circle of this player at this village — created at first contact, filled once per tick. */
	public static Circle circle(MinecraftServer server, ErrandsData.PlayerState state, VillageRegistry.Village village) {
		String key = ErrandsData.villageKey(village.center);
		Circle circle = state.circles.get(key);
		if (circle == null) {
			circle = new Circle();
			state.circles.put(key, circle);
			// start runs only when the circle is created. Because checkedTick is still -1, fill
			// then runs in the same call.
			start(server, state, village, circle);
		}
		if (circle.checkedTick != server.getTickCount()) {
			circle.checkedTick = server.getTickCount();
			fill(server, state, village, circle);
		}
		return circle;
	}

	/** Fill the circle again now, even if it was already filled this tick. */
	public static Circle refresh(MinecraftServer server, ErrandsData.PlayerState state, VillageRegistry.Village village) {
		Circle circle = state.circles.get(ErrandsData.villageKey(village.center));
		if (circle != null) {
			// Resetting checkedTick makes the circle() call below fill again. If no circle exists,
			// circle() creates it.
			circle.checkedTick = -1L;
		}
		return circle(server, state, village);
	}

	/**
	 * First visit: the circle opens with every resident she has reputation with, an active errand
	 * for or a finished errand from — best reputation first.
	 */
	private static void start(MinecraftServer server, ErrandsData.PlayerState state,
			VillageRegistry.Village village, Circle circle) {
		List<UUID> known = new ArrayList<>();
		for (VillageRegistry.Resident resident : village.residents.values()) {
			// Any non-zero reputation counts, negative too.
			boolean worked = Reputation.villager(state, resident.id) != 0
					|| state.active.stream().anyMatch(a -> a.errand.villager().equals(resident.id))
					|| state.history.stream().anyMatch(e -> e.villager().equals(resident.id));
			if (worked) {
				known.add(resident.id);
			}
		}
		// The list is sorted by descending reputation, so the best-known resident comes first.
		known.sort(Comparator.comparingInt(
				(UUID id) -> -Reputation.villager(state, id)));
		circle.members.addAll(known);
		// Starting members count as granted, so they use up earned slots.
		circle.granted = known.size();
		ErrandsData.get(server).setDirty();
	}

	/**
	 * How many the player has EARNED in this village: 1 + Σ member tiers + village tier bonus, plus
	 * the orders she helped with.
	 */
	public static int earned(ErrandsData.PlayerState state, VillageRegistry.Village village, Circle circle) {
		int tiers = 0;
		for (UUID id : circle.members) {
			tiers += Reputation.villagerTier(state, id);
		}
		ErrandsConfig cfg = ErrandsConfig.INSTANCE;
		int villageTier = Reputation.villageTier(state, Optional.of(village.center));
		// The tier is clamped to the table's length, so any table size is read within bounds.
		int fromVillage = cfg.trustVillageBonus[Math.clamp(villageTier, 0, cfg.trustVillageBonus.length - 1)];
		// A negative bonus means no limit: the whole village may ask.
		if (fromVillage < 0) {
			// With this count fill keeps adding until next() finds nobody left.
			return 10000;
		}
		// Lost members' tiers still count. Tiers 1, 2 and 0, a village bonus of 1 and a merit of 2
		// give 1 + 3 + 1 + 2 = 7.
		return 1 + tiers + fromVillage + circle.bonus;
	}

	/** How many members are not lost. */
	private static int living(Circle circle) {
		int alive = 0;
		for (UUID id : circle.members) {
			if (!circle.lost.containsKey(id)) {
				alive++;
			}
		}
		return alive;
	}

	/**
	 * Loaded villagers whose gossip remembers the player (major positive, or enough trading) join
	 * the circle.
	 *
	 * @return whether anyone was taken in
	 */
	private static boolean remembered(MinecraftServer server, ErrandsData.PlayerState state, VillageRegistry.Village village, Circle circle) {
		ServerLevel level = server.getLevel(village.center.dimension());
		if (level == null) {
			return false;
		}
		boolean added = false;
		for (VillageRegistry.Resident resident : village.residents.values()) {
			// These are the same exclusions as in next(): no babies, no existing members, and only
			// professions that have an errand pool.
			if (resident.baby || circle.members.contains(resident.id) || ErrandPools.get(resident.profession) == null) {
				continue;
			}
			Villager villager = Villages.loaded(level, resident.id);
			if (villager == null) {
				continue; // not loaded: its gossip cannot be read
			}
			Object2IntMap<GossipType> memory = villager.getGossips().getGossipEntries().get(state.id);
			// The villager remembers the player with any major-positive gossip, or with trading
			// gossip of at least REMEMBERED_TRADING.
			if (memory != null && (memory.getInt(GossipType.MAJOR_POSITIVE) > 0 || memory.getInt(GossipType.TRADING) >= REMEMBERED_TRADING)) {
				circle.members.add(resident.id);
				tell(server, state, resident.id, "trust.known");
				added = true;
			}
		}
		return added;
	}

	/**
	 * Bring the circle up to what the player has earned. If every member is lost, one newcomer
	 * joins once a day has passed since the last loss.
	 */
	private static void fill(MinecraftServer server, ErrandsData.PlayerState state, VillageRegistry.Village village, Circle circle) {
		boolean changed = remembered(server, state, village, circle);
		// The normal path runs while someone is alive, or while the circle is still empty. A
		// non-empty circle whose members are all lost takes the other branch.
		if (living(circle) != 0 || circle.members.isEmpty()) {
			int earned = earned(state, village, circle);
			// Lost members stay counted in granted, so a loss does not free an earned slot.
			while (circle.granted < earned) {
				Optional<VillageRegistry.Resident> next = next(state, village, circle);
				if (next.isEmpty()) {
					break; // the village has nobody else left
				}
				circle.members.add(next.get().id);
				// granted is 0 only for the very first grant of an empty circle.
				tell(server, state, next.get().id, circle.granted == 0 ? "trust.first" : "trust.new");
				circle.granted++;
				changed = true;
			}
		} else {
			long today = ErrandGenerator.day(server.overworld());
			// Once someone is added, the next fill sees a living member and takes the normal path.
			// So at most one newcomer joins per all-lost spell.
			long lastLost = circle.lost.values().stream().mapToLong(Long::longValue).max().orElse(today);
			// The newcomer arrives only on a later day than the most recent loss, never on the
			// same day.
			if (today > lastLost) {
				Optional<VillageRegistry.Resident> next = next(state, village, circle);
				if (next.isPresent()) {
					circle.members.add(next.get().id);
					tell(server, state, next.get().id, "trust.first");
					changed = true;
				}
			}
		}
		if (changed) {
			ErrandsData.get(server).setDirty();
		}
	}

	/** Who joins next: a profession not yet among the living members first, then nearest, then by a stable per-player order. */
	private static Optional<VillageRegistry.Resident> next(ErrandsData.PlayerState state, VillageRegistry.Village village, Circle circle) {
		Set<String> trades = new HashSet<>();
		BlockPos near = null;
		for (UUID id : circle.members) {
			VillageRegistry.Resident resident = village.residents.get(id);
			if (resident != null && !circle.lost.containsKey(id)) {
				trades.add(resident.profession);
				if (near == null) {
					near = BlockPos.of(resident.anchor);
				}
			}
		}
		// The distance reference is the anchor of the earliest-listed living member. With no
		// living member, distance is ignored.
		final BlockPos from = near;
		return village.residents.values().stream()
				.filter(r -> !r.baby && !circle.members.contains(r.id) && ErrandPools.get(r.profession) != null)
				.min(Comparator.<VillageRegistry.Resident>comparingInt(r -> trades.contains(r.profession) ? 1 : 0)
						.thenComparingDouble(r -> from == null ? 0 : from.distSqr(BlockPos.of(r.anchor)))
						.thenComparingInt(r -> order(state.id, r.id)));
	}

	/** A stable order of villagers, different for each player. */
	private static int order(UUID player, UUID villager) {
		// A name-based UUID of the pair gives the same value across restarts, and a different
		// order for each player.
		return UUID.nameUUIDFromBytes((player + "/" + villager).getBytes(StandardCharsets.UTF_8)).hashCode();
	}

	private static void tell(MinecraftServer server, ErrandsData.PlayerState state, UUID villager, String key) {
		ServerPlayer player = server.getPlayerList().getPlayer(state.id);
		if (player == null) {
			return; // offline: nobody to tell
		}
		String name = ErrandText.villagerName(player, villager, Villages.loaded(server.overworld(), villager));
		player.sendSystemMessage(Lang.tr(player, key, name).withStyle(ChatFormatting.YELLOW));
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
				SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.6F, 1.0F);
	}

	// --- EVENTS ---

	/** The first circle member who is neither lost nor a zombie. */
	public static Optional<UUID> trusted(MinecraftServer server, ErrandsData.PlayerState state, VillageRegistry.Village village) {
		Circle circle = circle(server, state, village);
		return circle.members.stream()
				.filter(id -> !circle.lost.containsKey(id) && !circle.zombies.containsKey(id))
				.findFirst();
	}

	/** An order she helped with: the circle's merit grows by one and the circle is filled again. */
	public static void orderHelped(MinecraftServer server, ErrandsData.PlayerState state, VillageRegistry.Village village) {
		Circle circle = circle(server, state, village);
		circle.bonus++;
		// The second call is needed because circle() above may already have filled the circle this
		// tick. refresh forces another fill so the new merit counts at once.
		refresh(server, state, village);
		ErrandsData.get(server).setDirty();
	}

	/** A villager who gives errands and traded up with the player joins her circle in his village. */
	public static void tradedUp(ServerPlayer player, Villager villager) {
		if (!enabled() || !ErrandGenerator.givesErrands(villager)) {
			return;
		}
		MinecraftServer server = player.level().getServer();
		Optional<VillageRegistry.Village> village = VillageRegistry.get(server).villageOf(villager.getUUID());
		if (village.isEmpty()) {
			return;
		}
		ErrandsData.PlayerState state = ErrandService.state(player);
		Circle circle = circle(server, state, village.get());
		if (circle.members.contains(villager.getUUID())) {
			return; // already a member
		}
		// The new member joins without raising granted, so he takes no earned slot.
		circle.members.add(villager.getUUID());
		circle.lost.remove(villager.getUUID());
		tell(server, state, villager.getUUID(), "trust.traded");
		ErrandsData.get(server).setDirty();
	}

	/** A member died: he is marked lost in every circle, not removed, and no longer counts as a zombie. */
	public static void lost(MinecraftServer server, UUID id) {
		ErrandsData data = ErrandsData.get(server);
		long today = ErrandGenerator.day(server.overworld());
		for (ErrandsData.PlayerState state : data.players().values()) {
			for (Circle circle : state.circles.values()) {
				if (circle.members.contains(id)) {
					// putIfAbsent keeps the first day of loss, which the all-lost rule in fill
					// compares against.
					circle.lost.putIfAbsent(id, today);
					circle.zombies.remove(id);
				}
			}
		}
		data.setDirty();
	}

	/**
	 * A member converted, keeping his UUID: no longer lost, and marked as a zombie from today — or,
	 * when cured, no longer a zombie.
	 */
	public static void converted(MinecraftServer server, UUID id, boolean zombified) {
		ErrandsData data = ErrandsData.get(server);
		long today = ErrandGenerator.day(server.overworld());
		for (ErrandsData.PlayerState state : data.players().values()) {
			for (Circle circle : state.circles.values()) {
				if (circle.members.contains(id)) {
					// A converted villager is alive again. Turning into a zombie overwrites any
					// earlier zombie day with today.
					circle.lost.remove(id);
					if (zombified) {
						circle.zombies.put(id, today);
					} else {
						circle.zombies.remove(id);
					}
				}
			}
		}
		data.setDirty();
	}

	/**
	 * A villager's UUID changed → MOVE its entries in every circle. Never also keep the old UUID.
	 * Unknown ids match nothing and are ignored.
	 */
	public static void rename(ErrandsData.PlayerState state, UUID from, UUID to) {
		for (Circle circle : state.circles.values()) {
			// The villager keeps his place in join order. Only the first occurrence of the old id
			// is replaced.
			int i = circle.members.indexOf(from);
			if (i >= 0) {
				circle.members.set(i, to);
			}
			Long lostDay = circle.lost.remove(from);
			if (lostDay != null) {
				circle.lost.put(to, lostDay);
			}
			Long zombieDay = circle.zombies.remove(from);
			if (zombieDay != null) {
				circle.zombies.put(to, zombieDay);
			}
		}
	}

	// --- PERSISTENCE ---

	public static CompoundTag save(Circle circle) {
		CompoundTag t = new CompoundTag();
		ListTag members = new ListTag();
		circle.members.forEach(id -> members.add(StringTag.valueOf(id.toString())));
		t.put("members", members);
		CompoundTag lost = new CompoundTag();
		circle.lost.forEach((id, day) -> lost.putLong(id.toString(), day));
		t.put("lost", lost);
		CompoundTag zombies = new CompoundTag();
		circle.zombies.forEach((id, day) -> zombies.putLong(id.toString(), day));
		t.put("zombies", zombies);
		t.putInt("bonus", circle.bonus);
		t.putInt("granted", circle.granted);
		return t;
	}

	public static Circle load(CompoundTag t) {
		Circle circle = new Circle();
		// Entries that are not valid UUID strings are skipped quietly.
		t.getListOrEmpty("members").forEach(tag -> tag.asString().ifPresent(s -> parse(s).ifPresent(circle.members::add)));
		CompoundTag lost = t.getCompoundOrEmpty("lost");
		for (String k : lost.keySet()) {
			parse(k).ifPresent(id -> circle.lost.put(id, lost.getLongOr(k, 0)));
		}
		CompoundTag zombies = t.getCompoundOrEmpty("zombies");
		for (String k : zombies.keySet()) {
			parse(k).ifPresent(id -> circle.zombies.put(id, zombies.getLongOr(k, 0)));
		}
		circle.bonus = t.getIntOr("bonus", 0);
		circle.granted = t.getIntOr("granted", circle.members.size()); // older saves: every member counts as granted
		return circle;
	}

	private static Optional<UUID> parse(String s) {
		try {
			return Optional.of(UUID.fromString(s));
		} catch (IllegalArgumentException e) {
			return Optional.empty();
		}
	}
}
