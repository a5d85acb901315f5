// Stand-in for Minecraft's PlayerList: the online players, operator levels and each player's advancement progress.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    /** Joins a player: lists it, remembers its name and adds it to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.services().nameToIdCache().add(player.nameAndId());
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Makes a player an operator of the given level (0 removes it). */
    public void setOpLevel(UUID id, int level) { opLevels.put(id, level); }

    public int getOpLevel(UUID id) { return opLevels.getOrDefault(id, 0); }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), k -> new PlayerAdvancements(this, k,
                server.getWorldPath(LevelResource.ROOT).resolve("advancements").resolve(k + ".dat")));
    }

    /** Saves each player's advancements, in <world>/advancements/<uuid>.dat. */
    public void saveAll() {
        advancements.values().forEach(PlayerAdvancements::save);
    }
}
