// Stand-in for Minecraft's MapItem: makes filled maps, keeping each map's data per level under its map id.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem {
    // A level's maps; a map's id is its index.
    private static final Map<Level, List<MapItemSavedData>> MAPS = new WeakHashMap<>();

    public static ItemStack create(ServerLevel level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        List<MapItemSavedData> maps = MAPS.computeIfAbsent(level, l -> new ArrayList<>());
        maps.add(MapItemSavedData.createFresh(x, z, scale, trackingPosition, unlimitedTracking, level.dimension()));
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        stack.set(DataComponents.MAP_ID, maps.size() - 1);
        return stack;
    }

    public static MapItemSavedData getSavedData(ItemStack stack, Level level) {
        Integer id = stack.get(DataComponents.MAP_ID);
        List<MapItemSavedData> maps = MAPS.getOrDefault(level, List.of());
        return id != null && id < maps.size() ? maps.get(id) : null;
    }

    /** Would paint the map's pixels from the biomes; map pixels are not modelled here. */
    public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {}
}
