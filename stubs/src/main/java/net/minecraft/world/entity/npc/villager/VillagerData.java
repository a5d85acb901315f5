// Stand-in for Minecraft's VillagerData: a villager's type, profession and merchant level (1 to 5).
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    // Experience at which each level starts: level 1 at 0, level 2 at 10, ... level 5 at 250.
    private static final int[] LEVEL_XP = {0, 10, 70, 150, 250};

    public VillagerData withLevel(int level) { return new VillagerData(type, profession, level); }

    public static boolean canLevelUp(int level) { return level >= 1 && level < 5; }

    public static int getMinXpPerLevel(int level) { return LEVEL_XP[Math.clamp(level, 1, 5) - 1]; }

    public static int getMaxXpPerLevel(int level) { return canLevelUp(level) ? LEVEL_XP[level] : 0; }
}
