package net.zennonor.villagersremember;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * The two reputations: with a village and with each individual villager, the latter also gated by
 * that villager's trials. Higher is better; reputation earns trade discounts, and negative
 * reputation a surcharge.
 */
public final class Reputation {
    public static final int[] VILLAGER_TIERS = {0, 20, 60, 140, 280};

    public record Standing(int points, int tier, int nextPoints, int needCount, int haveCount, int residents) {
        public boolean max() {
            return tier >= MAX_TIER;
        }
    }

    /**
     * Gives the highest index whose threshold is met, so tiers must ascend. Example: 150 points on
     * VILLAGER_TIERS gives 3. Negative points give 0.
     */
    public static int tier(int points, int[] tiers) {
        int t = 0;
        for (int i = 0; i < tiers.length; i++) {
            if (points >= tiers[i]) t = i;
        }
        return t;
    }

    private static String key(GlobalPos village) {
        MinecraftServer server = VillagersRemember.server();
        // Canonical positions let every center of one village share a key. Without a server the
        // raw position is used.
        GlobalPos canonical = server != null ? VillageRegistry.get(server).canonical(village) : village;
        return ErrandsData.villageKey(canonical);
    }

    public static int village(ErrandsData.PlayerState state, Optional<GlobalPos> village) {
        return village.map(v -> state.villageRep.getOrDefault(key(v), 0)).orElse(0);
    }

    /**
     * Village reputation tiers, with how many workers must be at least at that villager tier
     * for each one to count.
     */
    public static final int[] VILLAGE_TIERS = {0, 60, 180, 420, 840};
    public static final int[] VILLAGE_NEEDS = {0, 2, 3, 4, 5};
    public static final double[] VILLAGE_BONUS = {0.0, 0.05, 0.10, 0.15, 0.20};
    public static final int RESPECTED_TIER = 3;
    public static final int MAX_TIER = 4;

    /** The player's standing with a village: its tier is held back until enough workers reach it. */
    public static Standing standing(ErrandsData.PlayerState state, Optional<GlobalPos> village) {
        int points = village(state, village);
        MinecraftServer server = VillagersRemember.server();
        // With no village or no server there are no workers, so every tier above 0 falls back to
        // 0.
        List<VillageRegistry.Resident> workers = village.isPresent() && server != null
                ? VillageRegistry.get(server).byCenter(village.get()).map(VillageRegistry.Village::workers).orElse(List.of())
                : List.of();
        int tier = tier(points, VILLAGE_TIERS);
        while (tier > 0 && countAtLeast(state, workers, tier) < VILLAGE_NEEDS[tier]) tier--;
        // At the top tier this stays at MAX_TIER, so next shows the current tier's needs.
        int next = Math.min(tier + 1, MAX_TIER);
        return new Standing(points, tier, VILLAGE_TIERS[next], VILLAGE_NEEDS[next],
                countAtLeast(state, workers, next), workers.size());
    }

    private static int countAtLeast(ErrandsData.PlayerState s, List<VillageRegistry.Resident> workers, int tier) {
        int n = 0;
        for (VillageRegistry.Resident r : workers) {
            if (villagerTier(s, r.id) >= tier) n++;
        }
        return n;
    }

    public static int villageTier(ErrandsData.PlayerState state, Optional<GlobalPos> village) {
        return standing(state, village).tier();
    }

    /** Enchanting bonus: 3 per village tier. */
    public static int enchantBonus(ErrandsData.PlayerState state, Optional<GlobalPos> village) {
        return 3 * villageTier(state, village);
    }

    /** Whether the village tier has reached the respected tier. */
    public static boolean respected(ErrandsData.PlayerState state, Optional<GlobalPos> village) {
        return villageTier(state, village) >= RESPECTED_TIER;
    }

    public static int villager(ErrandsData.PlayerState state, UUID villager) {
        return state.villagerRep.getOrDefault(villager, 0);
    }

