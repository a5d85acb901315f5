// Stand-in for the Waystones API's Waystone: a waystone's id, name, origin and place.
package net.blay09.mods.waystones.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface Waystone {
    UUID getWaystoneUid();

    Component getName();

    WaystoneOrigin getOrigin();

    ResourceKey<Level> getDimension();

    BlockPos getPos();
}
