/** Stand-in for Minecraft 1.21.1 DoorBlock (class_2323): a two-block-tall door (half=lower|upper). */
package net.minecraft;

public class class_2323 extends class_2248 {
    public class_2323(class_2248.Settings settings) {
        super(settings, class_2741.field_12533);
        setDefaultState(method_9564().method_11657(class_2741.field_12533, class_2756.field_12607));
    }
}
