/** Stand-in for Minecraft 1.21.1 NbtComponent (class_9279): free NBT data carried by an item stack (custom_data). */
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Consumer;

public final class class_9279 {
    public static final class_9279 DEFAULT = new class_9279(new class_2487());
    public static final Codec<class_9279> CODEC = Codecs.xmap(Codecs.NBT_COMPOUND, class_9279::of, class_9279::copyNbt);

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 of(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    public class_2487 copyNbt() {
        return nbt.method_10553();
    }

    public boolean isEmpty() {
        return nbt.method_33133();
    }

    /** Edits a copy of the stack's data and stores it back (removing the component when it ends up empty). */
    public static void method_57452(ComponentType<class_9279> type, class_1799 stack, Consumer<class_2487> nbtSetter) {
        class_2487 copy = stack.method_57825(type, DEFAULT).copyNbt();
        nbtSetter.accept(copy);
        if (copy.method_33133()) stack.remove(type);
        else stack.method_57379(type, of(copy));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 c && c.nbt.equals(nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
