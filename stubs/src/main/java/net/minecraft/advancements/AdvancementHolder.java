// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.advancements;

public class AdvancementHolder {
}
