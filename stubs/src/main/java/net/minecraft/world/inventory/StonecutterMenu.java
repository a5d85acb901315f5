// Stand-in for Minecraft's StonecutterMenu: the menu of a stonecutter (input, result).
package net.minecraft.world.inventory;

public class StonecutterMenu extends AbstractContainerMenu {
    public StonecutterMenu(int containerId) { super(containerId, 2); }
}
