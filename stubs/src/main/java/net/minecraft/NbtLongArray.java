/** Stand-in for Minecraft 1.21.1 NbtLongArray (NBT tag type 12). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Only an NbtElement here; in the game it is also a list of NbtLong elements.
 */
public final class NbtLongArray implements NbtElement {
    private final long[] value;

    public NbtLongArray(long[] value) {
        this.value = value;
    }

    public long[] getValue() {
        return value;
    }

    public int size() {
        return value.length;
    }

    @Override
    public byte getType() {
        return 12;
    }

    @Override
    public NbtElement copy() {
        return new NbtLongArray(value.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (long v : value) out.writeLong(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NbtLongArray a && Arrays.equals(a.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(value[i]).append("L");
        }
        return sb.append(']').toString();
    }
}
