// Stand-in for Paper's ReloadableRegistrarEvent: a registrar event that may fire again on reload.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public interface ReloadableRegistrarEvent<R> extends RegistrarEvent<R> {
}
