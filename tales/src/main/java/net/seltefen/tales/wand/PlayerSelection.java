package net.seltefen.tales.wand;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.seltefen.tales.api.selection.SelectionMode;
import net.seltefen.tales.core.util.Region2D;
import net.minecraft.class_2338;

/**
 * Server-side selection state for one player. Plot mode: two corner points.
 * Polygon mode: an ordered vertex trail that closes when a point lands in the
 * column of an existing point. The trail is validated as a polygon only in
 * {@link #validRegion()}.
 */
public final class PlayerSelection {

    /**
     * These are the outcomes of addPolyPoint, one per branch.
     */
    public enum AddResult { ADDED, CLOSED, ALREADY_CLOSED, TOO_FEW_TO_CLOSE, FULL }

    public static final int MAX_POLY_POINTS = 128;

    private SelectionMode mode = SelectionMode.PLOT;
    private class_2338 pos1;
    private class_2338 pos2;
    private final List<class_2338> poly = new ArrayList<>();
    private boolean closed;
    /** The world these points belong to; null until set by enterWorld. */
    private String worldId;

    /** Points are flattened to y=0. */
    public static class_2338 flatten(class_2338 pos) {
        // Height is discarded, so column checks and regions ignore y. For example, (5, 70, -3)
        // becomes (5, 0, -3).
        return new class_2338(pos.method_10263(), 0, pos.method_10260());
    }

    /** Whether two positions share the same x/z column. */
    public static boolean sameColumn(class_2338 a, class_2338 b) {
        return a.method_10263() == b.method_10263() && a.method_10260() == b.method_10260();
    }

    public SelectionMode mode() {
        return mode;
    }

    public void setMode(SelectionMode newMode) {
        this.mode = newMode;
        // Setting any mode, even the current one, drops all points and the world tie.
        clearPoints();
    }

    /** Empty until a world is entered; afterwards the active world id. */
    public Optional<String> world() {
        return Optional.ofNullable(worldId);
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEmpty() {
        return pos1 == null && pos2 == null && poly.isEmpty();
    }

    /** Raw points of the active mode (in polygon mode, the open trail too). */
    public List<class_2338> points() {
        if (mode == SelectionMode.PLOT) {
            List<class_2338> out = new ArrayList<>(2);
            if (pos1 != null) out.add(pos1);
            if (pos2 != null) out.add(pos2);
            return out;
        }
        // The method returns a copy, so callers cannot change the trail through it.
        return new ArrayList<>(poly);
    }

    public boolean hasPos1() {
        return pos1 != null;
    }

    public boolean hasPos2() {
        return pos2 != null;
    }

    public int polySize() {
        return poly.size();
    }

    public void clearPoints() {
        this.pos1 = null;
        this.pos2 = null;
        this.poly.clear();
        this.closed = false;
        // Wiping the points also forgets their world.
        this.worldId = null;
    }

    /** Ties the selection to its world. Entering a different world wipes the
     *  existing points first (returns true), so points never mix two worlds. */
    public boolean enterWorld(String id) {
        // A reset happens only when a different world was already set and points exist. A first
        // entry, the same world, or an empty selection just records the id.
        boolean reset = worldId != null && !worldId.equals(id) && !isEmpty();
        if (reset) {
            clearPoints();
        }
        this.worldId = id;
        return reset;
    }

    /* ------------------------------------------------------- plot mode */

    public void setPos1(class_2338 pos) {
        this.pos1 = flatten(pos);
    }

    public void setPos2(class_2338 pos) {
        this.pos2 = flatten(pos);
    }

    /* ----------------------------------------------------- polygon mode */

    public AddResult addPolyPoint(class_2338 pos) {
        if (closed) {
            return AddResult.ALREADY_CLOSED;
        }
        class_2338 flat = flatten(pos);
        // A point landing in any existing column closes the trail, not only a point on the first
        // vertex. The closing point itself is not added.
        for (class_2338 existing : poly) {
            if (sameColumn(existing, flat)) {
                // With fewer than 3 points, a repeated column is rejected and the trail stays
                // open.
                if (poly.size() < 3) {
                    return AddResult.TOO_FEW_TO_CLOSE;
                }
                closed = true;
                return AddResult.CLOSED;
            }
        }
        // The cap is checked after the closing test, so a full trail of 128 points can still be
        // closed.
        if (poly.size() >= MAX_POLY_POINTS) {
            return AddResult.FULL;
        }
        poly.add(flat);
        return AddResult.ADDED;
    }

    public boolean removeLastPolyPoint() {
        // The trail is always reopened here, even when it is empty and the method returns false.
        closed = false;
        return !poly.isEmpty() && poly.remove(poly.size() - 1) != null;
    }

    /* ----------------------------------------------------------- shared */

    /**
     * A claimable region from the current points, or empty while the
     * selection is incomplete or (polygon mode) not a valid polygon.
     */
    public Optional<Region2D> validRegion() {
        if (mode == SelectionMode.PLOT) {
            if (pos1 == null || pos2 == null) {
                return Optional.empty();
            }
            return Optional.of(Region2D.rect(pos1.method_10263(), pos1.method_10260(), pos2.method_10263(), pos2.method_10260()));
        }
        // The closed flag and a minimum of 3 points are only preconditions. Region2D.polygon may
        // still reject the shape.
        if (!closed || poly.size() < 3) {
            return Optional.empty();
        }
        List<Region2D.Point> vertices = new ArrayList<>(poly.size());
        for (class_2338 p : poly) {
            vertices.add(new Region2D.Point(p.method_10263(), p.method_10260()));
        }
        // An IllegalArgumentException from Region2D.polygon means the vertices form no valid
        // polygon, and it is reported as empty.
        try {
            return Optional.of(Region2D.polygon(vertices));
        } catch (IllegalArgumentException invalid) {
            return Optional.empty();
        }
    }
}
