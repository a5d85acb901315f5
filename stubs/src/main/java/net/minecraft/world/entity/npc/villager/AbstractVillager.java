// Stand-in for Minecraft's AbstractVillager: a merchant mob with offers, a trading player and an age.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends Mob {
    private MerchantOffers offers = new MerchantOffers();
    private Player tradingPlayer;
    private int age;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() { return offers; }
    public void setOffers(MerchantOffers offers) { this.offers = offers; }

    /** The player trading now; trading ends once that player's merchant menu is closed. */
    public Player getTradingPlayer() {
        if (tradingPlayer != null && (tradingPlayer.isRemoved() || !(tradingPlayer.containerMenu instanceof MerchantMenu)))
            setTradingPlayer(null);
        return tradingPlayer;
    }

    /** When trading ends, the prices made for that player go back to the base prices. */
    public void setTradingPlayer(Player player) {
        if (player == null) for (MerchantOffer offer : offers) offer.setSpecialPriceDiff(0);
        tradingPlayer = player;
    }
    public boolean isTrading() { return getTradingPlayer() != null; }

    /** A completed trade uses the offer. */
    public void notifyTrade(MerchantOffer offer) { offer.increaseUses(); }

    public void setAge(int age) { this.age = age; }
    public boolean isBaby() { return age < 0; }
}
