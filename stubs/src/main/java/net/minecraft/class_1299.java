/** Stand-in for Minecraft 1.21.1 EntityType (class_1299): the entity kinds this mod and the console make. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> implements TypeFilter<class_1297, T> {
    private static final Map<String, class_1299<?>> BY_ID = new LinkedHashMap<>();

    public static final class_1299<class_8113.class_8123> field_42457 =
            register("text_display", class_8113.class_8123.class, class_8113.class_8123::new);
    public static final class_1299<ItemEntity> ITEM = register("item", ItemEntity.class, ItemEntity::new);
    public static final class_1299<ZombieEntity> ZOMBIE = register("zombie", ZombieEntity.class, ZombieEntity::new);
    public static final class_1299<class_1657> PLAYER = register("player", class_1657.class, null);

    private final String id;
    private final Class<T> type;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(String id, Class<T> type, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.id = id;
        this.type = type;
        this.factory = factory;
    }

    private static <T extends class_1297> class_1299<T> register(String id, Class<T> type,
                                                                  BiFunction<class_1299<T>, class_1937, T> factory) {
        class_1299<T> t = new class_1299<>("minecraft:" + id, type, factory);
        BY_ID.put(t.id, t);
        return t;
    }

    public static class_1299<?> byId(String id) {
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }

    public String getId() { return id; }

    /** create(world): a new entity of this type, not yet spawned; null for types that cannot be made so. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    @Override
    public T downcast(class_1297 obj) {
        return obj.getType() == this ? type.cast(obj) : null;
    }

    @Override
    public Class<? extends class_1297> getBaseClass() { return class_1297.class; }

    /**
     * Gives the id, such as "minecraft:zombie", here; the game's EntityType returns its
     * translation key, "entity.minecraft.zombie".
     */
    @Override
    public String toString() { return id; }
}
