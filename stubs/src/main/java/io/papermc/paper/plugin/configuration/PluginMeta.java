// Stand-in for Paper's PluginMeta: the plug-in's declared metadata.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getVersion();
}
