// Stand-in for Bukkit's Material: item types named after their vanilla item ids (a selection).
package org.bukkit;

public enum Material { AIR, STONE, STONE_BRICKS, BREAD, PAPER, BOOK, BOW, IRON_INGOT, IRON_SWORD, EMERALD, GOLDEN_APPLE }
