// Stand-in (skeleton): to be filled by its owner.
package io.papermc.paper.plugin.lifecycle.event.types;

public class LifecycleEvents {
}
