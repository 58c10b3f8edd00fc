/** Stand-in for Minecraft 1.21.1 DoubleBlockHalf (class_2756): the upper or lower half of a two-block-tall block. */
package net.minecraft;

public enum class_2756 {
    UPPER("upper"),
    field_12607("lower");

    private final String name;

    class_2756(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
