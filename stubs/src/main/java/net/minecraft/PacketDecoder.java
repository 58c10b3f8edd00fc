/** Stand-in for Minecraft 1.21.1 PacketDecoder: reads a value from a buffer. */
package net.minecraft;

@FunctionalInterface
public interface PacketDecoder<I, T> {
    T decode(I buf);
}
