// Stand-in for Brigadier's StringReader: a cursor over command input.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        // Brigadier returns an empty string at end of input and demands a quote here, while this
        // stub skips whatever character is there.
        char quote = peek();
        skip();
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = string.charAt(cursor++);
            // Any escaped character is kept, whereas Brigadier rejects escapes other than a
            // backslash or the opening quote.
            if (escaped) {
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw CommandSyntaxException.of("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        return canRead() && (peek() == '"' || peek() == '\'') ? readQuotedString() : readUnquotedString();
    }

    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) cursor++;
        String s = string.substring(start, cursor);
        if (s.isEmpty()) throw CommandSyntaxException.of("Expected " + kind);
        return s;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("integer");
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.of("Invalid integer '" + s + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("double");
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.of("Invalid double '" + s + "'");
        }
    }
}
