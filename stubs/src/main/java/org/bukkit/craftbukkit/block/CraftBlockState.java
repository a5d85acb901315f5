// Stand-in for CraftBukkit's CraftBlockState: a Bukkit block state backed by a Minecraft BlockState.
package org.bukkit.craftbukkit.block;

import net.minecraft.world.level.block.state.BlockState;

public class CraftBlockState implements org.bukkit.block.BlockState {
    private final BlockState state;

    public CraftBlockState(BlockState state) {
        this.state = state;
    }

    public BlockState getHandle() { return state; }
}
