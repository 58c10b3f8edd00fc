/** Stand-in for Minecraft 1.21.1 VertexConsumerProvider (class_4597): hands out a vertex consumer per render layer. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** VertexConsumerProvider$Immediate: counts the vertices buffered per layer, and those drawn. */
    class class_4598 implements class_4597 {
        private final Map<class_1921, Counter> pending = new LinkedHashMap<>();
        private final Map<String, Integer> drawn = new LinkedHashMap<>();
        private final Map<String, java.util.Set<String>> colors = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return pending.computeIfAbsent(layer, l -> new Counter());
        }

        public void method_22994(class_1921 layer) {
            Counter c = pending.remove(layer);
            if (c != null && c.vertices > 0) drawn.merge(layer.name(), c.vertices, Integer::sum);
            if (c != null && !c.colors.isEmpty()) colors.computeIfAbsent(layer.name(), k -> new java.util.LinkedHashSet<>()).addAll(c.colors);
        }

        public void method_22993() {
            for (class_1921 layer : pending.keySet().toArray(new class_1921[0])) method_22994(layer);
        }

        /** Vertices drawn per layer name since the last reset. */
        public Map<String, Integer> drawnVertices() {
            return new LinkedHashMap<>(drawn);
        }

        /** The vertex colours (#RRGGBB) drawn per layer name since the last reset. */
        public Map<String, java.util.Set<String>> drawnColors() {
            return new LinkedHashMap<>(colors);
        }

        public void resetStats() {
            pending.clear();
            drawn.clear();
            colors.clear();
        }
    }

    /** A consumer that counts the vertices it receives and keeps their colours. */
    final class Counter implements class_4588 {
        int vertices;
        final java.util.Set<String> colors = new java.util.LinkedHashSet<>();

        public int vertices() { return vertices; }

        @Override public class_4588 method_22912(float x, float y, float z) { vertices++; return this; }
        @Override public class_4588 method_1336(int r, int g, int b, int a) { colors.add(String.format("#%02X%02X%02X", r, g, b)); return this; }
        @Override public class_4588 method_22913(float u, float v) { return this; }
        @Override public class_4588 method_60796(int u, int v) { return this; }
        @Override public class_4588 method_22921(int u, int v) { return this; }
        @Override public class_4588 method_22914(float x, float y, float z) { return this; }
    }
}
