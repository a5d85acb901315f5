// Stand-in (skeleton): to be filled by its owner.
package org.bukkit.block;

public class Block {
}
