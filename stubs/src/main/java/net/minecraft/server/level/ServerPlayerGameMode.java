// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode and block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.level();
    }

    public GameType getGameModeForPlayer() { return gameType; }

    public void changeGameModeForPlayer(GameType gameType) { this.gameType = gameType; }

    /** Breaks the block if this mode may break blocks; false when refused or nothing was there. */
    public boolean destroyBlock(BlockPos pos) {
        return (gameType == GameType.SURVIVAL || gameType == GameType.CREATIVE)
                && level.destroyBlock(pos, gameType == GameType.SURVIVAL);
    }

    public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
}
