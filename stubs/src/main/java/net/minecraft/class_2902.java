/** Stand-in for Minecraft 1.21.1 Heightmap (class_2902): which blocks count for a column's top. */
package net.minecraft;

import java.util.function.Predicate;

public final class class_2902 {
    private class_2902() {}

    /** Stand-in for Heightmap.Type (class_2903). */
    public enum class_2903 {
        field_13202(s -> !s.method_26215()),
        field_13197(class_2902::blocksMotion),
        field_13203(s -> blocksMotion(s) && !idOf(s).endsWith("_leaves"));

        private final Predicate<class_2680> blockPredicate;

        class_2903(Predicate<class_2680> blockPredicate) {
            this.blockPredicate = blockPredicate;
        }

        public Predicate<class_2680> getBlockPredicate() { return blockPredicate; }
    }

    static String idOf(class_2680 state) {
        return String.valueOf(class_7923.field_41175.method_10221(state.method_26204()));
    }

    /** Blocks with a collision box, and fluids. Replaceable plants, air and signs let things through. */
    static boolean blocksMotion(class_2680 state) {
        if (state.method_26215()) return false;
        String id = idOf(state);
        if (id.equals("minecraft:water") || id.equals("minecraft:lava")) return true;
        return !state.method_45474() && !(state.method_26204() instanceof class_2478);
    }
}
