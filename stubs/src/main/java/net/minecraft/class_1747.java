/** Stand-in for Minecraft 1.21.1 BlockItem (class_1747): the item form of a block. */
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        BLOCK_ITEMS.putIfAbsent(block, this);
    }

    public class_2248 getBlock() {
        return block;
    }

    /** useOnBlock: places the block in the clicked block if replaceable, else against the clicked face; one item is used unless creative. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        if (!world.method_8320(pos).method_45474()) pos = pos.method_10093(context.getSide());
        class_2680 state = block.method_9564();
        if (world.method_31606(pos) || !world.method_8320(pos).method_45474() || !state.method_26184(world, pos)) {
            return class_1269.field_5814;
        }
        if (net.minecraft.server.HostEvents.INSTANCE.placeCancelled(world, pos, state, context.method_8036())) return class_1269.field_5814;
        if (!world.method_8652(pos, state, 3)) return class_1269.field_5814;
        class_1657 player = context.method_8036();
        if (player == null || !player.method_7337()) context.getStack().method_7934(1);
        return class_1269.field_5812;
    }
}
