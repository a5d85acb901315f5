// Stand-in for Minecraft's HeaderAndFooterLayout: a header band, a footer band and the contents between, each centred.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public class HeaderAndFooterLayout {
    private final Screen screen;
    private final int headerHeight, footerHeight;
    private final List<LayoutElement> header = new ArrayList<>(), contents = new ArrayList<>(), footer = new ArrayList<>();

    public HeaderAndFooterLayout(Screen screen, int headerHeight, int footerHeight) {
        this.screen = screen;
        this.headerHeight = headerHeight;
        this.footerHeight = footerHeight;
    }

    public <T extends LayoutElement> T addToHeader(T e) {
        header.add(e);
        return e;
    }

    public <T extends LayoutElement> T addToContents(T e) {
        contents.add(e);
        return e;
    }

    public <T extends LayoutElement> T addToFooter(T e) {
        footer.add(e);
        return e;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getContentHeight() {
        return screen.height - headerHeight - footerHeight;
    }

    public void arrangeElements() {
        place(header, 0, headerHeight);
        place(contents, headerHeight, getContentHeight());
        place(footer, screen.height - footerHeight, footerHeight);
    }

    private void place(List<LayoutElement> area, int top, int height) {
        for (LayoutElement e : area) {
            e.setPosition((screen.width - e.getWidth()) / 2, top + (height - e.getHeight()) / 2);
            // Only a nested LinearLayout gets its children placed; the game arranges any nested
            // layout.
            if (e instanceof LinearLayout l) l.arrangeElements();
        }
    }

    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        for (List<LayoutElement> area : List.of(header, contents, footer)) area.forEach(e -> e.visitWidgets(visitor));
    }
}
