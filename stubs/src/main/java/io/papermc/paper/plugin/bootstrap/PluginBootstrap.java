// Stand-in (skeleton): to be filled by its owner.
package io.papermc.paper.plugin.bootstrap;

public class PluginBootstrap {
}
