// Stand-in for Bukkit's Player entity.
package org.bukkit.entity;

public interface Player extends Entity {
}
