/**
 * Stand-in for Minecraft 1.21.1 Explosion (world.explosion.Explosion), under a readable name: its
 * intermediary name is not in mappings.md. Only what the mod's ExplosionMixin names: the world and
 * the blocks the explosion collects (every non-air block within its power of the centre; entities
 * are not damaged here).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class Explosion {
    private final class_1937 world;
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final List<class_2338> affectedBlocks = new ArrayList<>();

    public Explosion(class_1937 world, double x, double y, double z, float power) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }

    /** collectBlocksAndDamageEntities: fills the affected blocks. */
    public void collectBlocksAndDamageEntities() {
        int r = (int) Math.ceil(power);
        class_2338 c = class_2338.ofFloored(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    class_2338 pos = new class_2338(c.method_10263() + dx, c.method_10264() + dy, c.method_10260() + dz);
                    if (dx * dx + dy * dy + dz * dz <= power * power && !world.method_8320(pos).method_26215()) {
                        affectedBlocks.add(pos);
                    }
                }
            }
        }
    }

    /** getAffectedBlocks: the list the explosion will destroy (mutable). */
    public List<class_2338> getAffectedBlocks() {
        return affectedBlocks;
    }
}
