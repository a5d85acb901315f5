// Stand-in for Minecraft's Item: an item type with its translation key and default data components.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

public class Item {
    private final String descriptionId;
    final Map<DataComponentType<?>, Object> components;

    public Item(String descriptionId, Map<DataComponentType<?>, Object> components) {
        this.descriptionId = descriptionId;
        this.components = Map.copyOf(components);
    }

    public String getDescriptionId() { return descriptionId; }

    /**
     * Ignores the stack and always translates the description id, while Minecraft's Item reads the
     * stack's item name component.
     */
    public Component getName(ItemStack stack) { return Component.translatable(descriptionId); }

    public int getDefaultMaxStackSize() { return (Integer) components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    @Override public String toString() { return descriptionId; }
}
