// Stand-in (skeleton): to be filled by its owner.
package org.bukkit.plugin.java;

public class JavaPlugin {
}
