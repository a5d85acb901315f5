// Stand-in for Bukkit's Statistic (the entries used here).
package org.bukkit;

public enum Statistic { CRAFT_ITEM, USE_ITEM, MINE_BLOCK }