    public static int villagerTier(ErrandsData.PlayerState state, UUID villager) {
        // A villager's tier is capped by trials passed, so points alone never raise it.
        return Math.min(pointsTier(state, villager), trialsPassed(state, villager));
    }

    public static int pointsTier(ErrandsData.PlayerState state, UUID villager) {
        return tier(villager(state, villager), VILLAGER_TIERS);
    }

    public static int trialsPassed(ErrandsData.PlayerState state, UUID villager) {
        return state.trialsPassed.getOrDefault(villager, 0);
    }

    /** The trial a villager will set next (0 if none due or all passed). */
    public static int trialPending(ErrandsData.PlayerState state, UUID villager) {
        int passed = trialsPassed(state, villager);
        // A trial is due once points reach the threshold of the tier after the last one passed.
        // The MAX_TIER check keeps the index in range.
        return passed < MAX_TIER && villager(state, villager) >= VILLAGER_TIERS[passed + 1] ? passed + 1 : 0;
    }

    public static void passTrial(ErrandsData.PlayerState state, UUID villager, int tier) {
        // Max keeps a lower trial from undoing a higher one already passed.
        state.trialsPassed.merge(villager, tier, Math::max);
    }

    public static void addVillage(ErrandsData.PlayerState state, Optional<GlobalPos> village, int delta) {
        village.ifPresent(v -> state.villageRep.merge(key(v), delta, (a, b) -> Math.max(-500, a + b)));
    }

    public static boolean addVillager(
        ErrandsData.PlayerState state,
        ServerPlayer player,
        UUID villagerId,
        Villager villager,
        int delta
    ) {
        int before = villagerTier(state, villagerId);
        int passed = trialsPassed(state, villagerId);
        int old = villager(state, villagerId);
        int points = Math.max(-500, old + delta);
        if (delta > 0 && passed < MAX_TIER) {
            // A gain never lifts points past the threshold of the next trial. Points already above
            // it stay, but cannot grow. Example: one trial passed, threshold 60, 50 points plus 30
            // gives 60, not 80.
            points = Math.min(points, Math.max(old, VILLAGER_TIERS[passed + 1]));
        }
        state.villagerRep.put(villagerId, points);
        return villagerTier(state, villagerId) > before;
    }

    /**
     * The trade discount: the villager's tier and the village's tier each give a discount, and
     * they stack up to a cap. Patrons of the village get at least the patron discount.
     */
    public static double discount(
        ErrandsData.PlayerState state,
        UUID villagerId,
        Optional<GlobalPos> village
    ) {
        ErrandsConfig c = ErrandsConfig.INSTANCE;
        if (!c.tradeDiscounts) return 0;
        double d = Math.min(
            c.discountPerVillagerTier * villagerTier(state, villagerId)
                + c.discountPerVillageTier * villageTier(state, village),
            c.maxDiscount);
        if (Patron.is(state, village)) {
            d = Math.max(d, c.patronDiscount);
        }
        // Clamping keeps the multiplier from dropping below 0.05 before any surcharge.
        return Math.clamp(d, 0, 0.95);
    }

    /**
     * The trade surcharge: once the lower of the villager's and the village's reputation drops
     * below zero, prices rise with it, up to a cap.
     */
    public static double surcharge(
        ErrandsData.PlayerState state,
        UUID villagerId,
        Optional<GlobalPos> village
    ) {
        ErrandsConfig c = ErrandsConfig.INSTANCE;
        if (!c.tradeDiscounts) return 0;
        int worst = Math.min(villager(state, villagerId), village(state, village));
        // Example: worst -40 at 0.01 per point adds 0.4, up to maxSurcharge.
        return worst >= 0 ? 0 : Math.min(c.maxSurcharge, -worst * c.surchargePerNegativePoint);
    }

    /** The price multiplier (reputation buys prices down, or up). */
    public static double priceFactor(
        ErrandsData.PlayerState state,
        UUID villagerId,
        Optional<GlobalPos> village
    ) {
        // Discount and surcharge can both apply at once.
        return 1.0 - discount(state, villagerId, village) + surcharge(state, villagerId, village);
    }

}
