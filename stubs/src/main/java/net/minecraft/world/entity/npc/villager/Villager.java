// Stand-in for Minecraft's Villager: villager data, gossip, merchant experience and the trade/level-up flow.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = createDefaultVillagerData();
    private final GossipContainer gossips = new GossipContainer();
    private int villagerXp;
    private Player lastTradedPlayer;
    private int updateMerchantTimer;
    private boolean increaseProfessionLevelOnUpdate;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** What a villager starts as: a plains villager with no job, at level 1. */
    public static VillagerData createDefaultVillagerData() {
        return new VillagerData(BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS),
                BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
    }

    public VillagerData getVillagerData() { return villagerData; }
    public void setVillagerData(VillagerData data) { villagerData = data; }
    public GossipContainer getGossips() { return gossips; }
    public int getVillagerXp() { return villagerXp; }
    public void setVillagerXp(int xp) { villagerXp = xp; }
    public boolean showProgressBar() { return true; }
    public boolean canRestock() { return true; }

    public void playCelebrateSound() {
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.VILLAGER_CELEBRATE, SoundSource.NEUTRAL, 1, 1);
    }

    /** A completed trade: uses the offer, earns experience and trading gossip; once enough is earned a level-up is due. */
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        villagerXp += offer.getXp();
        lastTradedPlayer = getTradingPlayer();
        if (lastTradedPlayer != null) gossips.add(lastTradedPlayer.getUUID(), GossipType.TRADING, 2);
        int level = villagerData.level();
        if (VillagerData.canLevelUp(level) && villagerXp >= VillagerData.getMaxXpPerLevel(level)) {
            updateMerchantTimer = 40;
            increaseProfessionLevelOnUpdate = true;
        }
    }

    /** Ticked by its level: a due level-up is taken 40 ticks after the trade, counted while no one trades. */
    public void customServerAiStep(ServerLevel level) {
        if (!isTrading() && updateMerchantTimer > 0 && --updateMerchantTimer == 0 && increaseProfessionLevelOnUpdate) {
            increaseMerchantCareer(level);
            increaseProfessionLevelOnUpdate = false;
        }
    }

    // Private as in the game; the mod reaches it through its invoker mixin.
    private void startTrading(Player player) {
        updateSpecialPrices(player);
        setTradingPlayer(player);
        MerchantMenu menu = new MerchantMenu(player.containerMenu.containerId % 100 + 1, player.getInventory(), this);
        player.containerMenu = menu;
        if (player instanceof ServerPlayer sp)
            sp.sendMerchantOffers(menu.containerId, getOffers(), villagerData.level(), villagerXp, showProgressBar(), canRestock());
    }

    private void updateSpecialPrices(Player player) {
        // Reputation shifts each price: positive gossip lowers it, negative raises it.
        int reputation = gossips.getReputation(player.getUUID(), t -> true);
        if (reputation != 0)
            for (MerchantOffer offer : getOffers())
                offer.addToSpecialPriceDiff(-(int) Math.floor(reputation * offer.getPriceMultiplier()));
    }

    // Private as in the game; the mod reaches it through its invoker mixin.
    private void increaseMerchantCareer(ServerLevel level) {
        villagerData = villagerData.withLevel(villagerData.level() + 1);
    }
}
