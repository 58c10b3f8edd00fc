/** Stand-in for Minecraft 1.21.1 NbtShort (NBT tag type 2). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class NbtShort extends AbstractNbtNumber {
    private final short value;

    private NbtShort(short value) {
        this.value = value;
    }

    /**
     * A new object each call; the game reuses cached ones for values from -128 to 1024.
     */
    public static NbtShort of(short value) {
        return new NbtShort(value);
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    public NbtElement copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(value);
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
