/** Stand-in for Minecraft 1.21.1 NbtEnd: the "no value" NBT tag (type 0). */
package net.minecraft;

import java.io.DataOutput;

public final class NbtEnd implements NbtElement {
    public static final NbtEnd INSTANCE = new NbtEnd();

    private NbtEnd() {
    }

    @Override
    public byte getType() {
        return END_TYPE;
    }

    @Override
    public NbtElement copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) {
    }

    @Override
    public String toString() {
        return "END";
    }
}
