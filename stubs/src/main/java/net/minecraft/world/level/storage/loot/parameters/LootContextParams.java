// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
