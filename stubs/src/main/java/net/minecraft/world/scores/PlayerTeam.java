// Stand-in for Minecraft's PlayerTeam: a scoreboard team with a display name, a name prefix and members.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private Component playerPrefix = Component.empty();

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public String getName() { return name; }
    public Set<String> getPlayers() { return players; }
    public Component getDisplayName() { return displayName; }
    /**
     * Unlike the game, this setter neither rejects null nor calls the scoreboard's onTeamChanged.
     */
    public void setDisplayName(Component displayName) { this.displayName = displayName; }
    public Component getPlayerPrefix() { return playerPrefix; }
    public void setPlayerPrefix(Component prefix) {
        this.playerPrefix = prefix == null ? Component.empty() : prefix;
        scoreboard.onTeamChanged(this);
    }
}
