// Stand-in for Paper's BootstrapContext: the lifecycle manager and logger given to a bootstrapper.
package io.papermc.paper.plugin.bootstrap;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import org.slf4j.Logger;

public class BootstrapContext {
    private final LifecycleEventManager lifecycle;
    private final Logger logger;

    public BootstrapContext(LifecycleEventManager lifecycle, Logger logger) {
        this.lifecycle = lifecycle;
        this.logger = logger;
    }

    public LifecycleEventManager getLifecycleManager() { return lifecycle; }

    public Logger getLogger() { return logger; }
}
