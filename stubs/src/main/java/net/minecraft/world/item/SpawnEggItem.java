// Stand-in for Minecraft's SpawnEggItem: the egg item of an entity type, registered as <entity>_spawn_egg.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    public SpawnEggItem(String descriptionId, Map<DataComponentType<?>, Object> components) {
        super(descriptionId, components);
    }

    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id == null) return Optional.empty();
        return BuiltInRegistries.ITEM.getOptional(Identifier.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_spawn_egg"))
                .filter(SpawnEggItem.class::isInstance).map(BuiltInRegistries.ITEM::wrapAsHolder);
    }
}
