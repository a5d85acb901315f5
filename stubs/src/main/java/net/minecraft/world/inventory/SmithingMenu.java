// Stand-in for Minecraft's SmithingMenu: the menu of a smithing table (template, base, addition, result).
package net.minecraft.world.inventory;

public class SmithingMenu extends AbstractContainerMenu {
    public SmithingMenu(int containerId) { super(containerId, 4); }
}
