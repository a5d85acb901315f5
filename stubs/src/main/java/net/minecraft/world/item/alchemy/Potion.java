// Stand-in for Minecraft's Potion: a brewable potion type, named by its registry id.
package net.minecraft.world.item.alchemy;

public record Potion(String name) {
}
