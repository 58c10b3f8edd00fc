package net.seltefen.tales.core.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Région de colonnes (x, z), chaque colonne couvrant toute la hauteur du monde.
 *
 * <p>Deux formes, même sérialisation JSON : un rectangle ne stocke que deux
 * points, un polygone n'importe quel nombre de sommets (au moins 3).
 * Le contour calculé par {@link #edgeBlocks()} est mis en cache.
 */
public final class Region2D {

    public enum Shape { RECT, POLY }

    /** Un sommet de la forme, en colonnes. */
    public record Point(int x, int z) {}

    /** Visiteur d'une colonne de la région. */
    @FunctionalInterface
    public interface ColumnConsumer {
        void accept(int x, int z);
    }

    private final Shape shape;
    private final List<Point> points;
    private final int minX, minZ, maxX, maxZ;
    private Set<Point> edgeCache;

    private Region2D(Shape shape, List<Point> points) {
        if (points.isEmpty()) throw new IllegalArgumentException("Région vide");
        this.shape = shape;
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
        int lx = Integer.MAX_VALUE, lz = Integer.MAX_VALUE;
        int hx = Integer.MIN_VALUE, hz = Integer.MIN_VALUE;
        for (Point p : points) {
            lx = Math.min(lx, p.x()); lz = Math.min(lz, p.z());
            hx = Math.max(hx, p.x()); hz = Math.max(hz, p.z());
        }
        this.minX = lx; this.minZ = lz; this.maxX = hx; this.maxZ = hz;
    }

    // ----- constructeurs -----

    public static Region2D rect(int x1, int z1, int x2, int z2) {
        int lx = Math.min(x1, x2), hx = Math.max(x1, x2);
        int lz = Math.min(z1, z2), hz = Math.max(z1, z2);
        return new Region2D(Shape.RECT, List.of(new Point(lx, lz), new Point(hx, hz)));
    }

    /** Polygone : un dernier sommet qui répète le premier est retiré. */
    public static Region2D polygon(List<Point> vertices) {
        List<Point> pts = new ArrayList<>(vertices);
        if (pts.size() > 1 && pts.get(0).equals(pts.get(pts.size() - 1))) {
            pts.remove(pts.size() - 1);
        }
        if (pts.size() < 3) {
            throw new IllegalArgumentException("Un polygone requiert au moins 3 sommets");
        }
        return new Region2D(Shape.POLY, pts);
    }

    // ----- lecture -----

    public Shape shape() { return shape; }
    public List<Point> points() { return points; }
    public int minX() { return minX; }
    public int minZ() { return minZ; }
    public int maxX() { return maxX; }
    public int maxZ() { return maxZ; }

    /**
     * Bounds are inclusive: minX 2 and maxX 5 give 4 columns.
     */
    public int sizeX() { return maxX - minX + 1; }
    public int sizeZ() { return maxZ - minZ + 1; }

    /** Centre de la boîte englobante. */
    public Point center() {
        // floorDiv rounds toward negative infinity, so minX -3 and maxX 0 give -2 rather than the
        // -1 that "/" would give.
        return new Point(Math.floorDiv(minX + maxX, 2), Math.floorDiv(minZ + maxZ, 2));
    }

    /**
     * Appartenance d'une colonne : bornes, puis contour du polygone, puis
     * test du rayon depuis le centre de la colonne.
     */
    public boolean contains(int x, int z) {
        // The bounding-box reject comes first so that columns outside it never trigger the edge
        // cache or the ray test.
        if (x < minX || x > maxX || z < minZ || z > maxZ) return false;
        if (shape == Shape.RECT) return true;
        // Edge columns count as inside even when the ray test on the column centre would put them
        // just outside the exact outline.
        if (edgeBlocks().contains(new Point(x, z))) return true;
        return containsPoint(x + 0.5, z + 0.5);
    }

    private boolean containsPoint(double px, double pz) {
        // Lancer de rayon vers +X : chaque arête traversée inverse l'état.
        boolean inside = false;
        int n = points.size();
        // j trails i by one, so the pair (n - 1, 0) also tests the closing edge.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = points.get(i).x() + 0.5, zi = points.get(i).z() + 0.5;
            double xj = points.get(j).x() + 0.5, zj = points.get(j).z() + 0.5;
            // The && only evaluates the division when zi and zj lie on opposite sides of pz, so zj
            // - zi is never zero there.
            boolean intersect = (zi > pz) != (zj > pz)
                    && px < (xj - xi) * (pz - zi) / (zj - zi) + xi;
            if (intersect) inside = !inside;
        }
        return inside;
    }

    /** Surface en colonnes (rectangle : exact ; polygone : comptage des colonnes). */
    public long area() {
        // A polygon's area is counted column by column, so it costs one contains() call per column
        // of the bounding box.
        if (shape == Shape.RECT) return (long) sizeX() * sizeZ();
        long count = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (contains(x, z)) count++;
            }
        }
        return count;
    }

    /** Parcourt les colonnes de la région. */
    public void forEachColumn(ColumnConsumer consumer) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (contains(x, z)) consumer.accept(x, z);
            }
        }
    }

    /** Colonnes de la région. */
    public List<Point> columns() {
        List<Point> list = new ArrayList<>();
        forEachColumn((x, z) -> list.add(new Point(x, z)));
        return list;
    }

    // ----- contour -----

    /** Colonnes formant le contour de la région — calculé une fois, mis en cache. */
    public Set<Point> edgeBlocks() {
        // The cache is never invalidated; this is sound because shape and points are final and
        // unmodifiable.
        if (edgeCache != null) return edgeCache;
        // LinkedHashSet drops the corners shared by adjacent segments and keeps the drawing order.
        Set<Point> edges = new LinkedHashSet<>();
        if (shape == Shape.RECT) {
            for (int x = minX; x <= maxX; x++) { edges.add(new Point(x, minZ)); edges.add(new Point(x, maxZ)); }
            for (int z = minZ; z <= maxZ; z++) { edges.add(new Point(minX, z)); edges.add(new Point(maxX, z)); }
        } else {
            int n = points.size();
            for (int i = 0; i < n; i++) {
                // The modulo wraps the last vertex back to the first to close the outline.
                Point a = points.get(i), b = points.get((i + 1) % n);
                line(a.x(), a.z(), b.x(), b.z(), edges);
            }
        }
        edgeCache = Collections.unmodifiableSet(edges);
        return edgeCache;
    }

    /** Tracé de segment de Bresenham. */
    private static void line(int x0, int z0, int x1, int z1, Set<Point> out) {
        // dz is stored negative so that a single err term works for every octant. Both endpoints
        // are always emitted.
        int dx = Math.abs(x1 - x0), dz = -Math.abs(z1 - z0);
        int sx = x0 < x1 ? 1 : -1, sz = z0 < z1 ? 1 : -1;
        int err = dx + dz, x = x0, z = z0;
        while (true) {
            out.add(new Point(x, z));
            if (x == x1 && z == z1) return;
            int e2 = 2 * err;
            if (e2 >= dz) { err += dz; x += sx; }
            if (e2 <= dx) { err += dx; z += sz; }
        }
    }

    /** Intersection de deux régions. */
    public boolean intersects(Region2D other) {
        // Disjoint bounding boxes rule out any overlap without a column scan.
        if (other.maxX < minX || other.minX > maxX || other.maxZ < minZ || other.minZ > maxZ) {
            return false;
        }
        // Two rectangles fill their bounding boxes, so overlapping boxes are enough.
        if (this.shape == Shape.RECT && other.shape == Shape.RECT) return true;
        // L'itération la plus légère l'emporte : test colonne par colonne.
        Region2D small = this.area() <= other.area() ? this : other;
        Region2D big = small == this ? other : this;
        for (int x = small.minX; x <= small.maxX; x++) {
            for (int z = small.minZ; z <= small.maxZ; z++) {
                if (small.contains(x, z) && big.contains(x, z)) return true;
            }
        }
        return false;
    }

    // ----- sérialisation -----

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("shape", shape.name());
        JsonArray arr = new JsonArray();
        for (Point p : points) {
            JsonArray pt = new JsonArray();
            pt.add(p.x());
            pt.add(p.z());
            arr.add(pt);
        }
        o.add("points", arr);
        return o;
    }

    public static Region2D fromJson(JsonObject o) {
        // valueOf throws on an unknown shape name. A RECT entry needs at least two points, or
        // get(1) throws.
        Shape shape = Shape.valueOf(o.get("shape").getAsString());
        List<Point> pts = new ArrayList<>();
        for (JsonElement el : o.getAsJsonArray("points")) {
            JsonArray pt = el.getAsJsonArray();
            pts.add(new Point(pt.get(0).getAsInt(), pt.get(1).getAsInt()));
        }
        // Rebuilding through rect() and polygon() reapplies the corner normalisation and the
        // vertex-count check.
        if (shape == Shape.RECT) {
            return rect(pts.get(0).x(), pts.get(0).z(), pts.get(1).x(), pts.get(1).z());
        }
        return polygon(pts);
    }

    @Override
    public String toString() {
        return shape + points.toString();
    }
}
