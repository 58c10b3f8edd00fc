/** Stand-in for Minecraft 1.21.1 GrindstoneBlock (class_3713): a plain block of that kind (the mod only tests for the type). */
package net.minecraft;

public class class_3713 extends class_2248 {
    public class_3713(class_2248.Settings settings, Property<?>... properties) {
        super(settings, properties);
    }
}
