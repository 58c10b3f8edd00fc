/** Stand-in for Minecraft 1.21.1 RenderLayer (class_1921): a named layer vertices are drawn into. */
package net.minecraft;

/**
 * Holds only a name; the game's render layers also carry a vertex format, draw mode and render
 * phases.
 */
public final class class_1921 {
    private static final class_1921 LINES = new class_1921("lines");
    private static final class_1921 TRANSLUCENT = new class_1921("translucent");
    private static final class_1921 SOLID = new class_1921("solid");

    private final String name;

    private class_1921(String name) {
        this.name = name;
    }

    public static class_1921 method_23594() { return LINES; }

    public static class_1921 method_23583() { return TRANSLUCENT; }

    public static class_1921 getSolid() { return SOLID; }

    public String name() { return name; }

    @Override
    public String toString() { return name; }
}
