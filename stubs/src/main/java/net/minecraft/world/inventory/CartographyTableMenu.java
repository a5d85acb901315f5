// Stand-in for Minecraft's CartographyTableMenu: the menu of a cartography table (map, material, result).
package net.minecraft.world.inventory;

public class CartographyTableMenu extends AbstractContainerMenu {
    public CartographyTableMenu(int containerId) { super(containerId, 3); }
}
