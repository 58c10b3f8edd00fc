/** Stand-in for Minecraft 1.21.1 NbtIntArray (NBT tag type 11). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Only an NbtElement here; in the game it is also a list of NbtInt elements.
 */
public final class NbtIntArray implements NbtElement {
    private final int[] value;

    public NbtIntArray(int[] value) {
        this.value = value;
    }

    public int[] getValue() {
        return value;
    }

    public int size() {
        return value.length;
    }

    @Override
    public byte getType() {
        return 11;
    }

    @Override
    public NbtElement copy() {
        return new NbtIntArray(value.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NbtIntArray a && Arrays.equals(a.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(value[i]).append("");
        }
        return sb.append(']').toString();
    }
}
