/** Stand-in for Minecraft 1.21.1 NbtLong (NBT tag type 4). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class NbtLong extends AbstractNbtNumber {
    private final long value;

    private NbtLong(long value) {
        this.value = value;
    }

    /**
     * A new object each call; the game reuses cached ones for values from -128 to 1024.
     */
    public static NbtLong of(long value) {
        return new NbtLong(value);
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return 4;
    }

    @Override
    public NbtElement copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
