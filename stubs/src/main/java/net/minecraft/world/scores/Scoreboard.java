// Stand-in for Minecraft's Scoreboard: teams by name and each player's team; changes go to onTeamChanged.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team named '" + name + "' already exists");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    /** Joining a team leaves the previous one. */
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = getPlayersTeam(player);
        if (old != null) removePlayerFromTeam(player, old);
        teamsByPlayer.put(player, team);
        boolean added = team.getPlayers().add(player);
        onTeamChanged(team);
        return added;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) throw new IllegalStateException(player + " is not on team " + team.getName());
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
        onTeamChanged(team);
    }

    /** A team's members or prefix changed; the server's scoreboard tells the players. */
    public void onTeamChanged(PlayerTeam team) {
    }
}
