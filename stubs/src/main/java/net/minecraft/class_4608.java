/** Stand-in for Minecraft 1.21.1 OverlayTexture (class_4608): the packed default overlay coordinates. */
package net.minecraft;

public final class class_4608 {
    public static final int field_21444 = packUv(0, 10);

    private class_4608() {
    }

    public static int packUv(int u, int v) {
        return u | v << 16;
    }
}
