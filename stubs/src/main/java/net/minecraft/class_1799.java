/** Stand-in for Minecraft 1.21.1 ItemStack (class_1799): an item, a count and the data components set on it. */
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    /** {id, count (left out when 1), components (left out when none)}; the empty stack does not encode. */
    public static final Codec<class_1799> field_24671 = Codecs.of(
            new Codecs.Encoder<>() {
                public <T> DataResult<T> encode(DynamicOps<T> ops, class_1799 stack) {
                    if (stack.method_7960()) return DataResult.error(() -> "Item must not be minecraft:air");
                    Map<String, T> map = new LinkedHashMap<>();
                    map.put("id", ops.createString(class_7923.field_41178.method_10221(stack.item).toString()));
                    if (stack.count != 1) map.put("count", ops.createInt(stack.count));
                    class_9326 changes = stack.method_57380();
                    if (!changes.method_57848()) {
                        DataResult<T> c = class_9326.field_49589.encodeStart(ops, changes);
                        if (c.isError()) return c;
                        map.put("components", c.getOrThrow());
                    }
                    return DataResult.success(ops.createMap(map));
                }
            },
            new Codecs.Decoder<>() {
                public <T> DataResult<class_1799> decode(DynamicOps<T> ops, T input) {
                    return ops.getMap(input).flatMap(map -> {
                        if (!map.containsKey("id")) return DataResult.error(() -> "No key id in " + input);
                        DataResult<String> idText = ops.getStringValue(map.get("id"));
                        if (idText.isError()) return DataResult.error(() -> "Invalid id in " + input);
                        class_2960 id = class_2960.method_12829(idText.getOrThrow());
                        Optional<class_1792> item = id == null ? Optional.empty() : class_7923.field_41178.method_17966(id);
                        if (item.isEmpty() || item.get() == class_1802.field_8162) {
                            return DataResult.error(() -> "Unknown or empty item: " + idText.getOrThrow());
                        }
                        int count = 1;
                        if (map.containsKey("count")) {
                            DataResult<Number> n = ops.getNumberValue(map.get("count"));
                            if (n.isError()) return DataResult.error(() -> "Invalid count in " + input);
                            count = n.getOrThrow().intValue();
                            if (count < 1 || count > 99) {
                                int c = count;
                                return DataResult.error(() -> "Value " + c + " outside of range [1:99]");
                            }
                        }
                        class_1799 stack = new class_1799(item.get(), count);
                        if (map.containsKey("components")) {
                            DataResult<class_9326> changes = class_9326.field_49589.parse(ops, map.get("components"));
                            if (changes.isError()) return DataResult.error(() -> changes.error().get().message());
                            stack.applyChanges(changes.getOrThrow());
                        }
                        return DataResult.success(stack);
                    });
                }
            });

    /** Count (var-int, 0 = empty), item id, then the component changes as one binary NBT compound. */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437(
            (buf, stack) -> {
                if (stack.method_7960()) {
                    buf.method_10804(0);
                    return;
                }
                buf.method_10804(stack.count);
                // The item goes as its id string and the component changes as one NBT compound;
                // Minecraft's ItemStack packet codec sends the item's registry entry and the
                // changes through the component packet codec, so these bytes differ from the
                // game's.
                buf.method_10788(class_7923.field_41178.method_10221(stack.item).toString(), 32767);
                NbtElement changes = class_9326.field_49589
                        .encodeStart(buf.getRegistryManager().method_57093(class_2509.field_11560), stack.method_57380())
                        .getOrThrow();
                try {
                    class_2507.writeCompound((class_2487) changes, new DataOutputStream(new ByteBufOutputStream(buf)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            },
            buf -> {
                int count = buf.method_10816();
                if (count <= 0) return field_8037;
                class_1792 item = class_7923.field_41178.get(class_2960.method_12829(buf.method_10800(32767)));
                class_2487 nbt;
                try {
                    nbt = class_2507.readCompound(new DataInputStream(new ByteBufInputStream(buf)), class_2505.method_53899(2097152L));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                class_1799 stack = new class_1799(item, count);
                stack.applyChanges(class_9326.field_49589.parse(buf.getRegistryManager().method_57093(class_2509.field_11560), nbt).getOrThrow());
                return stack;
            });

    private final class_1792 item;
    private int count;
    private final Map<ComponentType<?>, Object> components = new LinkedHashMap<>();
    /** Default components of the item that this stack removes. */
    private final java.util.Set<ComponentType<?>> removed = new java.util.LinkedHashSet<>();

    public class_1799(ItemConvertible item) {
        this(item, 1);
    }

    public class_1799(ItemConvertible item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    public void increment(int amount) {
        method_7939(count + amount);
    }

    /**
     * Reads only the item's own stack size; in Minecraft the stack's max_stack_size component
     * decides, so a stack that sets that component gets another answer there.
     */
    public int method_7914() {
        return method_7909().method_7882();
    }

    public class_2561 method_7964() {
        class_2561 custom = get(class_9334.field_49631);
        // Without a custom name this falls back straight to the item's name; Minecraft first looks
        // for an item_name component on the stack.
        return custom != null ? custom : method_7909().method_7848();
    }

    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_46651(taken);
        method_7934(taken);
        return part;
    }

    public class_1799 method_7972() {
        return method_46651(count);
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        copy.removed.addAll(removed);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ComponentType<? extends T> type) {
        if (removed.contains(type) || item == null) return (T) components.get(type);
        return (T) components.getOrDefault(type, item.defaults.get(type));
    }

    public <T> T method_57825(ComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets a component (null removes it); returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(ComponentType<? super T> type, T value) {
        if (this == field_8037) return null;
        if (value == null) return (T) remove(type);
        removed.remove(type);
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(ComponentType<? extends T> type) {
        if (item != null && item.defaults.containsKey(type)) removed.add(type);
        return (T) components.remove(type);
    }

    public class_9326 method_57380() {
        Map<ComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
        components.forEach((k, v) -> changes.put(k, Optional.of(v)));
        removed.forEach(k -> changes.put(k, Optional.empty()));
        return new class_9326(changes);
    }

    public void applyChanges(class_9326 changes) {
        if (this == field_8037) return;
        changes.entries().forEach((type, value) -> {
            if (value.isPresent()) components.put(type, value.get());
            else components.remove(type);
            // Only a default of the item can be removed; removing anything else leaves no trace.
            if (value.isEmpty() && item != null && item.defaults.containsKey(type)) removed.add(type);
            else removed.remove(type);
        });
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7909() != b.method_7909()) return false;
        if (a.method_7960() && b.method_7960()) return true;
        return Objects.equals(a.components, b.components) && a.removed.equals(b.removed);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
