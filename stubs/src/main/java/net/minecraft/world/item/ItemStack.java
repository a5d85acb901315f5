// Stand-in for Minecraft's ItemStack: an item, a count and data components layered over the item's defaults.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    // Changes against the item's defaults; a null value removes a default.
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Holder<Item> item) { this(item.value(), 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * A stack whose count is zero or below still reports its own item here, while Minecraft gives
     * air for every empty stack.
     */
    public Item getItem() { return item == null ? Items.AIR : item; }

    @Override public Holder<Item> typeHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()); }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int n) { return transmuteCopy(item, n); }

    public ItemStack transmuteCopy(Item to) { return transmuteCopy(to, count); }

    private ItemStack transmuteCopy(Item to, int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(to, n);
        out.patch.putAll(patch);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        return (T) (patch.containsKey(type) ? patch.get(type) : item.components.get(type));
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (this != EMPTY) patch.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (this != EMPTY) patch.put(type, null);
        return old;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return typeHolder().is(tag); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    /**
     * Only DAMAGE above zero is checked here, while Minecraft also requires the stack to be
     * damageable, with a maximum damage and without the unbreakable component.
     */
    public boolean isDamaged() { return getOrDefault(DataComponents.DAMAGE, 0) > 0; }

    public boolean isEnchanted() { return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name == null) name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    /** Called when a player takes a crafted or smelted result; a hook point for mixins. */
    public void onCraftedBy(Player player, int craftCount) {}

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        Set<DataComponentType<?>> keys = new HashSet<>(a.patch.keySet());
        keys.addAll(b.patch.keySet());
        return keys.stream().allMatch(k -> Objects.equals(a.get(k), b.get(k)));
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
