/** Stand-in for Minecraft 1.21.1 NbtIo (class_2507): reads and writes gzip-compressed binary NBT files. */
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes gzip-wrapped NBT under a named root compound. The size tracker is charged the
 * raw decompressed bytes through Counting, whereas the game charges an estimated in-memory size
 * for each tag as it is read, so limits trip at other points.
 */
public final class class_2507 {
    private class_2507() {
    }

    public static class_2487 method_10629(InputStream stream, class_2505 tracker) throws IOException {
        // The caller's stream stays open afterwards, whereas the game's version closes it once the
        // compound is read.
        DataInputStream in = new DataInputStream(new Counting(new BufferedInputStream(new GZIPInputStream(stream)), tracker));
        return readCompound(in, tracker);
    }

    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return method_10629(in, tracker);
        }
    }

    public static void method_10634(class_2487 nbt, OutputStream stream) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(stream);
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(gzip));
        writeCompound(nbt, out);
        out.flush();
        // Only finishes the gzip data and leaves the caller's stream open, whereas the game's
        // version closes it.
        gzip.finish();
    }

    public static void method_30614(class_2487 nbt, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            method_10634(nbt, out);
        }
    }

    /** Writes a named root compound (empty name) without compression. */
    public static void writeCompound(class_2487 nbt, DataOutputStream out) throws IOException {
        out.writeByte(NbtElement.COMPOUND_TYPE);
        out.writeUTF("");
        nbt.write(out);
    }

    /** Reads a named root compound without compression. */
    public static class_2487 readCompound(DataInput in, class_2505 tracker) throws IOException {
        byte type = in.readByte();
        if (type != NbtElement.COMPOUND_TYPE) throw new IOException("Root tag must be a named compound tag, got type " + type);
        in.readUTF();
        return (class_2487) read(type, in, tracker);
    }

    private static NbtElement read(byte type, DataInput in, class_2505 tracker) throws IOException {
        switch (type) {
            case NbtElement.BYTE_TYPE: return NbtByte.of(in.readByte());
            case NbtElement.SHORT_TYPE: return NbtShort.of(in.readShort());
            case NbtElement.INT_TYPE: return NbtInt.of(in.readInt());
            case NbtElement.LONG_TYPE: return NbtLong.of(in.readLong());
            case NbtElement.FLOAT_TYPE: return class_2494.method_23244(in.readFloat());
            case NbtElement.DOUBLE_TYPE: return class_2489.method_23241(in.readDouble());
            case NbtElement.BYTE_ARRAY_TYPE: {
                byte[] a = new byte[length(in)];
                in.readFully(a);
                return new NbtByteArray(a);
            }
            case NbtElement.STRING_TYPE: return NbtString.of(in.readUTF());
            case NbtElement.LIST_TYPE: {
                tracker.pushStack();
                byte elementType = in.readByte();
                int n = length(in);
                if (elementType == NbtElement.END_TYPE && n > 0) throw new IOException("Missing type on list tag");
                class_2499 list = new class_2499();
                for (int i = 0; i < n; i++) list.add(read(elementType, in, tracker));
                tracker.popStack();
                return list;
            }
            case NbtElement.COMPOUND_TYPE: {
                tracker.pushStack();
                class_2487 c = new class_2487();
                byte t;
                while ((t = in.readByte()) != NbtElement.END_TYPE) {
                    String key = in.readUTF();
                    c.method_10566(key, read(t, in, tracker));
                }
                tracker.popStack();
                return c;
            }
            case NbtElement.INT_ARRAY_TYPE: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new NbtIntArray(a);
            }
            case NbtElement.LONG_ARRAY_TYPE: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new NbtLongArray(a);
            }
            default: throw new IOException("Invalid NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        return n;
    }

    /** Counts the decompressed bytes against the size tracker. */
    private static final class Counting extends FilterInputStream {
        private final class_2505 tracker;

        Counting(InputStream in, class_2505 tracker) {
            super(in);
            this.tracker = tracker;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) tracker.add(1);
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) tracker.add(n);
            return n;
        }
    }
}
