/** Stand-in for Minecraft 1.21.1 NbtHelper (class_2512): block states to and from NBT ({Name, Properties}). */
package net.minecraft;

import java.util.Map;
import java.util.Optional;

/**
 * Converts block states to and from {Name, Properties} NBT. A Name that method_12829 cannot parse
 * gives air here, whereas the game's identifier parser throws on it.
 */
public final class class_2512 {
    private class_2512() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class_2487 method_10686(class_2680 state) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", String.valueOf(class_7923.field_41175.method_10221(state.method_26204())));
        if (!state.getEntries().isEmpty()) {
            class_2487 props = new class_2487();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getEntries().entrySet()) {
                Property p = e.getKey();
                props.method_10582(p.getName(), p.name((Comparable) e.getValue()));
            }
            nbt.method_10566("Properties", props);
        }
        return nbt;
    }

    /** Unknown block names give air; unknown or invalid properties keep the default value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class_2680 method_10681(class_7871<class_2248> blocks, class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("Name"));
        Optional<class_2248> block = id == null ? Optional.empty()
                : blocks.getOptional(class_5321.method_29179(class_7924.BLOCK, id));
        if (block.isEmpty()) return class_2246.field_10124.method_9564();
        class_2680 state = block.get().method_9564();
        class_2487 props = nbt.method_10562("Properties");
        for (Property p : block.get().getProperties()) {
            if (props.method_10580(p.getName()) instanceof NbtString s) {
                Optional<Comparable> v = p.parse(s.value());
                if (v.isPresent()) state = state.method_11657(p, v.get());
            }
        }
        return state;
    }
}
