// Stand-in for Minecraft's LinearLayout: places its children in a row or a column with spacing.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class LinearLayout implements LayoutElement {
    private final boolean vertical;
    private final List<LayoutElement> children = new ArrayList<>();
    private final LayoutSettings settings = new LayoutSettings();
    private int x, y, spacing;

    private LinearLayout(boolean vertical) {
        this.vertical = vertical;
    }

    public static LinearLayout vertical() {
        return new LinearLayout(true);
    }

    public static LinearLayout horizontal() {
        return new LinearLayout(false);
    }

    public LinearLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public LayoutSettings defaultCellSetting() {
        return settings;
    }

    public <T extends LayoutElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    public void arrangeElements() {
        int at = vertical ? y : x, w = getWidth(), h = getHeight();
        for (LayoutElement c : children) {
            // A row always centres its children vertically, where the game aligns them to the top
            // unless the cell settings say otherwise.
            if (vertical) c.setPosition(settings.centerX ? x + (w - c.getWidth()) / 2 : x, at);
            else c.setPosition(at, y + (h - c.getHeight()) / 2);
            at += (vertical ? c.getHeight() : c.getWidth()) + spacing;
            if (c instanceof LinearLayout l) l.arrangeElements();
        }
    }

    private int size(boolean alongAxis) {
        int sum = 0, max = 0;
        for (LayoutElement c : children) {
            int along = vertical ? c.getHeight() : c.getWidth(), across = vertical ? c.getWidth() : c.getHeight();
            sum += along;
            max = Math.max(max, across);
        }
        return alongAxis ? sum + spacing * Math.max(0, children.size() - 1) : max;
    }

    @Override public void setX(int x) { this.x = x; }
    @Override public void setY(int y) { this.y = y; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getWidth() { return size(!vertical); }
    @Override public int getHeight() { return size(vertical); }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        children.forEach(c -> c.visitWidgets(visitor));
    }
}
