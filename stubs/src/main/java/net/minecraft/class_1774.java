/** Stand-in for Minecraft 1.21.1 EndCrystalItem (class_1774): a plain item of that kind (the mod only tests for the type). */
package net.minecraft;

public class class_1774 extends class_1792 {
    public class_1774(class_1792.class_1793 settings) {
        super(settings);
    }
}
