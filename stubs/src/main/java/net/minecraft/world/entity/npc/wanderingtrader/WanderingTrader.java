// Stand-in for Minecraft's WanderingTrader: a travelling merchant, whose right-click opens its trading screen.
package net.minecraft.world.entity.npc.wanderingtrader;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    /** A right-click the mod passed on: a trader with offers, trading with nobody, starts trading with the player. */
    public void mobInteract(Player player) {
        if (getOffers().isEmpty() || isTrading()) return;
        setTradingPlayer(player);
        MerchantMenu menu = new MerchantMenu(player.containerMenu.containerId % 100 + 1, player.getInventory(), this);
        player.containerMenu = menu;
        if (player instanceof ServerPlayer sp) sp.sendMerchantOffers(menu.containerId, getOffers(), 1, 0, false, false);
    }
}
