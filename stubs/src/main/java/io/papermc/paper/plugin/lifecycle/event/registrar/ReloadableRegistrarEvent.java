// Stand-in (skeleton): to be filled by its owner.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public class ReloadableRegistrarEvent<A> {
}
