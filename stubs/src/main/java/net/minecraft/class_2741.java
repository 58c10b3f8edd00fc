/** Stand-in for Minecraft 1.21.1 Properties (class_2741): the block-state properties used by the blocks here. */
package net.minecraft;

/**
 * Holds only six properties, where Minecraft's Properties class defines many more.
 */
public final class class_2741 {
    private class_2741() {
    }

    public static final EnumProperty<class_2742> field_12483 = EnumProperty.of("part", class_2742.class);
    public static final BooleanProperty field_12514 = BooleanProperty.of("persistent");
    public static final EnumProperty<class_2756> field_12533 = EnumProperty.of("half", class_2756.class);
    public static final IntProperty ROTATION = IntProperty.of("rotation", 0, 15);
    public static final IntProperty DISTANCE_1_7 = IntProperty.of("distance", 1, 7);
    public static final BooleanProperty WATERLOGGED = BooleanProperty.of("waterlogged");
}
