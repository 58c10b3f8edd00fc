/** Stand-in for Minecraft 1.21.1 EntityHitResult: the entity aimed at. */
package net.minecraft;

public class EntityHitResult extends class_239 {
    private final class_1297 entity;

    public EntityHitResult(class_1297 entity) {
        super(entity.method_19538());
        this.entity = entity;
    }

    public class_1297 getEntity() { return entity; }

    @Override
    public class_240 method_17783() { return class_240.ENTITY; }
}
