/** Stand-in for Minecraft 1.21.1 NbtByte (NBT tag type 1). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class NbtByte extends AbstractNbtNumber {
    private final byte value;

    private NbtByte(byte value) {
        this.value = value;
    }

    /**
     * A new object each call; the game returns one cached object per byte value.
     */
    public static NbtByte of(byte value) {
        return new NbtByte(value);
    }

    public static NbtByte of(boolean value) {
        return new NbtByte((byte) (value ? 1 : 0));
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public NbtElement copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
