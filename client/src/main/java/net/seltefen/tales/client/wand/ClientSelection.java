package net.seltefen.tales.client.wand;

import java.util.List;

import net.seltefen.tales.api.selection.SelectionMode;
import net.seltefen.tales.wand.SelectionSyncPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;

/**
 * The client's copy of the wand selection, as last pushed by {@link SelectionSyncPayload}. The
 * renderer reads this and draws the outline.
 */
@Environment(EnvType.CLIENT)
public record ClientSelection(SelectionMode mode, boolean valid, List<class_2338> points) {

    public static final ClientSelection EMPTY = new ClientSelection(SelectionMode.PLOT, false, List.of());

    public static ClientSelection from(SelectionSyncPayload payload) {
        SelectionMode parsed;
        try {
            parsed = SelectionMode.valueOf(payload.mode());
        } catch (IllegalArgumentException | NullPointerException malformed) {
            parsed = SelectionMode.PLOT;
        }
        // Copy the received list and cap it at 256 points.
        List<class_2338> raw = payload.points() == null ? List.<class_2338>of() : List.copyOf(payload.points());
        if (raw.size() > SelectionSyncPayload.MAX_POINTS) {
            raw = List.copyOf(raw.subList(0, SelectionSyncPayload.MAX_POINTS));
        }
        return new ClientSelection(parsed, payload.valid(), raw);
    }

    public boolean isEmpty() {
        return this.points.isEmpty();
    }
}
