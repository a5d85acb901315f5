// Stand-in for Minecraft's Enchantment: a data-driven enchantment definition (name, levels, weight, costs, items, exclusions).
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** items: a pattern over item ids' paths; exclusive: paths of the enchantments this one cannot join. */
public record Enchantment(Component description, int maxLevel, int weight, int minCost, int costPerLevel,
                          String items, List<String> exclusive) {
    public int getMaxLevel() { return maxLevel; }

    public int getMinCost(int level) { return minCost + (level - 1) * costPerLevel; }

    public boolean canEnchant(ItemStack stack) {
        // Books and enchanted books pass here for every enchantment, while Minecraft's check looks
        // only at the enchantment's supported items.
        return stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK)
                || BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().matches(items);
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description.copy()
                .withStyle(enchantment.is(EnchantmentTags.CURSE) ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().maxLevel != 1)
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        return name;
    }

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b) && !excludes(a, b) && !excludes(b, a);
    }

    private static boolean excludes(Holder<Enchantment> a, Holder<Enchantment> b) {
        return b.unwrapKey().map(k -> a.value().exclusive.contains(k.identifier().getPath())).orElse(false);
    }
}
