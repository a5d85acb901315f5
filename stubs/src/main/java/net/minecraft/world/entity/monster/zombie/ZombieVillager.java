// Stand-in for Minecraft's ZombieVillager: a zombified villager that remembers who started curing it,
// and keeps the villager's data, trade offers and experience to give back when cured.
package net.minecraft.world.entity.monster.zombie;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie {
    public UUID conversionStarter;
    public MerchantOffers tradeOffers;
    private VillagerData villagerData = Villager.createDefaultVillagerData();
    private int villagerXp;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return villagerData; }
    public void setVillagerData(VillagerData data) { villagerData = data; }
    public void setTradeOffers(MerchantOffers offers) { tradeOffers = offers; }
    public int getVillagerXp() { return villagerXp; }
    public void setVillagerXp(int xp) { villagerXp = xp; }
}
