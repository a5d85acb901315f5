// Stand-in for Minecraft's ServerPlayer: a player on the server; everything sent to its client is recorded in its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundShowDialogPacket;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.dialog.Dialog;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /**
     * Here the connection is created with the player and only records packets, unlike Minecraft,
     * where this field is assigned when a network connection is set up on joining.
     */
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode;
    /** The client's language setting, as clientInformation() reports it. */
    public String language = "en_us";

    /** Join it with server.getPlayerList().placeNewPlayer(player). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == ServerPlayerGameMode.GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == ServerPlayerGameMode.GameType.CREATIVE; }

    public NameAndId nameAndId() { return new NameAndId(getUUID(), getGameProfile().name()); }

    /**
     * Carries only the language here; Minecraft's ClientInformation also holds settings such as
     * view distance and chat visibility.
     */
    public ClientInformation clientInformation() { return new ClientInformation(language); }

    public PermissionSet permissions() { return server.getProfilePermissions(nameAndId()); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), position(), this, permissions());
    }

    public PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    public void sendOverlayMessage(Component message) { sendSystemMessage(message, true); }

    public void openDialog(Holder<Dialog> dialog) { connection.send(new ClientboundShowDialogPacket(dialog)); }

    public void sendMerchantOffers(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp,
            boolean showProgress, boolean canRestock) {
        connection.send(new ClientboundMerchantOffersPacket(containerId, offers, villagerLevel, villagerXp,
                showProgress, canRestock));
    }
}
