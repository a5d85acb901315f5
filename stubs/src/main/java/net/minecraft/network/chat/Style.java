// Stand-in for Minecraft's Style: colour, format flags and click/hover events of a text component (null = inherit).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, underlined, clickEvent, hoverEvent); }
    /**
     * A colourless format keeps this style as is; Minecraft instead unsets the colour.
     */
    public Style withColor(ChatFormatting f) { return f.getColor() == null ? this : withColor(f.getColor()); }
    public Style withBold(Boolean b) { return new Style(color, b, italic, underlined, clickEvent, hoverEvent); }
    public Style withItalic(Boolean i) { return new Style(color, bold, i, underlined, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean u) { return new Style(color, bold, italic, u, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, underlined, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, underlined, clickEvent, e); }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            default -> withColor(f);
        };
    }

    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isEmpty() { return equals(EMPTY); }

    /** This style with unset values taken from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
