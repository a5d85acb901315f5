// Stand-in for Brigadier's DoubleArgumentType: a double within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record DoubleArgumentType(double min, double max) implements ArgumentType<Double> {
    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        if (value < min || value > max) {
            reader.setCursor(start);
            // Brigadier reports too-low and too-high values with separate messages, while this
            // stub uses one.
            throw CommandSyntaxException.of("Double must be between " + min + " and " + max + ", found " + value);
        }
        return value;
    }
}
