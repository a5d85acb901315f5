// Stand-in for Minecraft's MerchantOffer: one trade with its costs, result, uses, demand and price adjustments.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemCost getItemCostA() { return baseCostA; }
    public ItemStack getBaseCostA() { return baseCostA.itemStack(); }

    /** The first cost after demand and the special price, kept between 1 and the item's stack size. */
    public ItemStack getCostA() {
        ItemStack cost = getBaseCostA();
        int base = cost.getCount();
        int price = base + Math.max(0, (int) Math.floor(base * demand * priceMultiplier)) + specialPriceDiff;
        cost.setCount(Math.clamp(price, 1, cost.getMaxStackSize()));
        return cost;
    }

    public ItemStack getCostB() { return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY); }
    public ItemStack getResult() { return result; }
    public int getUses() { return uses; }
    public int getMaxUses() { return maxUses; }
    public void increaseUses() { uses++; }
    public boolean isOutOfStock() { return uses >= maxUses; }
    public int getXp() { return xp; }
    public float getPriceMultiplier() { return priceMultiplier; }
    /**
     * Sets demand outright, while Minecraft's MerchantOffer has no such setter and works demand
     * out from uses in updateDemand.
     */
    public void setDemand(int demand) { this.demand = demand; }
    public int getSpecialPriceDiff() { return specialPriceDiff; }
    public void setSpecialPriceDiff(int diff) { specialPriceDiff = diff; }
    public void addToSpecialPriceDiff(int add) { specialPriceDiff += add; }
}
