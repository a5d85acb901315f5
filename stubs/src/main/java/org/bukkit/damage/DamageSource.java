// Stand-in for Bukkit's DamageSource.
package org.bukkit.damage;

public interface DamageSource {
}
