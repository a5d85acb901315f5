// Stand-in for Minecraft's Screen: a title, the widgets added on init, and close handling.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // Always rebuilds; the game calls repositionElements instead when the screen was already
        // initialised.
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        children.clear();
        init();
    }

    protected void repositionElements() {
        rebuildWidgets();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}
