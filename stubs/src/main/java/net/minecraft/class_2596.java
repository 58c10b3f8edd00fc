/** Stand-in for Minecraft 1.21.1 Packet (class_2596): a vanilla game packet sent to a player. */
package net.minecraft;

public interface class_2596<T> {
}
