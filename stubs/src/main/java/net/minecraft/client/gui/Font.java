// Stand-in for Minecraft's Font: a fixed 6-pixel advance per character, no glyphs.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int ADVANCE = 6;

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    public Component substrByWidth(Component text, int maxWidth) {
        String s = text.getString();
        return Component.literal(s.substring(0, Math.min(s.length(), Math.max(0, maxWidth / ADVANCE))));
    }
}
