// Stand-in (skeleton): to be filled by its owner.
package net.neoforged.neoforge.common;

public class NeoForge {
}
