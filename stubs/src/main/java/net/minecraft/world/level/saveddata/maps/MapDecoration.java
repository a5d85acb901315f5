// Stand-in for Minecraft's MapDecoration: one marker on a map, at world coordinates.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;

public record MapDecoration(Holder<MapDecorationType> type, double x, double z, float rotation) {
}
