// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.advancements.triggers;

public class CuredZombieVillagerTrigger {
}
