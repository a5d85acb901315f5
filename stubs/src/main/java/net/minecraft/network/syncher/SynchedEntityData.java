// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
