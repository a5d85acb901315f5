// Stand-in for Minecraft's ObjectInfo: an inline sprite shown inside text.
package net.minecraft.network.chat.contents.objects;

public interface ObjectInfo {
    /** Text shown where the sprite cannot be drawn. */
    String description();
}
