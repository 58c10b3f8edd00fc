/** Stand-in for Minecraft 1.21.1 BlockRenderManager (class_776): renders a block as a unit cube (6 quads) into the solid layer. */
package net.minecraft;

public class class_776 {
    private static final float[][][] FACES = {
            {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}, {0, -1, 0}},
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}},
            {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}, {0, 0, -1}},
            {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}, {0, 0, 1}},
            {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}, {-1, 0, 0}},
            {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}, {1, 0, 0}}};

    public void method_3353(class_2680 state, class_4587 matrices, class_4597 consumers, int light, int overlay) {
        // Animated entity-block states draw nothing here, though Minecraft's renders them, and
        // model states always go to the solid layer.
        if (state.method_26217() != class_2464.field_11458) return;
        class_4588 buffer = consumers.getBuffer(class_1921.getSolid());
        class_4587.class_4665 entry = matrices.method_23760();
        for (float[][] face : FACES) {
            float[] n = face[4];
            for (int i = 0; i < 4; i++) {
                float[] v = face[i];
                buffer.method_22918(entry.method_23761(), v[0], v[1], v[2])
                        .method_1336(255, 255, 255, 255)
                        .method_22913(v[0], v[2])
                        .method_60796(overlay & 0xFFFF, overlay >>> 16)
                        .method_22921(light & 0xFFFF, light >>> 16)
                        .method_60831(entry, n[0], n[1], n[2]);
            }
        }
    }
}
