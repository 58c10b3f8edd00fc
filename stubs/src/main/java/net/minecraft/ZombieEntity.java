/** Stand-in for Minecraft 1.21.1 ZombieEntity: a hostile mob the console can spawn and attack. */
package net.minecraft;

public class ZombieEntity extends LivingEntity implements class_1569 {
    public ZombieEntity(class_1299<ZombieEntity> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public class_1799 method_5998(class_1268 hand) { return class_1799.field_8037; }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {}
}
