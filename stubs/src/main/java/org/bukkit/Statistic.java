// Stand-in (skeleton): to be filled by its owner.
package org.bukkit;

public class Statistic {
}
