/** Stand-in for Minecraft 1.21.1 SweetBerryBushBlock (class_3830): a plain block of that kind (the mod only tests for the type). */
package net.minecraft;

public class class_3830 extends class_2248 {
    public class_3830(class_2248.Settings settings, Property<?>... properties) {
        super(settings, properties);
    }
}
