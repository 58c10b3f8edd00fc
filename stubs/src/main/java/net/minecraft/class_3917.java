/** Stand-in for Minecraft 1.21.1 ScreenHandlerType (class_3917): the generic chest menu types. */
package net.minecraft;

/**
 * Holds only an id and a row count, with no handler factory, unlike Minecraft's screen handler
 * type.
 */
public final class class_3917<T extends ScreenHandler> {
    public static final class_3917<class_1707> field_18664 = new class_3917<>("generic_9x1", 1);
    public static final class_3917<class_1707> field_18665 = new class_3917<>("generic_9x2", 2);
    public static final class_3917<class_1707> field_17326 = new class_3917<>("generic_9x3", 3);
    public static final class_3917<class_1707> field_18666 = new class_3917<>("generic_9x4", 4);
    public static final class_3917<class_1707> field_18667 = new class_3917<>("generic_9x5", 5);
    public static final class_3917<class_1707> field_17327 = new class_3917<>("generic_9x6", 6);

    private final String id;
    private final int rows;

    private class_3917(String id, int rows) {
        this.id = id;
        this.rows = rows;
    }

    public int rows() { return rows; }

    @Override
    public String toString() { return "minecraft:" + id; }
}
