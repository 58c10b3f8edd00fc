/** Stand-in for Minecraft 1.21.1 WorldRenderer (class_761): the box outline helper (12 edges as line vertices). */
package net.minecraft;

public final class class_761 {
    private class_761() {
    }

    public static void method_22980(class_4587 matrices, class_4588 consumer, double x1, double y1, double z1,
                                    double x2, double y2, double z2, float red, float green, float blue, float alpha) {
        float ax = (float) x1, ay = (float) y1, az = (float) z1, bx = (float) x2, by = (float) y2, bz = (float) z2;
        float[][] corners = {{ax, ay, az}, {bx, ay, az}, {bx, ay, bz}, {ax, ay, bz},
                {ax, by, az}, {bx, by, az}, {bx, by, bz}, {ax, by, bz}};
        int[][] edges = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        class_4587.class_4665 entry = matrices.method_23760();
        for (int[] e : edges) {
            float[] p = corners[e[0]], q = corners[e[1]];
            float nx = Math.signum(q[0] - p[0]), ny = Math.signum(q[1] - p[1]), nz = Math.signum(q[2] - p[2]);
            for (float[] v : new float[][]{p, q}) {
                consumer.method_22918(entry.method_23761(), v[0], v[1], v[2])
                        .method_22915(red, green, blue, alpha)
                        .method_60831(entry, nx, ny, nz);
            }
        }
    }
}
