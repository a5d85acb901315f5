// Stand-in for Minecraft's StringWidget: one line of text, as wide as the text up to a maximum.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    private final Font font;

    public StringWidget(Component message, Font font) {
        super(0, 0, font.width(message.getString()), 9, message);
        this.font = font;
    }

    public StringWidget setMaxWidth(int maxWidth) {
        width = Math.min(font.width(message.getString()), maxWidth);
        return this;
    }
}
