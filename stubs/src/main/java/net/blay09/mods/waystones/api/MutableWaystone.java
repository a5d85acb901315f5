// Stand-in (skeleton): to be filled by its owner.
package net.blay09.mods.waystones.api;

public class MutableWaystone {
}
