/**
 * The console's hook for another loader's events (not a Minecraft class). The NeoForge stand-in
 * (stubs/neoforge, off the default classpath) provides one through ServiceLoader; without it every
 * action goes on, so the console needs no NeoForge class.
 */
package net.minecraft.server;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import java.util.ServiceLoader;

public interface HostEvents {
    HostEvents INSTANCE = ServiceLoader.load(HostEvents.class).findFirst().orElse(new HostEvents() {});

    /** A player breaks the block at pos; true if a listener cancelled it. */
    default boolean breakCancelled(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) { return false; }

    /** An entity (or none) places state at pos; true if a listener cancelled it. */
    default boolean placeCancelled(class_1937 world, class_2338 pos, class_2680 state, class_1297 entity) { return false; }

    /** A mob is about to change the world; false if a listener took its right away. */
    default boolean canGrief(class_1297 mob) { return true; }
}
