// Stand-in for Minecraft's LootContextParamSets: the parameter sets of the kinds of loot rolls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet CHEST = new LootContextParamSet(Set.of(LootContextParams.ORIGIN));

    private LootContextParamSets() {}
}
