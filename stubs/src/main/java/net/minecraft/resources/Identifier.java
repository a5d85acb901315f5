// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.resources;

public class Identifier {
}
