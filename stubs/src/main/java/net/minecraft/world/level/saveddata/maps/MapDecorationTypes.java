// Stand-in for Minecraft's MapDecorationTypes: the map markers the explorer maps use.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class MapDecorationTypes {
    public static final Holder<MapDecorationType> RED_X = of("red_x");
    public static final Holder<MapDecorationType> WOODLAND_MANSION = of("mansion");
    public static final Holder<MapDecorationType> OCEAN_MONUMENT = of("monument");
    public static final Holder<MapDecorationType> ANCIENT_CITY = of("ancient_city");
    public static final Holder<MapDecorationType> TRIAL_CHAMBERS = of("trial_chambers");
    public static final Holder<MapDecorationType> DESERT_PYRAMID = of("desert_pyramid");
    public static final Holder<MapDecorationType> JUNGLE_TEMPLE = of("jungle_temple");
    public static final Holder<MapDecorationType> SWAMP_HUT = of("swamp_hut");
    public static final Holder<MapDecorationType> ABANDONED_CAMP = of("abandoned_camp");
    public static final Holder<MapDecorationType> MINESHAFT = of("mineshaft");
    public static final Holder<MapDecorationType> OCEAN_RUIN_WARM = of("ocean_ruin_warm");
    public static final Holder<MapDecorationType> DESERT_VILLAGE = of("village_desert");
    public static final Holder<MapDecorationType> PLAINS_VILLAGE = of("village_plains");
    public static final Holder<MapDecorationType> SAVANNA_VILLAGE = of("village_savanna");
    public static final Holder<MapDecorationType> SNOWY_VILLAGE = of("village_snowy");
    public static final Holder<MapDecorationType> TAIGA_VILLAGE = of("village_taiga");

    /**
     * This gives an unregistered direct holder. In the game each type is registered in the map
     * decoration type registry, and its holder is a registry reference.
     */
    private static Holder<MapDecorationType> of(String name) {
        return Holder.direct(new MapDecorationType(Identifier.withDefaultNamespace(name)));
    }

    private MapDecorationTypes() {
    }
}
