// Stand-in (skeleton): to be filled by its owner.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
