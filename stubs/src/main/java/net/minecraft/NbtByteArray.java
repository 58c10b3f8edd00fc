/** Stand-in for Minecraft 1.21.1 NbtByteArray (NBT tag type 7). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Only an NbtElement here; in the game it is also a list of NbtByte elements with get, set and
 * add.
 */
public final class NbtByteArray implements NbtElement {
    private final byte[] value;

    public NbtByteArray(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public int size() {
        return value.length;
    }

    @Override
    public byte getType() {
        return 7;
    }

    @Override
    public NbtElement copy() {
        return new NbtByteArray(value.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (byte v : value) out.writeByte(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NbtByteArray a && Arrays.equals(a.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < value.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(value[i]).append("B");
        }
        return sb.append(']').toString();
    }
}
