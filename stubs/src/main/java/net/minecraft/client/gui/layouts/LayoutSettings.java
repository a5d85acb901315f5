// Stand-in for Minecraft's LayoutSettings: how a layout aligns its cells.
package net.minecraft.client.gui.layouts;

public class LayoutSettings {
    boolean centerX;

    public LayoutSettings alignHorizontallyCenter() {
        centerX = true;
        return this;
    }
}
