// Stand-in for Minecraft's MapDecorationType: the kind of marker drawn on a map.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.Identifier;

public record MapDecorationType(Identifier assetId) {
}
