// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.core.component;

public class DataComponents {
}
