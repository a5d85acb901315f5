// Stand-in for Minecraft's MapItemSavedData: a map's centre, scale and dimension; target markers live on the map stack.
package net.minecraft.world.level.saveddata.maps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    public final int centerX, centerZ;
    public final byte scale;
    public final boolean trackingPosition, unlimitedTracking;
    public final ResourceKey<Level> dimension;

    private MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, boolean unlimitedTracking,
                             ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.dimension = dimension;
    }

    /** A map whose centre snaps to the grid of maps of this scale that holds (x, z). */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
                                               boolean unlimitedTracking, ResourceKey<Level> dimension) {
        int size = 128 << scale;
        int cx = Math.floorDiv((int) Math.floor(x) + 64, size) * size + size / 2 - 64;
        int cz = Math.floorDiv((int) Math.floor(z) + 64, size) * size + size / 2 - 64;
        return new MapItemSavedData(cx, cz, scale, trackingPosition, unlimitedTracking, dimension);
    }

    /** Adds (or replaces) a named target marker on the map stack. */
    public static void addTargetDecoration(ItemStack map, BlockPos pos, String key, Holder<MapDecorationType> type) {
        Map<String, MapDecoration> marks = new LinkedHashMap<>(map.getOrDefault(DataComponents.MAP_DECORATIONS, Map.of()));
        marks.put(key, new MapDecoration(type, pos.getX(), pos.getZ(), 180f));
        map.set(DataComponents.MAP_DECORATIONS, marks);
    }
}
