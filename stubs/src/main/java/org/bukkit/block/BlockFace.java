// Stand-in for Bukkit's BlockFace: the six faces of a block.
package org.bukkit.block;

public enum BlockFace { NORTH, EAST, SOUTH, WEST, UP, DOWN }
