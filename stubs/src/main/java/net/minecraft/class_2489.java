/** Stand-in for Minecraft 1.21.1 NbtDouble (class_2489) (NBT tag type 6). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * method_23241 always makes a new tag, whereas the game's factory hands back one shared tag for
 * zero.
 */
public final class class_2489 extends AbstractNbtNumber {
    private final double value;

    private class_2489(double value) {
        this.value = value;
    }

    public static class_2489 method_23241(double value) {
        return new class_2489(value);
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return 6;
    }

    @Override
    public NbtElement copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
