// Stand-in for Minecraft's DataComponents: the item data component keys the mod reads and writes.
package net.minecraft.core.component;

import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.*;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.saveddata.maps.MapDecoration;

/**
 * Keys are plain named constants with no codec and no registry entry, unlike Minecraft, which
 * registers each with its codecs.
 */
public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size");
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("damage");
    public static final DataComponentType<Integer> MAP_ID = new DataComponentType<>("map_id");
    /**
     * Holds a plain map here; in Minecraft this component's value is the MapDecorations record,
     * which wraps such a map.
     */
    public static final DataComponentType<Map<String, MapDecoration>> MAP_DECORATIONS = new DataComponentType<>("map_decorations");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    public static final DataComponentType<Component> ITEM_NAME = new DataComponentType<>("item_name");
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("item_model");
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore");
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>("custom_model_data");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>("dyed_color");
    public static final DataComponentType<MapItemColor> MAP_COLOR = new DataComponentType<>("map_color");
    public static final DataComponentType<TooltipDisplay> TOOLTIP_DISPLAY = new DataComponentType<>("tooltip_display");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("enchantments");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = new DataComponentType<>("stored_enchantments");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("potion_contents");
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = new DataComponentType<>("written_book_content");
    public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>("profile");
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>("food");

    private DataComponents() {}
}
