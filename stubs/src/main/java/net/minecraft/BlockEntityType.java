/** Stand-in for Minecraft 1.21.1 BlockEntityType: which blocks carry which block entity. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

public final class BlockEntityType<T extends class_2586> {
    private static final Map<String, BlockEntityType<?>> BY_ID = new LinkedHashMap<>();

    /**
     * Sign is the only type registered here, so forState gives null for every other block, even
     * ones that carry a block entity in the game, such as chests.
     */
    public static final BlockEntityType<class_2625> SIGN =
            register("minecraft:sign", state -> state.method_26204() instanceof class_2478, class_2625::new);

    private final String id;
    private final Predicate<class_2680> supports;
    private final BiFunction<class_2338, class_2680, T> factory;

    private BlockEntityType(String id, Predicate<class_2680> supports, BiFunction<class_2338, class_2680, T> factory) {
        this.id = id;
        this.supports = supports;
        this.factory = factory;
    }

    private static <T extends class_2586> BlockEntityType<T> register(String id, Predicate<class_2680> supports,
                                                                      BiFunction<class_2338, class_2680, T> factory) {
        BlockEntityType<T> type = new BlockEntityType<>(id, supports, factory);
        BY_ID.put(id, type);
        return type;
    }

    public String getId() { return id; }

    public boolean supports(class_2680 state) { return supports.test(state); }

    public T instantiate(class_2338 pos, class_2680 state) { return factory.apply(pos, state); }

    public static BlockEntityType<?> byId(String id) { return BY_ID.get(id); }

    /** The type whose blocks include this state, or null when the block has no block entity. */
    public static BlockEntityType<?> forState(class_2680 state) {
        for (BlockEntityType<?> t : BY_ID.values()) if (t.supports(state)) return t;
        return null;
    }
}
