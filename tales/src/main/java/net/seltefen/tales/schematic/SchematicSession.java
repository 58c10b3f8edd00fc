/*
 * Keeps each player's schematic placement choice in memory: a static map from player UUID to a
 * session holding the selected file name and a rotation kept within 0–3 quarter turns, which the
 * static helpers turn into a block rotation constant or a degree value.
 */
package net.seltefen.tales.schematic;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2470;
import net.minecraft.class_3222;

/**
 * Per-player schematic placement state: the selected schematic file and the chosen rotation
 * (0–3 quarter turns). Kept in memory only.
 */
public final class SchematicSession {
    /**
     * Entries leave this map only through remove or clearAll; nothing here is written to disk, so
     * sessions do not outlive the process.
     */
    private static final Map<UUID, SchematicSession> SESSIONS = new HashMap<>();

    private String selected;
    private int rotation;

    private SchematicSession() {
    }

    public static SchematicSession of(class_3222 player) {
        // computeIfAbsent creates a session on first access, so later calls for the same player
        // return that same instance, whereas find never creates one.
        return SESSIONS.computeIfAbsent(player.method_5667(), id -> new SchematicSession());
    }

    public static Optional<SchematicSession> find(UUID player) {
        return Optional.ofNullable(SESSIONS.get(player));
    }

    public static void remove(UUID player) {
        SESSIONS.remove(player);
    }

    public static void clearAll() {
        SESSIONS.clear();
    }

    public Optional<String> selected() {
        return Optional.ofNullable(selected);
    }

    public void select(String file) {
        this.selected = file;
        // Choosing a file resets the rotation, so a new selection always starts unrotated.
        this.rotation = 0;
    }

    public void clearSelection() {
        this.selected = null;
        this.rotation = 0;
    }

    public int rotation() {
        return rotation;
    }

    public void setRotation(int quarterTurns) {
        // floorMod keeps any input in range, negatives included: -1 becomes 3 and 5 becomes 1.
        this.rotation = Math.floorMod(quarterTurns, 4);
    }

    /** Advances one quarter turn and returns the new rotation. */
    public int rotate() {
        rotation = (rotation + 1) % 4;
        return rotation;
    }

    public class_2470 blockRotation() {
        return toBlockRotation(rotation);
    }

    public static class_2470 toBlockRotation(int quarterTurns) {
        return switch (Math.floorMod(quarterTurns, 4)) {
            case 1 -> class_2470.field_11463;
            case 2 -> class_2470.field_11464;
            case 3 -> class_2470.field_11465;
            default -> class_2470.field_11467;
        };
    }

    public static int degrees(int quarterTurns) {
        return Math.floorMod(quarterTurns, 4) * 90;
    }
}
