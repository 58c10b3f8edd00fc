/** Stand-in for Minecraft 1.21.1 MatrixStack (class_4587): a stack of position/normal matrices (real JOML). */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    public void method_22909() {
        if (stack.size() <= 1) throw new IllegalStateException("MatrixStack pop on an empty stack");
        stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().position.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.peek();
        top.position.scale(x, y, z);
        // The normal matrix just takes the plain inverse factors here; Minecraft's stack also
        // renormalises it, and for equal factors only flips its sign when they are negative.
        if (x != 0 && y != 0 && z != 0) top.normal.scale(1f / x, 1f / y, 1f / z);
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    public int depth() {
        return stack.size();
    }

    /** MatrixStack$Entry. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() {
            return position;
        }

        public Matrix3f getNormalMatrix() {
            return normal;
        }
    }
}
