/** Stand-in for Minecraft 1.21.1 PacketCodecs (class_9135): codecs for the basic values and collections. */
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

/**
 * Only a handful of Minecraft's PacketCodecs are defined here.
 */
public final class class_9135 {
    private class_9135() {
    }

    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56437(
            (buf, v) -> buf.writeBoolean(v), ByteBuf::readBoolean);

    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56437(
            PacketByteBuf::writeVarInt, PacketByteBuf::readVarInt);

    public static final class_9139<ByteBuf, Long> field_48551 = class_9139.method_56437(
            PacketByteBuf::writeVarLong, PacketByteBuf::readVarLong);

    public static final class_9139<ByteBuf, String> field_48554 = method_56364(32767);

    /** A var-int length then the bytes. */
    public static final class_9139<ByteBuf, byte[]> field_48987 = class_9139.method_56437(
            (buf, bytes) -> {
                PacketByteBuf.writeVarInt(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int n = PacketByteBuf.readVarInt(buf);
                if (n < 0 || n > buf.readableBytes()) {
                    throw new IndexOutOfBoundsException("ByteArray with size " + n + " is bigger than allowed " + buf.readableBytes());
                }
                byte[] bytes = new byte[n];
                buf.readBytes(bytes);
                return bytes;
            });

    public static class_9139<ByteBuf, String> method_56364(int maxLength) {
        return class_9139.method_56437((buf, s) -> PacketByteBuf.writeString(buf, s, maxLength),
                buf -> PacketByteBuf.readString(buf, maxLength));
    }

    /** A var-int size (at most {@code maxSize}) then each element. */
    public static <B extends ByteBuf, V, C extends Collection<V>> class_9139<B, C> method_57991(
            IntFunction<C> factory, class_9139<? super B, V> elementCodec, int maxSize) {
        return class_9139.method_56437((buf, values) -> {
            if (values.size() > maxSize) {
                throw new IllegalArgumentException("Collection is too big: " + values.size() + " > " + maxSize);
            }
            PacketByteBuf.writeVarInt(buf, values.size());
            for (V v : values) elementCodec.encode(buf, v);
        }, buf -> {
            int n = PacketByteBuf.readVarInt(buf);
            if (n > maxSize) throw new IllegalArgumentException(n + " elements exceeded max size of: " + maxSize);
            C out = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) out.add(elementCodec.decode(buf));
            return out;
        });
    }

    public static <B extends ByteBuf, V> class_9139.ResultFunction<B, V, List<V>> method_58000(int maxSize) {
        return codec -> method_57991(ArrayList::new, codec, maxSize);
    }
}
