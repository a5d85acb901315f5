// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType {
}
