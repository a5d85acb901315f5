// Stand-in (skeleton): to be filled by its owner.
package net.blay09.mods.waystones.core;

public class WaystoneSyncManager {
}
