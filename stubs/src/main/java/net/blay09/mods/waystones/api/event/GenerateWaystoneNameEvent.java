// Stand-in (skeleton): to be filled by its owner.
package net.blay09.mods.waystones.api.event;

public class GenerateWaystoneNameEvent {
}
