/** Stand-in for Minecraft 1.21.1 SignBlock (class_2508): a standing sign (rotation 0-15) that needs a block under it. */
package net.minecraft;

public class class_2508 extends class_2478 {
    public class_2508(class_2248.Settings settings) {
        super(settings, class_2741.ROTATION);
    }

    @Override
    protected boolean canPlaceAt(class_2680 state, class_1937 world, class_2338 pos) {
        class_2680 below = world.method_8320(pos.down());
        return !below.method_26215() && !below.method_45474();
    }
}
