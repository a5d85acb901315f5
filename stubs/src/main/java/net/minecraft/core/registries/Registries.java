// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.core.registries;

public class Registries {
}
