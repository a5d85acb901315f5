package net.zennonor.villagersremember;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Applies the player's reputation-based price factor to villager trades.
 */
public final class Prices {
	private Prices() {}

	/**
	 * Removes the gossip queued for cleanup on this villager before vanilla reads it.
	 */
	public static void beforeVanilla(Villager villager, Player player) {
		if (!(player instanceof ServerPlayer sp)) return;
		ErrandsData.PlayerState state = ErrandService.state(sp);
		// Removing the entry both reads and clears it, so the cleanup happens once per queued
		// villager.
		Integer major = state.gossipToClean.remove(villager.getUUID());
		if (major == null) return;
		// The major amount is removed only when positive; minor positive gossip about the player
		// is always removed.
		if (major > 0) villager.getGossips().remove(sp.getUUID(), GossipType.MAJOR_POSITIVE, major);
		villager.getGossips().remove(sp.getUUID(), GossipType.MINOR_POSITIVE);
		ErrandsData.get(sp.level().getServer()).setDirty();
	}

	/**
	 * Adjusts every offer of the villager by the player's price factor.
	 */
	public static void apply(Villager villager, Player player) {
		if (!(player instanceof ServerPlayer sp)) return;
		if (!ErrandsConfig.INSTANCE.tradeDiscounts) return;
		ErrandsData.PlayerState state = ErrandService.state(sp);
		double factor = Reputation.priceFactor(state, villager.getUUID(), ErrandGenerator.village(villager));
		// A factor of 1 changes nothing.
		if (Math.abs(factor - 1) < 1e-6) return;
		for (MerchantOffer offer : villager.getOffers())
			offer.addToSpecialPriceDiff(change(offer.getBaseCostA().getCount(), factor));
	}

	/**
	 * The difference that turns the base price into the scaled price, which never drops below one.
	 */
	public static int change(int base, double factor) {
		// Base 10 with factor 0.85 gives round(8.5) = 9, so -1; base 2 with factor 0.2 rounds to
		// 0, is raised to 1, so -1.
		return Math.max(1, (int) Math.round(base * factor)) - base;
	}
}
