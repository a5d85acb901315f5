/*
 * Registers a Paper lifecycle handler that finds the bundled /datapack resource in the jar and
 * hands it to the server as a discoverable pack; a missing resource or a failed registration is
 * only logged, so the server keeps starting without the pack.
 */
package net.zennonor.villagersremember.paper;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import net.kyori.adventure.text.Component;

/**
 * Adds the data pack bundled in the jar during Paper's data pack discovery, enabled on server
 * start.
 */
public final class PaperBootstrap implements PluginBootstrap {
    @Override
    public void bootstrap(BootstrapContext context) {
        // The lookup and registration run inside this handler, when Paper fires discovery, not
        // during bootstrap itself.
        context.getLifecycleManager().registerEventHandler(LifecycleEvents.DATAPACK_DISCOVERY, event -> {
            URL pack = getClass().getResource("/datapack");
            // Returning early skips registration but leaves the server running.
            if (pack == null) {
                context.getLogger().error("The data pack is missing from the jar");
                return;
            }
            try {
                // Both toURI and discoverPack can throw; either failure is caught below and logged
                // instead of stopping startup.
                event.registrar().discoverPack(pack.toURI(), "data",
                        c -> c.title(Component.text("Villagers Remember"))
                                .autoEnableOnServerStart(true));
            } catch (URISyntaxException | IOException e) {
                context.getLogger().error("Could not add the data pack", e);
            }
        });
    }
}
