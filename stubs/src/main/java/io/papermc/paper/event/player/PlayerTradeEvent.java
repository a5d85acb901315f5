// Stand-in for Paper's PlayerTradeEvent: a player traded with a villager.
package io.papermc.paper.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.MerchantRecipe;

public class PlayerTradeEvent extends PlayerEvent implements Cancellable {
    /**
     * Typed as any Entity here, where Paper types the villager as AbstractVillager.
     */
    private final Entity villager;
    private final MerchantRecipe trade;

    public PlayerTradeEvent(Player player, Entity villager, MerchantRecipe trade) {
        super(player);
        this.villager = villager;
        this.trade = trade;
    }

    public Entity getVillager() { return villager; }

    public MerchantRecipe getTrade() { return trade; }
}
