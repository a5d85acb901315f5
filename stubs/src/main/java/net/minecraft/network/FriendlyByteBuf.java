// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with var-int and UTF-8 string helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/**
 * Wraps a ByteBuf and exposes only these helpers, whereas Minecraft's FriendlyByteBuf extends
 * ByteBuf itself.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int v : values) writeVarInt(v);
        return this;
    }

    public int[] readVarIntArray() {
        int[] values = new int[readVarInt()];
        for (int i = 0; i < values.length; i++) values[i] = readVarInt();
        return values;
    }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /**
     * Both length failures throw IllegalStateException here, where Minecraft throws netty's
     * DecoderException.
     */
    public String readUtf(int maxLength) {
        int n = readVarInt();
        if (n > maxLength * 3) throw new IllegalStateException("String too big (" + n + " bytes)");
        String s = source.readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalStateException("String too big (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
