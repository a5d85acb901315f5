// Stand-in for Minecraft's MapItemColor: a filled map's tint as RGB.
package net.minecraft.world.item.component;

public record MapItemColor(int rgb) {
}
