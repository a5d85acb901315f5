// Stand-in for Minecraft's NbtIo: reads and writes gzip-compressed binary NBT files.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(tag.getId());
            out.writeUTF("");
            write(tag, out);
        }
    }

    /**
     * No size or depth limit is applied while reading, unlike Minecraft, whose readCompressed
     * takes an NbtAccounter to cap both.
     */
    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            byte id = in.readByte();
            in.readUTF();
            if (read(id, in) instanceof CompoundTag c) return c;
            throw new IOException("Root tag must be a compound: " + file);
        }
    }

    private static void write(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case ListTag t -> {
                out.writeByte(t.isEmpty() ? 0 : t.get(0).getId());
                out.writeInt(t.size());
                for (Tag e : t) write(e, out);
            }
            case CompoundTag t -> {
                for (String k : t.keySet()) {
                    out.writeByte(t.get(k).getId());
                    out.writeUTF(k);
                    write(t.get(k), out);
                }
                out.writeByte(0);
            }
            case IntArrayTag t -> {
                out.writeInt(t.value().length);
                for (int v : t.value()) out.writeInt(v);
            }
            case LongArrayTag t -> {
                out.writeInt(t.value().length);
                for (long v : t.value()) out.writeLong(v);
            }
            default -> throw new IOException("Unknown tag " + tag);
        }
    }

    /**
     * Only type ids 1, 3 to 6 and 8 to 12 are read, so a short (2) or byte array (7), which
     * Minecraft reads, throws IOException here, as does an end tag (0) wherever a value is
     * expected.
     */
    private static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new ByteTag(in.readByte());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 5: return new FloatTag(in.readFloat());
            case 6: return new DoubleTag(in.readDouble());
            case 8: return new StringTag(in.readUTF());
            case 9: {
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int n = in.readInt(); n > 0; n--) list.add(read(type, in));
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.put(key, read(t, in));
                }
                return c;
            }
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case 12: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
