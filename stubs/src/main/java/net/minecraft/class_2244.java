/** Stand-in for Minecraft 1.21.1 BedBlock (class_2244): a two-block bed (part=foot|head). */
package net.minecraft;

public class class_2244 extends class_2248 {
    public class_2244(class_2248.Settings settings) {
        super(settings, class_2741.field_12483);
        setDefaultState(method_9564().method_11657(class_2741.field_12483, class_2742.FOOT));
    }
}
