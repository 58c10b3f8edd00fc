/** Stand-in for Minecraft 1.21.1 VertexConsumer (class_4588): receives vertices and their attributes. */
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Unlike Minecraft's VertexConsumer, this stub lacks the single-int overlay and light defaults and
 * the quad helpers.
 */
public interface class_4588 {
    class_4588 method_22912(float x, float y, float z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22913(float u, float v);

    class_4588 method_60796(int u, int v);

    class_4588 method_22921(int u, int v);

    class_4588 method_22914(float x, float y, float z);

    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f), (int) (alpha * 255f));
    }

    default class_4588 method_39415(int argb) {
        return method_1336((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(v.x, v.y, v.z);
    }

    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f n = entry.getNormalMatrix().transform(x, y, z, new Vector3f());
        return method_22914(n.x, n.y, n.z);
    }
}
