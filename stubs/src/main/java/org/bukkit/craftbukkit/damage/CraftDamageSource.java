// Stand-in (skeleton): to be filled by its owner.
package org.bukkit.craftbukkit.damage;

public class CraftDamageSource {
}
