// Stand-in for Paper's LifecycleEventHandler: code run when a lifecycle event fires.
package io.papermc.paper.plugin.lifecycle.event.handler;

@FunctionalInterface
public interface LifecycleEventHandler<E> {
    void run(E event);
}
