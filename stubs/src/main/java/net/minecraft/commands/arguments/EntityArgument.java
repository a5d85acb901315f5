// Stand-in for Minecraft's EntityArgument: a player named by name or @s, resolved among the online players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    private static final EntityArgument PLAYER = new EntityArgument();

    public static EntityArgument player() {
        return PLAYER;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Takes any run of non-space characters as the target, unlike Minecraft, which also parses
        // @p, @a, @r, @e, UUIDs and selector arguments.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        if (reader.getCursor() == start) throw CommandSyntaxException.of("Expected a player");
        return reader.getString().substring(start, reader.getCursor());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        if (target.equals("@s")) return context.getSource().getPlayerOrException();
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(target);
        if (player == null) throw CommandSyntaxException.of("No player was found");
        return player;
    }
}
