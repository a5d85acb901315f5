// Stand-in for Minecraft's ConversionParams: how a mob is converted into another (a villager into a
// zombie villager and back).
package net.minecraft.world.entity;

public record ConversionParams(ConversionType type, boolean keepEquipment, boolean preserveCanPickUpLoot) {
}
