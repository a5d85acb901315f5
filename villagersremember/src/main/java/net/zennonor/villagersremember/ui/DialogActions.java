package net.zennonor.villagersremember.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.ClientboundClearDialogPacket;
import net.minecraft.server.level.ServerPlayer;
import net.zennonor.villagersremember.VillagersRemember;

/**
 * Server-side actions behind dialog buttons and inputs, stored per player under random tokens.
 *
 * <p>A button runs {@code /errands click <token>} and an input runs {@code /errands input <token> <text>};
 * the token is looked up here and the stored action is run. If the token is unknown or the action fails,
 * the client's dialog is cleared.
 */
public final class DialogActions
{
    /**
     * Tokens are kept per player until begin replaces the maps or forget removes them.
     */
    private static final Map<UUID, Map<String, Consumer<ServerPlayer>>> ACTIONS = new HashMap<>();
    private static final Map<UUID, Map<String, BiConsumer<ServerPlayer, String>>> INPUTS = new HashMap<>();

    static void begin(ServerPlayer player)
    {
        // Fresh maps make every token from an earlier dialog unknown.
        ACTIONS.put(player.getUUID(), new HashMap<>());
        INPUTS.put(player.getUUID(), new HashMap<>());
    }

    /** The command for an input, with the field of the given key substituted as a macro. */
    static String inputCommand(ServerPlayer player, String key, BiConsumer<ServerPlayer, String> action)
    {
        // The sign bit is cleared so the base-36 text never starts with a minus sign; a token is
        // at most 13 characters.
        String token = Long.toString(ThreadLocalRandom.current().nextLong() & Long.MAX_VALUE, 36);
        // computeIfAbsent lets a token be registered even if begin was not called for this player.
        INPUTS.computeIfAbsent(player.getUUID(), k -> new HashMap<>()).put(token, action);
        // The client substitutes the text of the field named key for the $( ) macro before running
        // the command.
        return "errands input " + token + " $(" + key + ")";
    }

    /** Run by /errands input with the typed text; clears the dialog if the token is unknown or the action fails. */
    public static boolean runInput(ServerPlayer player, String token, String text)
    {
        Map<String, BiConsumer<ServerPlayer, String>> inputs = INPUTS.get(player.getUUID());
        // With no map for the player, every token counts as unknown.
        BiConsumer<ServerPlayer, String> action = inputs != null ? inputs.get(token) : null;

        if(action == null)
        {
            player.connection.send(ClientboundClearDialogPacket.INSTANCE);
            return false;
        }
        try
        {
            // The token stays registered after use, so the same input can run again until the next
            // begin.
            action.accept(player, text);
            return true;
        }
        catch(RuntimeException e)
        {
            VillagersRemember.LOG.error("Dialog input failed for {}", player.getScoreboardName(), e);
            player.connection.send(ClientboundClearDialogPacket.INSTANCE);
            return false;
        }
    }

    /** The command that runs the action when clicked: /errands click {@code <token>}. */
    static String command(ServerPlayer player, Consumer<ServerPlayer> action)
    {
        String token = Long.toString(ThreadLocalRandom.current().nextLong() & Long.MAX_VALUE, 36);
        ACTIONS.computeIfAbsent(player.getUUID(), k -> new HashMap<>()).put(token, action);
        return "errands click " + token;
    }

    /** Run by /errands click. Unknown action => dialog cleared, no message to the player. */
    public static boolean run(ServerPlayer player, String token)
    {
        Map<String, Consumer<ServerPlayer>> actions = ACTIONS.get(player.getUUID());
        Consumer<ServerPlayer> action = actions != null ? actions.get(token) : null;

        if(action == null)
        {
            VillagersRemember.LOG.debug("Unknown dialog token {} from {}", token, player.getScoreboardName());
            player.connection.send(ClientboundClearDialogPacket.INSTANCE);
            return false;
        }
        try
        {
            // As with inputs, the action is not removed after running, so the button keeps working
            // until begin or forget.
            action.accept(player);
            return true;
        }
        catch(RuntimeException e)
        {
            VillagersRemember.LOG.error("Dialog action failed for {}", player.getScoreboardName(), e);
            player.connection.send(ClientboundClearDialogPacket.INSTANCE);
            return false;
        }
    }

    public static void forget(UUID player)
    {
        // Both kinds of token are dropped together.
        ACTIONS.remove(player);
        INPUTS.remove(player);
    }

}
