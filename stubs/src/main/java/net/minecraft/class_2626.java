/** Stand-in for Minecraft 1.21.1 BlockUpdateS2CPacket (class_2626): a block position and its current state. */
package net.minecraft;

public class class_2626 implements class_2596<Object> {
    private final class_2338 pos;
    private final class_2680 state;

    public class_2626(WorldView world, class_2338 pos) {
        this(pos, world.method_8320(pos));
    }

    public class_2626(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.state = state;
    }

    public class_2338 getPos() { return pos; }

    public class_2680 getState() { return state; }
}
