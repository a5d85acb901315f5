// Stand-in for Minecraft's CraftingMenu: the menu of a crafting table (result and a 3x3 grid).
package net.minecraft.world.inventory;

public class CraftingMenu extends AbstractContainerMenu {
    public CraftingMenu(int containerId) { super(containerId, 10); }
}
