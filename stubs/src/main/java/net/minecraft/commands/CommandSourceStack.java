// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which permissions.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final PermissionSet permissions;
    private final boolean silent;
    /** What a source without a player (the console) was told. */
    public final List<Component> messages;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity,
            PermissionSet permissions) {
        this(server, level, position, entity, permissions, false, new ArrayList<>());
    }

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity,
            PermissionSet permissions, boolean silent, List<Component> messages) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissions = permissions;
        this.silent = silent;
        this.messages = messages;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, level, position, entity, permissions, true, messages);
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public Entity getEntity() { return entity; }
    public PermissionSet permissions() { return permissions; }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        // The game throws its translated not-a-player error rather than this text.
        throw CommandSyntaxException.of("A player is required to run this command here");
    }

    /**
     * Ignores broadcastToAdmins; the game also relays the message to operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) tell(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent) tell(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void tell(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else {
            messages.add(message);
        }
    }
}
