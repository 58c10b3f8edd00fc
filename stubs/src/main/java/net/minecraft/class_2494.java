/** Stand-in for Minecraft 1.21.1 NbtFloat (class_2494) (NBT tag type 5). */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * method_23244 always makes a new tag, whereas the game's factory hands back one shared tag for
 * zero.
 */
public final class class_2494 extends AbstractNbtNumber {
    private final float value;

    private class_2494(float value) {
        this.value = value;
    }

    public static class_2494 method_23244(float value) {
        return new class_2494(value);
    }

    @Override
    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return 5;
    }

    @Override
    public NbtElement copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
