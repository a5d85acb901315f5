// Stand-in for Minecraft's client: the GUI state, a task queue and the current server connection.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    /** The scaled GUI size that screens are laid out in. */
    public int width = 427, height = 240;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Queued until the next tick, as the game runs such tasks on its next frame. */
    public void schedule(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (gui.screen() != null) gui.screen().tick();
    }
}
