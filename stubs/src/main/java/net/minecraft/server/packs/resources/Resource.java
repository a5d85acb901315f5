// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.server.packs.resources;

public class Resource {
}
