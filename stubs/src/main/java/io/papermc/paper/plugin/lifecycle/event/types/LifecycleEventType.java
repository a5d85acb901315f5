// Stand-in for Paper's LifecycleEventType: a named lifecycle event carrying events of type E.
package io.papermc.paper.plugin.lifecycle.event.types;

public record LifecycleEventType<E>(String name) {
}
