// Stand-in for Bukkit's MerchantRecipe: a trade and its result.
package org.bukkit.inventory;

public class MerchantRecipe {
    private final ItemStack result;

    public MerchantRecipe(ItemStack result) {
        this.result = result;
    }

    public ItemStack getResult() { return result; }
}
