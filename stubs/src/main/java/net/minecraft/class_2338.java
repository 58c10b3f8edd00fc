/** Stand-in for Minecraft 1.21.1 BlockPos (class_2338): only the members this mod and the console call. */
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_2338 extends Vec3i {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    /** PACKET_CODEC: the position packed in one long, as the game sends it. */
    public static final class_9139<ByteBuf, class_2338> field_48404 = new class_9139<>() {
        @Override
        public class_2338 decode(ByteBuf buf) { return fromLong(buf.readLong()); }

        @Override
        public void encode(ByteBuf buf, class_2338 pos) { buf.writeLong(pos.asLong()); }
    };

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 ofFloored(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public long asLong() {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public static class_2338 fromLong(long v) {
        int x = (int) (v >> 38);
        int y = (int) (v << 52 >> 52);
        int z = (int) (v << 26 >> 38);
        return new class_2338(x, y, z);
    }

    public class_2338 method_10062() { return this; }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10084() { return new class_2338(x, y + 1, z); }

    public class_2338 down() { return new class_2338(x, y - 1, z); }

    public class_2338 method_10093(Direction d) {
        return new class_2338(x + d.getOffsetX(), y + d.getOffsetY(), z + d.getOffsetZ());
    }
}
