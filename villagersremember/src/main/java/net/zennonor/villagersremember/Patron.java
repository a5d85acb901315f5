package net.zennonor.villagersremember;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Picks and announces the single patron of each village and lets the patron rename it.
 */
public final class Patron {
	/**
	 * Number of best friends among a village's workers needed to qualify.
	 */
	public static final int BEST_FRIENDS = 5;

	public static Optional<UUID> of(VillageRegistry.Village village) { return Optional.ofNullable(village.patron); }

	public static boolean is(ErrandsData.PlayerState state, Optional<GlobalPos> village) {
		// A state with no player id is never a patron.
		if (village.isEmpty() || state.id == null) return false;
		MinecraftServer server = VillagersRemember.server();
		if (server == null) return false;
		return VillageRegistry.get(server).byCenter(village.get())
				.map(v -> state.id.equals(v.patron)).orElse(false);
	}

	/** Workers with at least four trials passed and trust tier 4 or higher */
	public static int bestFriends(ErrandsData.PlayerState state, VillageRegistry.Village village) {
		int n = 0;
		for (VillageRegistry.Resident r : village.workers())
			if (Reputation.trialsPassed(state, r.id) >= Reputation.MAX_TIER
					&& Reputation.villagerTier(state, r.id) >= Reputation.MAX_TIER) n++;
		return n;
	}

	public static boolean qualifies(ErrandsData.PlayerState state, VillageRegistry.Village village) {
		return Reputation.villageTier(state, Optional.of(village.center)) >= Reputation.MAX_TIER
				&& bestFriends(state, village) >= BEST_FRIENDS;
	}

	/**
	 * Recomputes who should be patron and hands the title over if it has changed.
	 */
	public static void check(MinecraftServer server, Optional<GlobalPos> center) {
		if (center.isEmpty()) return;
		VillageRegistry registry = VillageRegistry.get(server);
		Optional<VillageRegistry.Village> found = registry.byCenter(center.get());
		if (found.isEmpty()) return;
		VillageRegistry.Village village = found.get();
		ErrandsData data = ErrandsData.get(server);

		// The one who qualifies and has done the most for the village is the patron.
		// Ties keep the existing one.
		Optional<GlobalPos> at = Optional.of(village.center);
		UUID best = null;
		// Starting at the minimum lets any qualifying player win, even with negative points.
		int bestPoints = Integer.MIN_VALUE;
		for (Map.Entry<UUID, ErrandsData.PlayerState> e : data.players().entrySet()) {
			if (!qualifies(e.getValue(), village)) continue;
			int points = Reputation.village(e.getValue(), at);
			// Equal points only switch to the current patron, so the incumbent keeps a tie; among
			// other ties the first one iterated wins.
			boolean better = points > bestPoints
					|| (points == bestPoints && e.getKey().equals(village.patron));
			if (better) { best = e.getKey(); bestPoints = points; }
		}
		UUID old = village.patron;
		// No change means no save, messages or fame.
		if (Objects.equals(best, old)) return;
		// Remember the old patron's name before it is replaced
		Map<UUID, String> oldNames = new HashMap<>();
		if (old != null && village.patronName != null) oldNames.put(old, village.patronName);

		village.patron = best;
		ServerPlayer newcomer = best != null ? server.getPlayerList().getPlayer(best) : null;
		// The online name comes first, then the server's name cache, and null when there is no
		// patron.
		if (newcomer != null) village.patronName = newcomer.getGameProfile().name();
		else village.patronName = best != null ? knownName(server, best) : null;
		registry.setDirty();

		String key = ErrandsData.villageKey(village.center);
		if (best != null) {
			ErrandsData.PlayerState state = data.player(best);
			// Fame is paid only the first time this village is won
			boolean first = state.patronOf.add(key);
			data.setDirty();
			if (newcomer != null) {
				String name = ErrandText.villageName(newcomer, village.center);
				Hud.title(newcomer, Lang.tr(newcomer, "patron.title").withStyle(ChatFormatting.GOLD),
						Component.literal(name).withStyle(ChatFormatting.WHITE));
				newcomer.sendSystemMessage(Lang.tr(newcomer, "patron.chat", name,
						Math.round(ErrandsConfig.INSTANCE.patronDiscount * 100)).withStyle(ChatFormatting.GOLD));
				newcomer.level().playSound(null, newcomer.getX(), newcomer.getY(), newcomer.getZ(),
						SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1, 1);
				if (first) Fame.add(newcomer, Fame.PATRON);
				// Grants patron-related milestones right away.
				Milestones.check(newcomer);
			} else if (first) state.fame += Fame.PATRON;
		}

		// Announce the change to everyone online
		String oldName = old != null ? oldNames.getOrDefault(old, "?") : null;
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			String name = ErrandText.villageName(p, village.center);
			Component newWho = Component.literal(village.patronName != null ? village.patronName : "?")
					.withStyle(ChatFormatting.WHITE);
			Component line;
			// Three messages: the title is lost with no successor, a first patron, or one patron
			// taking over from another.
			if (best == null) line = Lang.tr(p, "patron.broadcast_none", name);
			else if (old == null) line = Lang.tr(p, "patron.broadcast", newWho, name);
			else line = Lang.tr(p, "patron.broadcast_took", newWho, name,
					Component.literal(oldName).withStyle(ChatFormatting.WHITE));
			p.sendSystemMessage(line.copy().withStyle(ChatFormatting.GOLD));
		}
	}

	/** The name of an offline player from the server's name cache, or "?" */
	private static String knownName(MinecraftServer server, UUID id) {
		try {
			// Any failure of the cache lookup also gives "?".
			return server.services().nameToIdCache().get(id).map(p -> p.name()).orElse("?");
		} catch (RuntimeException e) {
			return "?";
		}
	}

	/** Keeps the stored patron name up to date; only marks the registry dirty when it has changed. */
	public static void onJoin(ServerPlayer player) {
		VillageRegistry registry = VillageRegistry.get(player.level().getServer());
		for (VillageRegistry.Village v : registry.all())
			if (player.getUUID().equals(v.patron) && !player.getGameProfile().name().equals(v.patronName)) {
				v.patronName = player.getGameProfile().name();
				registry.setDirty();
			}
	}

	/**
	 * Lets the patron rename the village. The name is cleaned and checked on the server.
	 */
	public static boolean rename(ServerPlayer player, GlobalPos center, String name) {
		// Removes control characters and the section sign used for formatting codes; the length
		// limit of 1 to 32 applies after cleaning.
		String clean = name.strip().replaceAll("[\\p{Cntrl}\u00a7]", "");
		if (clean.isEmpty() || clean.length() > 32) return false;
		MinecraftServer server = player.level().getServer();
		Optional<VillageRegistry.Village> village = VillageRegistry.get(server).byCenter(center);
		// Only the current patron of an existing village may rename it.
		if (village.isEmpty() || !player.getUUID().equals(village.get().patron)) return false;
		village.get().name = clean;
		VillageRegistry.get(server).setDirty();
		return true;
	}

	private Patron() {}
}
