// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.level.saveddata.maps;

public class MapDecorationTypes {
}
