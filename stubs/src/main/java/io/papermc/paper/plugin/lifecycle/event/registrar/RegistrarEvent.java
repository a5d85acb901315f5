// Stand-in for Paper's RegistrarEvent: a lifecycle event handing out a registrar.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public interface RegistrarEvent<R> {
    R registrar();
}
