/** Stand-in for Minecraft 1.21.1 RenderSystem: GL state switches, no-ops here (no GL). */
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
