/** Stand-in for Minecraft 1.21.1 LeverBlock (class_2401): a plain block of that kind (the mod only tests for the type). */
package net.minecraft;

public class class_2401 extends class_2248 {
    public class_2401(class_2248.Settings settings, Property<?>... properties) {
        super(settings, properties);
    }
}
