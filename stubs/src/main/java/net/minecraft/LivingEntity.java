/** Stand-in for Minecraft 1.21.1 LivingEntity: health, hands and damage. */
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class LivingEntity extends class_1297 {
    private float health = 20f;

    protected LivingEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public abstract class_1799 method_5998(class_1268 hand);

    public abstract void method_6122(class_1268 hand, class_1799 stack);

    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }

    public class_1799 method_6079() { return method_5998(class_1268.OFF_HAND); }

    public float getHealth() { return health; }

    public boolean isDead() { return health <= 0; }

    /** damage: asks ALLOW_DAMAGE (server side), then takes the amount off the health; dies at 0. */
    public boolean damage(DamageSource source, float amount) {
        if (method_31481() || isDead()) return false;
        if (world != null && !world.field_9236 && !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        // Takes off the raw amount; the game first lowers it for armor and resistance.
        health = Math.max(0f, health - amount);
        if (health <= 0f) onDeath(source);
        return true;
    }

    protected void onDeath(DamageSource source) {
        method_31472();
    }

    /**
     * Unclamped, unlike the game's 0 to max health.
     */
    public void setHealth(float health) { this.health = health; }
}
