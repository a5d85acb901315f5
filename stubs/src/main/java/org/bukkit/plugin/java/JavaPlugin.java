// Stand-in for Bukkit's JavaPlugin: a plug-in with a data folder, metadata, server and lifecycle manager.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.File;
import org.bukkit.Server;

public abstract class JavaPlugin {
    private final LifecycleEventManager lifecycle = new LifecycleEventManager();
    private Server server;
    private File dataFolder;
    private PluginMeta meta;

    // Host set-up, done before onEnable.
    public void setUp(Server server, File dataFolder, PluginMeta meta) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.meta = meta;
    }

    public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }

    public PluginMeta getPluginMeta() { return meta; }

    public LifecycleEventManager getLifecycleManager() { return lifecycle; }

    public void onEnable() {}

    public void onDisable() {}
}
