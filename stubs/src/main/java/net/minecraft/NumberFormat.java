/** Stand-in for Minecraft 1.21.1 NumberFormat (scoreboard.number.NumberFormat): how a score is shown. */
package net.minecraft;

public interface NumberFormat {
    class_5250 format(int number);
}
