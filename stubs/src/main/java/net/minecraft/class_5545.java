/** Stand-in for Minecraft 1.21.1 CandleCakeBlock (class_5545): a plain block of that kind (the mod only tests for the type). */
package net.minecraft;

public class class_5545 extends class_2248 {
    public class_5545(class_2248.Settings settings, Property<?>... properties) {
        super(settings, properties);
    }
}
