// Stand-in (skeleton): to be filled by its owner.
package net.minecraft.client.gui.screens;

public class Screen {
}
