/** Stand-in for Minecraft 1.21.1 ServerScoreboard (class_2995): the server's scoreboard. */
package net.minecraft;

public class class_2995 extends Scoreboard {
}
