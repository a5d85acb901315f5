// Stand-in for Minecraft's MultiLineTextWidget: text wrapped to a maximum width, optionally centred.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class MultiLineTextWidget extends AbstractWidget {
    private final Font font;
    private boolean centered;

    public MultiLineTextWidget(Component message, Font font) {
        super(0, 0, font.width(message.getString()), 9, message);
        this.font = font;
    }

    public MultiLineTextWidget setMaxWidth(int maxWidth) {
        int full = font.width(message.getString());
        width = Math.min(full, maxWidth);
        // Lines are the width divided up, not word-wrapped as in the game.
        height = 9 * Math.max(1, (full + maxWidth - 1) / maxWidth);
        return this;
    }

    public MultiLineTextWidget setCentered(boolean centered) {
        this.centered = centered;
        return this;
    }

    public boolean isCentered() {
        return centered;
    }
}
