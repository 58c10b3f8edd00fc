/** Stand-in for Minecraft 1.21.1 DrawContext (class_332): records what is drawn (texts with positions, fills, items, textures); no pixels. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

/**
 * Nothing is drawn here: each draw call only adds an Op to a list read back through ops(), unlike
 * the game's DrawContext, which renders to the screen.
 */
public class class_332 {
    /** One recorded draw call, in screen coordinates (after the matrix stack). */
    public record Op(String kind, int x, int y, int x2, int y2, String text, int color) {
        @Override
        public String toString() {
            return switch (kind) {
                case "text" -> String.format("text (%d,%d) #%06X \"%s\"", x, y, color & 0xFFFFFF, text);
                case "fill" -> String.format("fill (%d,%d)-(%d,%d) #%08X", x, y, x2, y2, color);
                case "border" -> String.format("border (%d,%d)-(%d,%d) #%08X", x, y, x2, y2, color);
                case "item" -> String.format("item (%d,%d) %s", x, y, text);
                case "texture" -> String.format("texture (%d,%d)-(%d,%d) %s", x, y, x2, y2, text);
                case "tooltip" -> String.format("tooltip (%d,%d) %s", x, y, text);
                default -> kind + " " + text;
            };
        }
    }

    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final List<Op> ops = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private Op hoverTooltip;

    public class_332(class_310 client) {
        this.client = client;
    }

    public List<Op> ops() {
        List<Op> all = new ArrayList<>(ops);
        if (hoverTooltip != null) all.add(hoverTooltip);
        return all;
    }

    public int method_51421() { return client.method_22683().getScaledWidth(); }

    public int method_51443() { return client.method_22683().getScaledHeight(); }

    public class_4587 method_51448() { return matrices; }

    private int[] at(int x, int y) {
        Vector3f v = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
        return new int[]{Math.round(v.x), Math.round(v.y)};
    }

    private void record(String kind, int x1, int y1, int x2, int y2, String text, int color) {
        int[] a = at(x1, y1);
        int[] b = at(x2, y2);
        int[] clip = scissors.peek();
        if (clip != null) {
            int lx = Math.max(a[0], clip[0]), ly = Math.max(a[1], clip[1]);
            int hx = Math.min(b[0], clip[2]), hy = Math.min(b[1], clip[3]);
            // A draw that overlaps the scissor even partly is kept whole, with its full rectangle,
            // and one wholly outside is dropped, whereas the game clips the pixels at the scissor
            // edge.
            if (lx >= hx || ly >= hy) return;
        }
        ops.add(new Op(kind, a[0], a[1], b[0], b[1], text, color));
    }

    /** Whether a point lies inside the current scissor (everywhere when none is set). */
    public boolean scissorContains(int x, int y) {
        int[] clip = scissors.peek();
        return clip == null || (x >= clip[0] && y >= clip[1] && x < clip[2] && y < clip[3]);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] a = at(x1, y1);
        int[] b = at(x2, y2);
        int[] rect = {a[0], a[1], b[0], b[1]};
        int[] outer = scissors.peek();
        if (outer != null) {
            rect = new int[]{Math.max(rect[0], outer[0]), Math.max(rect[1], outer[1]),
                    Math.min(rect[2], outer[2]), Math.min(rect[3], outer[3])};
        }
        scissors.push(rect);
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), null, color);
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        record("border", x, y, x + width, y + height, null, color);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // The UV, region and texture sizes are ignored; only the texture id and the target
        // rectangle are kept.
        record("texture", x, y, x + width, y + height, String.valueOf(texture), 0);
    }

    private int text(class_327 font, String s, int x, int y, int color) {
        if (s == null) return x;
        int w = font.method_1727(s);
        record("text", x, y, x + w, y + font.field_2000, class_327.stripFormatting(s), color);
        return x + w + 1;
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return text(font, text, x, y, color);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return text(font, text == null ? null : text.getString(), x, y, color);
    }

    public int method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        return text(font, class_327.plain(text), x, y, color);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.method_1727(text) / 2, y, color);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        String s = text.getString();
        text(font, s, centerX - font.method_1727(s) / 2, y, color);
    }

    public void method_35719(class_327 font, class_5481 text, int centerX, int y, int color) {
        String s = class_327.plain(text);
        text(font, s, centerX - font.method_1727(s) / 2, y, color);
    }

    private static String describe(class_1799 stack) {
        return stack.method_7947() + " x " + stack.method_7964().getString();
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        record("item", x, y, x + 16, y + 16, describe(stack), 0);
    }

    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        // Only the count text is recorded here; the game's version also draws the durability bar
        // and the cooldown overlay.
        if (stack == null || stack.method_7960() || stack.method_7947() == 1) return;
        String count = String.valueOf(stack.method_7947());
        text(font, count, x + 19 - 2 - font.method_1727(count), y + 6 + 3, 0xFFFFFF);
    }

    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        List<String> parts = new ArrayList<>();
        for (class_2561 line : lines) parts.add(line.getString());
        ops.add(new Op("tooltip", x, y, x, y, String.join(" | ", parts), 0));
    }

    public void method_51446(class_327 font, class_1799 stack, int x, int y) {
        ops.add(new Op("tooltip", x, y, x, y, stack.method_7964().getString(), 0));
    }

    /** A hovered widget's tooltip, drawn last like the game's deferred tooltip. */
    public void setHoverTooltip(class_2561 text, int x, int y) {
        hoverTooltip = new Op("tooltip", x, y, x, y, text.getString(), 0);
    }
}
