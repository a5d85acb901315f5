// Stand-in for Minecraft's Biome: a kind of terrain, known by its registry key and tags.
package net.minecraft.world.level.biome;

public final class Biome {
}
