// Stand-in for Bukkit's Block: a block position in a world.
package org.bukkit.block;

public interface Block {
    int getX();

    int getY();

    int getZ();
}
