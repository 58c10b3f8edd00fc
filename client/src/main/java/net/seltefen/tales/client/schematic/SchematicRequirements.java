package net.seltefen.tales.client.schematic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.seltefen.tales.schematic.Schematic;
import net.seltefen.tales.schematic.SchematicPlacer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

/**
 * Calcul « client-side » des matériaux requis vs possédés par le joueur. Pur, sans état :<br>
 * la source reste {@code Schematic.requirements()} et l'inventaire client.<br>
 * <br>
 * {@link Line#complete()} quand {@code owned >= required} ; {@code missing} sinon.
 */
@Environment(EnvType.CLIENT)
public final class SchematicRequirements {
    private SchematicRequirements() {
    }

    /**
     * Une ligne du récapitulatif.
     *
     * @param stack    pour le rendu d'icône dans l'écran
     * @param name     nom d'item résolu côté client
     * @param required nombre requis (pareil que {@code Schematic.requirements()})
     * @param owned    nombre possédé côté client
     */
    @Environment(EnvType.CLIENT)
    public record Line(class_1799 stack, String name, int required, int owned) {
        public boolean complete() {
            // A line whose required count is 0 is always complete.
            return owned >= required;
        }

        public int missing() {
            // The result is clamped at zero so that a surplus never shows as a negative count.
            return Math.max(0, required - owned);
        }
    }

    /** Construit les lignes depuis le schéma et l'inventaire du joueur (inventaire nul : rien possédé). */
    public static List<Line> compute(Schematic schematic, class_1661 inventory) {
        List<Line> lines = new ArrayList<>();
        // There is one line per requirement entry, in the map's iteration order. An empty map
        // gives an empty list.
        for (Map.Entry<class_1792, Integer> e : schematic.requirements().entrySet()) {
            class_1792 item = e.getKey();
            int owned = inventory == null ? 0 : SchematicPlacer.owned(inventory, item);
            lines.add(new Line(new class_1799(item), item.method_7848().getString(), e.getValue(), owned));
        }
        return lines;
    }

    /** Nombre de lignes encore incomplètes (types, pas quantité). */
    public static int missingTypes(List<Line> lines) {
        // This counts lines, not items. Three lines with one complete give 2.
        int missing = 0;
        for (Line line : lines) {
            if (!line.complete()) {
                missing++;
            }
        }
        return missing;
    }
}
