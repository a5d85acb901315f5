package net.zennonor.villagersremember.paper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.zennonor.villagersremember.Prices;

/**
 * Keeps the player-specific prices applied while a trade window with a villager is open.
 *
 * <p>Prices are applied when the window opens. Each tick the offers' special price diffs are compared
 * with the ones last seen; if they changed, the prices are applied again and the offers are resent
 * to the client so the screen matches what is charged.
 */
final class TradePrices
{
    /**
     * An open trade window: the villager, its menu, and the special price diffs last seen on its offers.
     */
    private record Session(Villager villager, MerchantMenu menu, int[] expected)
    {
    }

    /**
     * One session per player; opening another trade window replaces the earlier session.
     */
    private final Map<ServerPlayer, Session> open = new HashMap<>();

    void opened(ServerPlayer player, MerchantMenu menu, Villager villager)
    {
        // Prices are applied before the diffs are recorded, so the first expected array already
        // holds the applied prices.
        Prices.apply(villager, player);
        open.put(player, new Session(villager, menu, diffs(villager.getOffers())));
    }

    /**
     * Drops sessions whose player is gone or whose trade window was closed, and re-applies prices
     * (and resends the offers) where the diffs differ from the expected ones.
     */
    void tick()
    {
        Iterator<Map.Entry<ServerPlayer, Session>> it = this.open.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<ServerPlayer, Session> e = it.next();
            ServerPlayer player = e.getKey();
            Session s = e.getValue();
            // Closing the window or opening any other container changes containerMenu, which ends
            // the session.
            if (player.isRemoved() || player.containerMenu != s.menu)
            {
                it.remove();
                continue;
            }

            MerchantOffers offers = s.villager.getOffers();
            int[] now = diffs(offers);
            // Unchanged diffs mean nothing is applied or resent this tick.
            if (Arrays.equals(now, s.expected)) continue;

            /*
             * Only new offers were appended and the existing ones are unchanged: remember the new
             * diffs without re-applying prices.
             */
            if (now.length > s.expected.length && Arrays.equals(now, 0, s.expected.length, s.expected, 0, s.expected.length))
            {
                e.setValue(new Session(s.villager, s.menu, now));
                continue;
            }

            Prices.apply(s.villager, player);
            // The diffs are read again after applying rather than reusing now, so the stored
            // values are those just applied and the next tick does not see a difference again.
            e.setValue(new Session(s.villager, s.menu, diffs(offers)));

            // The offers are resent so the client screen shows the re-applied prices.
            player.sendMerchantOffers(
                    s.menu.containerId, offers, s.villager.getVillagerData().level(),
                    s.villager.getVillagerXp(), s.villager.showProgressBar(), s.villager.canRestock());
        }
    }

    /**
     * One entry per offer, in offer order; no offers gives an empty array. For example, offers
     * with diffs -2 and 0 give [-2, 0].
     */
    private static int[] diffs(MerchantOffers offers)
    {
        int[] d = new int[offers.size()];
        for(int i = 0; i < d.length; i++) d[i] = offers.get(i).getSpecialPriceDiff();
        return d;
    }
}
