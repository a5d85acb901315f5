// Stand-in for Paper's LifecycleEvents: the lifecycle event types this plug-in listens to.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.datapack.DatapackRegistrar;
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

public final class LifecycleEvents {
    public static final LifecycleEventType<ReloadableRegistrarEvent<Commands>> COMMANDS = new LifecycleEventType<>("commands");
    public static final LifecycleEventType<RegistrarEvent<DatapackRegistrar>> DATAPACK_DISCOVERY = new LifecycleEventType<>("datapack_discovery");

    private LifecycleEvents() {}
}
