// Stand-in for Paper's PluginBootstrap: code run before the server loads data packs.
package io.papermc.paper.plugin.bootstrap;

public interface PluginBootstrap {
    void bootstrap(BootstrapContext context);
}
