/**
 * Stand-in for Minecraft 1.21.1 class_1927 (world.explosion.Explosion). Only the members the mod's
 * ExplosionMixin names: field_9187 (its world), field_9188 (the blocks it will destroy), method_8348
 * (the game collects the blocks and damages entities there; the stand-in casts no rays and leaves
 * the list as it is) and method_8346 (the list, mutable).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1927 {
    private final class_1937 field_9187;
    private final List<class_2338> field_9188 = new ArrayList<>();

    public class_1927(class_1937 world) {
        this.field_9187 = world;
    }

    public void method_8348() {
    }

    public List<class_2338> method_8346() {
        return field_9188;
    }
}
