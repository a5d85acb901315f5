// Stand-in for Minecraft's ConversionType: a conversion replaces one mob by one other.
package net.minecraft.world.entity;

public enum ConversionType {
    SINGLE
}
