// Stand-in for the Waystones mod's waystone: plain fields behind the Waystone API.
package net.blay09.mods.waystones.core;

import java.util.UUID;

import net.blay09.mods.waystones.api.MutableWaystone;
import net.blay09.mods.waystones.api.WaystoneOrigin;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class WaystoneImpl implements MutableWaystone {
    private final UUID uid;
    private final WaystoneOrigin origin;
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private Component name;

    public WaystoneImpl(UUID uid, WaystoneOrigin origin, ResourceKey<Level> dimension, BlockPos pos, Component name) {
        this.uid = uid;
        this.origin = origin;
        this.dimension = dimension;
        this.pos = pos;
        this.name = name;
    }

    @Override public UUID getWaystoneUid() { return uid; }
    @Override public Component getName() { return name; }
    @Override public void setName(Component name) { this.name = name; }
    @Override public WaystoneOrigin getOrigin() { return origin; }
    @Override public ResourceKey<Level> getDimension() { return dimension; }
    @Override public BlockPos getPos() { return pos; }
}
