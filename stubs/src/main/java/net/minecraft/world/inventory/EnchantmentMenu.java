// Stand-in for Minecraft's EnchantmentMenu: the menu of an enchanting table (item, lapis) and the level cost of its three options.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class EnchantmentMenu extends AbstractContainerMenu {
    public final int[] costs = new int[3];

    public EnchantmentMenu(int containerId) { super(containerId, 2); }

    /** A click on option id; true when that option is offered. */
    public boolean clickMenuButton(Player player, int id) {
        return id >= 0 && id < costs.length && costs[id] > 0;
    }
}
