// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.util.datafix;

public class DataFixTypes {
}
