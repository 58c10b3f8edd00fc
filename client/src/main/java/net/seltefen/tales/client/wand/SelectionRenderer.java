package net.seltefen.tales.client.wand;

import java.util.List;

import net.seltefen.tales.api.selection.SelectionMode;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_761;

import org.joml.Matrix4f;

/**
 * Outlines the wand selection in the level: a vertical line and a block cube at every point, plus
 * the floor edges of the shape (the rectangle between the two corners of a PLOT, or the polygon
 * through the points otherwise). A valid selection renders green, a pending one yellow-amber.
 * Registered at {@code AFTER_TRANSLUCENT}.
 */
@Environment(EnvType.CLIENT)
public final class SelectionRenderer {

    /** The vertical marker lines span the full world column. */
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    /** Lift the floor edges slightly off the floor so they don't z-fight with it. */
    private static final double OUTLINE_LIFT = 0.05;

    /** A valid selection is green; one still pending is yellow-amber. Shared by the lines and
     *  the point cubes so the whole selection reads as one state. */
    private static final int[] VALID_COLOR   = {64, 255, 64};
    private static final int[] PENDING_COLOR = {255, 220, 40};

    private SelectionRenderer() {
    }

    public static void render(WorldRenderContext context) {
        ClientSelection sel = WandClient.selection();
        if (sel.isEmpty()) {
            return;
        }
        class_4587 matrices = context.matrixStack();
        class_4184 camera = context.camera();
        if (matrices == null || camera == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        // Everything is drawn relative to the camera position.
        class_243 cam = camera.method_19326();
        // The point cubes and floor edges sit on the player's block layer (rounded down).
        double blockTopY = Math.floor(client.field_1724.method_23318());

        // Yellow-amber until the selection is validated, then green.
        int[] color = sel.valid() ? VALID_COLOR : PENDING_COLOR;
        float red = color[0] / 255f;
        float green = color[1] / 255f;
        float blue = color[2] / 255f;

        // Use the frame's buffer source when there is one, else draw with our own and flush it below.
        class_4597 consumers = context.consumers();
        class_4597.class_4598 solo = null;
        if (consumers == null) {
            solo = client.method_22940().method_23000();
            consumers = solo;
        }

        // Vertical marker lines at every point, then the floor edges.
        class_4588 lines = consumers.getBuffer(class_1921.method_23594());
        class_4587.class_4665 entry = matrices.method_23760();
        Matrix4f matrix = entry.method_23761();
        List<class_2338> corners = sel.points();
        for (class_2338 p : corners) {
            double x = p.method_10263() + 0.5 - cam.field_1352;
            double z = p.method_10260() + 0.5 - cam.field_1350;
            line(lines, entry, matrix, x, MIN_Y - cam.field_1351, z, x, MAX_Y - cam.field_1351, z, color);
            // A block cube at every placement point so it's obvious where you've put a click.
            class_761.method_22980(matrices, lines,
                    p.method_10263() - cam.field_1352, blockTopY - cam.field_1351, p.method_10260() - cam.field_1350,
                    p.method_10263() + 1 - cam.field_1352, blockTopY + 1 - cam.field_1351, p.method_10260() + 1 - cam.field_1350,
                    red, green, blue, 1f);
        }

        double floor = blockTopY + OUTLINE_LIFT - cam.field_1351;
        if (sel.mode() == SelectionMode.PLOT) {
            if (corners.size() >= 2) {
                // Four floor edges of the rectangle spanned by the two placed corners.
                double x1 = Math.min(corners.get(0).method_10263(), corners.get(1).method_10263()) - cam.field_1352;
                double x2 = Math.max(corners.get(0).method_10263(), corners.get(1).method_10263()) + 1 - cam.field_1352;
                double z1 = Math.min(corners.get(0).method_10260(), corners.get(1).method_10260()) - cam.field_1350;
                double z2 = Math.max(corners.get(0).method_10260(), corners.get(1).method_10260()) + 1 - cam.field_1350;
                line(lines, entry, matrix, x1, floor, z1, x2, floor, z1, color);
                line(lines, entry, matrix, x2, floor, z1, x2, floor, z2, color);
                line(lines, entry, matrix, x2, floor, z2, x1, floor, z2, color);
                line(lines, entry, matrix, x1, floor, z2, x1, floor, z1, color);
            }
        } else {
            int n = corners.size();
            // A valid polygon of at least three points is closed with the edge from the last point
            // back to the first; otherwise the chain stays open.
            int edges = sel.valid() && n >= 3 ? n : n - 1;
            for (int i = 0; i < edges; i++) {
                class_2338 a = corners.get(i);
                class_2338 b = corners.get((i + 1) % n);
                line(lines, entry, matrix, a.method_10263() + 0.5 - cam.field_1352, floor, a.method_10260() + 0.5 - cam.field_1350,
                        b.method_10263() + 0.5 - cam.field_1352, floor, b.method_10260() + 0.5 - cam.field_1350, color);
            }
        }

        if (solo != null) {
            // We used our own buffer source: flush the lines so they reach the screen.
            solo.method_22994(class_1921.method_23594());
        }
    }

    /**
     * Emits one line segment as two position+color vertices with the segment's direction as the
     * normal, which the lines render type requires. Degenerate segments are skipped.
     */
    private static void line(class_4588 consumer, class_4587.class_4665 entry, Matrix4f matrix,
                             double x1, double y1, double z1, double x2, double y2, double z2, int[] color) {
        float dx = (float) (x2 - x1);
        float dy = (float) (y2 - y1);
        float dz = (float) (z2 - z1);
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1.0E-4f) {
            return;
        }
        dx /= len;
        dy /= len;
        dz /= len;
        consumer.method_22918(matrix, (float) x1, (float) y1, (float) z1)
                .method_1336(color[0], color[1], color[2], 255)
                .method_60831(entry, dx, dy, dz);
        consumer.method_22918(matrix, (float) x2, (float) y2, (float) z2)
                .method_1336(color[0], color[1], color[2], 255)
                .method_60831(entry, dx, dy, dz);
    }
}
