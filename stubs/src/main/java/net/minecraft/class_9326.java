/** Stand-in for Minecraft 1.21.1 ComponentChanges (class_9326): components set on or removed from a stack. */
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_9326 {
    public static final class_9326 EMPTY = new class_9326(Map.of());

    /** {"minecraft:id": value, "!minecraft:id": {}} — a "!" key marks a removed component. */
    public static final Codec<class_9326> field_49589 = Codecs.of(
            new Codecs.Encoder<>() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                public <T> DataResult<T> encode(DynamicOps<T> ops, class_9326 changes) {
                    Map<String, T> out = new LinkedHashMap<>();
                    for (Map.Entry<ComponentType<?>, Optional<?>> e : changes.changes.entrySet()) {
                        class_2960 id = class_7923.DATA_COMPONENT_TYPE.method_10221(e.getKey());
                        if (id == null) return DataResult.error(() -> "Unregistered component type");
                        if (e.getValue().isEmpty()) {
                            out.put("!" + id, ops.createMap(Map.of()));
                            continue;
                        }
                        DataResult<T> r = ((Codec) e.getKey().getCodec()).encodeStart(ops, e.getValue().get());
                        if (r.isError()) return r;
                        out.put(id.toString(), r.getOrThrow());
                    }
                    return DataResult.success(ops.createMap(out));
                }
            },
            new Codecs.Decoder<>() {
                public <T> DataResult<class_9326> decode(DynamicOps<T> ops, T input) {
                    return ops.getMap(input).flatMap(map -> {
                        Map<ComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
                        for (Map.Entry<String, T> e : map.entrySet()) {
                            boolean removed = e.getKey().startsWith("!");
                            String key = removed ? e.getKey().substring(1) : e.getKey();
                            class_2960 id = class_2960.method_12829(key);
                            Optional<ComponentType<?>> type = id == null ? Optional.empty() : class_7923.DATA_COMPONENT_TYPE.method_17966(id);
                            if (type.isEmpty()) return DataResult.error(() -> "No component with type: '" + key + "'");
                            if (removed) {
                                changes.put(type.get(), Optional.empty());
                                continue;
                            }
                            DataResult<?> value = type.get().getCodec().parse(ops, e.getValue());
                            if (value.isError()) return DataResult.error(() -> key + ": " + value.error().get().message());
                            changes.put(type.get(), Optional.of(value.getOrThrow()));
                        }
                        return DataResult.success(new class_9326(changes));
                    });
                }
            });

    /**
     * The changes sit in an unmodifiable insertion-ordered map here. Minecraft keeps them in a
     * fastutil reference-keyed map.
     */
    private final Map<ComponentType<?>, Optional<?>> changes;

    public class_9326(Map<ComponentType<?>, Optional<?>> changes) {
        this.changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
    }

    public Map<ComponentType<?>, Optional<?>> entries() {
        return changes;
    }

    public boolean method_57848() {
        return changes.isEmpty();
    }

    public int size() {
        return changes.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9326 c && c.changes.equals(changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        return changes.toString();
    }
}
