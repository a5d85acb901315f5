/*
 * Gives static access to Entity's DATA_CUSTOM_NAME and DATA_CUSTOM_NAME_VISIBLE synched-data keys,
 * so other code can read or set a custom name and its visibility through entity data.
 */
package net.zennonor.villagersremember.mixin;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the synched-data keys of an entity's custom name and its visibility.
 */
@Mixin(Entity.class)
public interface EntityNameAccessor {

    @Accessor("DATA_CUSTOM_NAME")
    static EntityDataAccessor<Optional<Component>> villagersremember$customName() {
        // Mixin replaces this body with a read of the field, so the AssertionError is only reached
        // if the accessor was not applied.
        throw new AssertionError();
    }

    @Accessor("DATA_CUSTOM_NAME_VISIBLE")
    static EntityDataAccessor<Boolean> villagersremember$customNameVisible() {
        throw new AssertionError();
    }
}
