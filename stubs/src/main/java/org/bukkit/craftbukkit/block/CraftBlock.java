// Stand-in (skeleton): to be filled by its owner.
package org.bukkit.craftbukkit.block;

public class CraftBlock {
}
