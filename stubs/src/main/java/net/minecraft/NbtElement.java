/** Stand-in for Minecraft 1.21.1 NbtElement: one typed NBT value; toString gives its SNBT form. */
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface NbtElement {
    byte END_TYPE = 0;
    byte BYTE_TYPE = 1;
    byte SHORT_TYPE = 2;
    byte INT_TYPE = 3;
    byte LONG_TYPE = 4;
    byte FLOAT_TYPE = 5;
    byte DOUBLE_TYPE = 6;
    byte BYTE_ARRAY_TYPE = 7;
    byte STRING_TYPE = 8;
    byte LIST_TYPE = 9;
    byte COMPOUND_TYPE = 10;
    byte INT_ARRAY_TYPE = 11;
    byte LONG_ARRAY_TYPE = 12;

    byte getType();

    NbtElement copy();

    /** Writes the payload (no type byte, no name) in the binary NBT format. */
    void write(DataOutput out) throws IOException;

    /** The SNBT form. */
    default String asString() {
        return toString();
    }
}
