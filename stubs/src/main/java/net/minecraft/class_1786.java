/** Stand-in for Minecraft 1.21.1 FlintAndSteelItem (class_1786): a plain item of that kind (the mod only tests for the type). */
package net.minecraft;

public class class_1786 extends class_1792 {
    public class_1786(class_1792.class_1793 settings) {
        super(settings);
    }
}
