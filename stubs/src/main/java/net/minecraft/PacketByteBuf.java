/** Stand-in for Minecraft 1.21.1 PacketByteBuf: a netty ByteBuf with var-ints and length-prefixed UTF-8 strings. */
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
public class PacketByteBuf extends DuplicatedByteBuf {
    /** Reads and writes go to {@code parent}'s memory, starting at its current indices. */
    public PacketByteBuf(ByteBuf parent) {
        // A duplicate keeps its own reader and writer indices, so reads and writes here leave the
        // parent's indices unmoved; the game's PacketByteBuf passes every call to the parent,
        // moving them.
        super(parent);
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int result = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = buf.readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long result = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            byte b = buf.readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
    }

    /** Writes a string of at most {@code maxLength} chars as a var-int byte length and UTF-8 bytes. */
    public static void writeString(ByteBuf buf, String value, int maxLength) {
        if (value.length() > maxLength) {
            // The game throws netty's EncoderException for these length checks.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readString(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);
        // These checks throw IllegalArgumentException and IndexOutOfBoundsException here; the game
        // throws netty's DecoderException instead.
        if (length > maxLength * 3) {
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > buf.readableBytes()) throw new IndexOutOfBoundsException("Not enough bytes in buffer, expected " + length + ", but got " + buf.readableBytes());
        String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + length);
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public PacketByteBuf method_10804(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int method_10816() {
        return readVarInt(this);
    }

    public PacketByteBuf method_10791(long value) {
        writeVarLong(this, value);
        return this;
    }

    public long method_10792() {
        return readVarLong(this);
    }

    public PacketByteBuf method_10788(String value, int maxLength) {
        writeString(this, value, maxLength);
        return this;
    }

    public String method_10800(int maxLength) {
        return readString(this, maxLength);
    }

    public PacketByteBuf method_52964(boolean value) {
        super.writeBoolean(value);
        return this;
    }
}
