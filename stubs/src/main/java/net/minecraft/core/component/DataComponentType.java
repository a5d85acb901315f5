// Stand-in for Minecraft's DataComponentType: a named key for a typed value on an item stack.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
