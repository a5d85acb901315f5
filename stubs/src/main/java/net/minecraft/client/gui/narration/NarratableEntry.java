// Stand-in for Minecraft's NarratableEntry: anything the screen reader can describe.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
