/** Stand-in for Minecraft 1.21.1 PacketEncoder: writes a value onto a buffer. */
package net.minecraft;

@FunctionalInterface
public interface PacketEncoder<O, T> {
    void encode(O buf, T value);
}
