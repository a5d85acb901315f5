// Stand-in for Brigadier's IntegerArgumentType: an int within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record IntegerArgumentType(int min, int max) implements ArgumentType<Integer> {
    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value < min || value > max) {
            reader.setCursor(start);
            // Brigadier reports too-low and too-high values with separate messages, while this
            // stub uses one.
            throw CommandSyntaxException.of("Integer must be between " + min + " and " + max + ", found " + value);
        }
        return value;
    }
}
