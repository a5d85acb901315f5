// Stand-in for Minecraft's PlayerAdvancements: one player's progress on each advancement; a made advancement
// is announced to everyone online.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class PlayerAdvancements {
    private final Map<Identifier, AdvancementProgress> progress = new HashMap<>();
    private final PlayerList players;
    private final UUID owner;

    public PlayerAdvancements(PlayerList players, UUID owner) {
        this.players = players;
        this.owner = owner;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder.id(), k -> new AdvancementProgress(holder.value()));
    }

    /** Completes one criterion; true if that changed anything. */
    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress progress = getOrStartProgress(holder);
        if (!progress.grantProgress(criterion)) return false;
        ServerPlayer player = players.getPlayer(owner);
        if (progress.isDone() && holder.value().announced() != null && player != null) {
            Component made = Component.literal(player.getScoreboardName() + " has made the advancement ["
                    + holder.value().announced() + "]");
            for (ServerPlayer p : players.getPlayers()) p.sendSystemMessage(made);
        }
        return true;
    }
}
