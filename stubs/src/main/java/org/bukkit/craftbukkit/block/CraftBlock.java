// Stand-in for CraftBukkit's CraftBlock: a Bukkit block at a Minecraft block position.
package org.bukkit.craftbukkit.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class CraftBlock implements Block {
    private final BlockPos pos;

    public CraftBlock(BlockPos pos) {
        this.pos = pos;
    }

    @Override public int getX() { return pos.getX(); }

    @Override public int getY() { return pos.getY(); }

    @Override public int getZ() { return pos.getZ(); }

    public static Direction blockFaceToNotch(BlockFace face) {
        return Direction.valueOf(face.name());
    }
}
