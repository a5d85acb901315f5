// Stand-in for Minecraft's HoverEvent: what hovering a text shows.
package net.minecraft.network.chat;

public sealed interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
