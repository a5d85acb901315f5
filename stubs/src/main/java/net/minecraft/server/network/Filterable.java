// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.server.network;

public class Filterable<A> {
}
