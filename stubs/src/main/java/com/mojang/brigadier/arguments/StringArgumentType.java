// Stand-in for Brigadier's StringArgumentType: a word, a quotable string or the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public enum StringArgumentType implements ArgumentType<String> {
    WORD, QUOTABLE, GREEDY;

    public static StringArgumentType word() { return WORD; }
    public static StringArgumentType string() { return QUOTABLE; }
    public static StringArgumentType greedyString() { return GREEDY; }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (this == GREEDY) {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        }
        String s = this == WORD ? reader.readUnquotedString() : reader.readString();
        // Brigadier's word type returns an empty word here instead of throwing.
        if (s.isEmpty() && this == WORD) throw CommandSyntaxException.of("Expected string");
        return s;
    }

    public static String escapeIfRequired(String input) {
        for (char c : input.toCharArray()) {
            if (!StringReader.isAllowedInUnquotedString(c)) {
                return '"' + input.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            }
        }
        return input;
    }
}
