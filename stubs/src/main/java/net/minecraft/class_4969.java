/** Stand-in for Minecraft 1.21.1 RespawnAnchorBlock (class_4969): a plain block of that kind (the mod only tests for the type). */
package net.minecraft;

public class class_4969 extends class_2248 {
    public class_4969(class_2248.Settings settings, Property<?>... properties) {
        super(settings, properties);
    }
}
