// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.client.gui.components;

public class CycleButton {
}
