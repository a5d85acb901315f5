// Stand-in for Minecraft's EnchantmentHelper: reads, edits and randomly rolls the enchantments of item stacks.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** Edits the stack's enchantments (stored ones on an enchanted book) and writes them back. */
    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> change) {
        DataComponentType<ItemEnchantments> type = stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getOrDefault(type, ItemEnchantments.EMPTY));
        change.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.set(type, result);
        return result;
    }

    /**
     * Rolls enchantments as an enchanting table at the given level would, from the options (all registered
     * enchantments when absent); a book becomes an enchanted book.
     */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess access,
                                        Optional<HolderSet<Enchantment>> options) {
        List<Holder<Enchantment>> pool = options.map(HolderSet::contents).orElseGet(() ->
                access.lookupOrThrow(Registries.ENCHANTMENT).listElements().<Holder<Enchantment>>map(h -> h).toList());
        Map<Holder<Enchantment>, Integer> chosen = select(random, stack, level, pool);
        if (stack.is(Items.BOOK)) stack = stack.transmuteCopy(Items.ENCHANTED_BOOK);
        updateEnchantments(stack, m -> chosen.forEach(m::set));
        return stack;
    }

    private static Map<Holder<Enchantment>, Integer> select(RandomSource random, ItemStack stack, int level, List<Holder<Enchantment>> pool) {
        Map<Holder<Enchantment>, Integer> chosen = new LinkedHashMap<>();
        // Enchantability is guessed here from the material prefix of the item id, with 1 for
        // anything unlisted, whereas Minecraft takes it from the item itself and rolls no
        // enchantments for an item that has none.
        int quarter = enchantability(stack) / 4 + 1;
        level += 1 + random.nextInt(quarter) + random.nextInt(quarter);
        level = Math.max(1, Math.round(level * (1 + (random.nextFloat() + random.nextFloat() - 1) * 0.15f)));
        // Each candidate at the highest level whose cost window holds the power.
        List<Map.Entry<Holder<Enchantment>, Integer>> candidates = new ArrayList<>();
        for (Holder<Enchantment> h : pool) {
            if (!h.value().canEnchant(stack)) continue;
            for (int l = h.value().maxLevel(); l >= 1; l--) {
                int min = h.value().getMinCost(l);
                // Each cost window here ends 50 above the minimum cost, whereas Minecraft gives
                // every enchantment level its own maximum cost.
                if (min <= level && level <= min + 50) { candidates.add(Map.entry(h, l)); break; }
            }
        }
        while (!candidates.isEmpty()) {
            int roll = random.nextInt(candidates.stream().mapToInt(c -> c.getKey().value().weight()).sum());
            Map.Entry<Holder<Enchantment>, Integer> pick = candidates.getLast();
            for (var c : candidates) if ((roll -= c.getKey().value().weight()) < 0) { pick = c; break; }
            chosen.put(pick.getKey(), pick.getValue());
            Holder<Enchantment> last = pick.getKey();
            candidates.removeIf(c -> !Enchantment.areCompatible(c.getKey(), last));
            if (random.nextInt(50) > level) break;
            level /= 2;
        }
        return chosen;
    }

    private static int enchantability(ItemStack stack) {
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        String material = path.substring(0, Math.max(0, path.indexOf('_')));
        return switch (material) {
            case "wooden", "leather", "netherite" -> 15;
            case "stone" -> 5;
            case "chainmail" -> 12;
            case "iron" -> 14;
            case "golden" -> 22;
            case "diamond" -> 10;
            default -> path.equals("mace") ? 15 : 1;
        };
    }

    private EnchantmentHelper() {}
}
