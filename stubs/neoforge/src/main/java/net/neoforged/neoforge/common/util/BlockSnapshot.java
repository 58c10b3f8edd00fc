/** Stand-in for NeoForge's BlockSnapshot: a block state kept at a position (what a multi-placement replaces). */
package net.neoforged.neoforge.common.util;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public record BlockSnapshot(class_1937 level, class_2338 pos, class_2680 state) {
    public class_2338 getPos() {
        return pos;
    }
}
