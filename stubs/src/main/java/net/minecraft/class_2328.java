/** Stand-in for Minecraft 1.21.1 DragonEggBlock (class_2328): a plain block of that kind (the mod only tests for the type). */
package net.minecraft;

public class class_2328 extends class_2248 {
    public class_2328(class_2248.Settings settings, Property<?>... properties) {
        super(settings, properties);
    }
}
