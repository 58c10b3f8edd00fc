/** Stand-in for Minecraft 1.21.1 Direction (util.math.Direction): the six block faces. */
package net.minecraft;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int getOffsetX() { return dx; }
    public int getOffsetY() { return dy; }
    public int getOffsetZ() { return dz; }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public static Direction byName(String name) {
        // Case is ignored here; the game matches only the lowercase name.
        for (Direction d : values()) if (d.getName().equalsIgnoreCase(name)) return d;
        return null;
    }
}
