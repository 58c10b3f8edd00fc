/** Stand-in for Minecraft 1.21.1 BlockRotation (class_2470): quarter turns around the vertical axis. */
package net.minecraft;

public enum class_2470 {
    field_11467(0),
    field_11463(1),
    field_11464(2),
    field_11465(3);

    private final int quarterTurns;

    class_2470(int quarterTurns) {
        this.quarterTurns = quarterTurns;
    }

    /** Rotates a value on a circle of {@code fullTurn} steps (e.g. a sign's 16 rotations). */
    public int rotate(int rotation, int fullTurn) {
        return Math.floorMod(rotation + fullTurn * quarterTurns / 4, fullTurn);
    }

    public class_2470 rotate(class_2470 other) {
        return values()[(quarterTurns + other.quarterTurns) % 4];
    }
}
