/** Stand-in for Minecraft 1.21.1 DecorationItem (class_1790): a plain item of that kind (the mod only tests for the type). */
package net.minecraft;

public class class_1790 extends class_1792 {
    public class_1790(class_1792.class_1793 settings) {
        super(settings);
    }
}
