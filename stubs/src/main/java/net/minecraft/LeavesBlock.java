/** Stand-in for Minecraft 1.21.1 LeavesBlock: leaves with distance and persistent properties. */
package net.minecraft;

public class LeavesBlock extends class_2248 {
    public LeavesBlock(class_2248.Settings settings) {
        super(settings, class_2741.DISTANCE_1_7, class_2741.field_12514);
        setDefaultState(method_9564().method_11657(class_2741.DISTANCE_1_7, 7).method_11657(class_2741.field_12514, false));
    }
}
