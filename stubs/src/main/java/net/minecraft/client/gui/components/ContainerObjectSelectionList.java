// Stand-in for Minecraft's ContainerObjectSelectionList: a scrollable column of rows holding their own widgets.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Rows are never drawn and take no input here, where the game renders visible rows and routes
 * clicks to their widgets.
 */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();

    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return entries;
    }

    protected int addEntry(E entry) {
        entry.list = this;
        entries.add(entry);
        return entries.size() - 1;
    }

    protected void clearEntries() {
        entries.clear();
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return x + width / 2 - getRowWidth() / 2;
    }

    public void updateSize(int width, HeaderAndFooterLayout layout) {
        this.width = width;
        this.height = layout.getContentHeight();
        setPosition(0, layout.getHeaderHeight());
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        ContainerObjectSelectionList<E> list;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();

        // Rows are stacked from the top of the list; scrolling is not modelled.
        public int getContentX() { return list.getRowLeft(); }
        public int getContentY() { return list.y + 4 + list.entries.indexOf(this) * list.itemHeight; }
        public int getContentWidth() { return list.getRowWidth(); }
        public int getContentHeight() { return list.itemHeight - 4; }
        public int getContentRight() { return getContentX() + getContentWidth(); }
        public int getContentXMiddle() { return getContentX() + getContentWidth() / 2; }
    }
}
