// Stand-in for Minecraft's StringTag: an NBT string.
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }

    public byte getId() { return 8; }
    public Tag copy() { return this; }
    public Optional<String> asString() { return Optional.of(value); }

    /**
     * Always uses double quotes, unlike Minecraft, which may choose single quotes.
     */
    static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }

    @Override public String toString() { return quote(value); }
}
