/** Stand-in for Minecraft 1.21.1 NbtInt (NBT tag type 3). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class NbtInt extends AbstractNbtNumber {
    private final int value;

    private NbtInt(int value) {
        this.value = value;
    }

    /**
     * A new object each call; the game reuses cached ones for values from -128 to 1024.
     */
    public static NbtInt of(int value) {
        return new NbtInt(value);
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return 3;
    }

    @Override
    public NbtElement copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
