// Stand-in for Minecraft's AbstractFurnaceMenu: the menu of a furnace, smoker or blast furnace (input, fuel, result).
package net.minecraft.world.inventory;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    protected AbstractFurnaceMenu(int containerId) { super(containerId, 3); }
}
