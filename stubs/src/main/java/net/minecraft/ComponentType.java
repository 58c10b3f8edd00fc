/** Stand-in for Minecraft 1.21.1 ComponentType: one kind of item data component, with the codec of its value. */
package net.minecraft;

import com.mojang.serialization.Codec;

public final class ComponentType<T> {
    private final Codec<T> codec;

    public ComponentType(Codec<T> codec) {
        this.codec = codec;
    }

    public Codec<T> getCodec() {
        return codec;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.DATA_COMPONENT_TYPE.method_10221(this));
    }
}
