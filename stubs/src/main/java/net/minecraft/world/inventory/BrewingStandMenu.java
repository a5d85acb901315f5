// Stand-in for Minecraft's BrewingStandMenu: the menu of a brewing stand (three potions, ingredient, fuel).
package net.minecraft.world.inventory;

public class BrewingStandMenu extends AbstractContainerMenu {
    public BrewingStandMenu(int containerId) { super(containerId, 5); }
}
