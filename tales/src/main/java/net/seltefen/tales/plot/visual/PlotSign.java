package net.seltefen.tales.plot.visual;

import java.util.List;
import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.plot.Plot;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2478;
import net.minecraft.class_2508;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_8242;

/**
 * Panneau de vente d'un plot : un panneau sur pied posé au-dessus du bord, près d'un sommet de la
 * région, ou à défaut sur la surface du terrain à l'un de ces sommets.
 *
 * <p>Le panneau mémorise sa position dans {@link Plot#signPos()} pour le retirer proprement.
 */
public final class PlotSign {

    /** Drapeaux du {@code setBlockState} : notifier les voisins + synchroniser le client. */
    private static final int FLAGS = 3;

    private PlotSign() {
    }

    /**
     * Le panneau sur pied à poser : {@code plots.signBlock} doit nommer un bloc qui est un panneau
     * sur pied. Une valeur absente ou incorrecte retombe sur {@code minecraft:oak_sign}, avec un
     * avertissement si une valeur était renseignée.
     */
    public static class_2248 signBlock() {
        String id = SeltefenTales.config().plots.signBlock;
        Optional<class_2248> block = PlotBorder.blockById(id);
        if (block.isPresent() && block.get() instanceof class_2508) {
            return block.get();
        }
        if (id != null && !id.isBlank()) {
            SeltefenTales.LOGGER.warn("plots.signBlock « {} » n'est pas un panneau sur pied ; repli sur minecraft:oak_sign.", id);
        }
        return class_2246.field_10121;
    }

    /** (Re)pose le panneau du plot ; un éventuel ancien panneau est d'abord retiré. */
    public static void place(class_3218 level, Plot plot) {
        // Removing first also resets signPos, so a failed placement below leaves the plot with no
        // recorded sign rather than a stale position.
        remove(level, plot);
        class_2680 sign = signBlock().method_9564();
        Region2D region = plot.region();
        List<Region2D.Point> vertices = region.points();

        // On teste les sommets de la région un à un, au-dessus du bloc de bord le plus haut.
        Optional<class_2338> spot = Optional.empty();
        // All vertices are tried above the border before any surface fallback, and the first
        // vertex that yields a spot wins, so the vertex order picks the corner.
        for (Region2D.Point vertex : vertices) {
            spot = aboveBorder(level, plot, vertex.x(), vertex.z(), sign);
            if (spot.isPresent()) break;
        }
        // Repli : on cherche sur la surface du terrain à chaque sommet.
        for (int i = 0; spot.isEmpty() && i < vertices.size(); i++) {
            spot = onSurface(level, vertices.get(i).x(), vertices.get(i).z(), sign);
        }
        if (spot.isEmpty()) {
            SeltefenTales.LOGGER.warn("Panneau du plot {} : aucun emplacement valide autour des sommets de la région.", plot.id());
            return;
        }

        class_2338 pos = spot.get();
        if (!level.method_8652(pos, sign, FLAGS)) {
            SeltefenTales.LOGGER.warn("Panneau du plot {} : pose impossible en {}.", plot.id(), pos.method_23854());
            return;
        }
        // The position is recorded only after the block was actually set, so remove() never
        // targets a place this method failed to change.
        plot.setSignPos(pos);

        if (level.method_8321(pos) instanceof class_2625 entity) {
            class_8242 text = entity.method_49853()
                .method_49857(0, class_2561.method_43470("Plot " + plot.id()))
                .method_49857(1, class_2561.method_43470(plot.sizeLabel()))
                .method_49857(2, class_2561.method_43470("Prix :"))
                .method_49857(3, class_2561.method_43470(ETText.money(plot.price(), plot.currency())));
            // The same text is applied with both flag values, so the two faces show identical
            // lines.
            entity.method_49840(text, true);
            entity.method_49840(text, false);
            entity.method_49849(true);
        } else {
            SeltefenTales.LOGGER.warn("Panneau du plot {} : aucune entité de bloc en {}.", plot.id(), pos.method_23854());
        }
    }

    /**
     * Emplacement du panneau au sommet {@code (x, z)} : le bloc libre au-dessus du bord s'il tient le
     * panneau, sinon le bloc du bord lui-même.
     */
    private static Optional<class_2338> aboveBorder(class_3218 level, Plot plot, int x, int z, class_2680 sign) {
        class_2338 border = null;
        for (class_2338 b : plot.borderBlocks()) {
            // Several border blocks can share the vertex column; the highest one wins, and on
            // equal heights the first one found is kept.
            if (b.method_10263() == x && b.method_10260() == z && (border == null || b.method_10264() > border.method_10264())) {
                border = b;
            }
        }
        if (border == null) return Optional.empty();
        class_2338 above = border.method_10084();
        // A non-replaceable block above skips this vertex entirely, even if the border block
        // itself could hold the sign.
        if (level.method_31606(above) || !level.method_8320(above).method_45474()) return Optional.empty();
        if (sign.method_26184(level, above)) return Optional.of(above);
        // Sinon on remplace le bloc du bord lui-même, qui sort alors de la liste du bord.
        if (sign.method_26184(level, border)) {
            plot.borderBlocks().remove(border);
            return Optional.of(border);
        }
        return Optional.empty();
    }

    /**
     * Dernier recours : premier emplacement remplaçable qui tient le panneau, en descendant depuis la
     * surface jusqu'à six blocs plus bas.
     */
    private static Optional<class_2338> onSurface(class_3218 level, int x, int z, class_2680 sign) {
        int top = level.method_8624(class_2902.class_2903.field_13197, x, z);
        // Example: with top = 70 the scan probes y = 70 down to 64, seven positions, and never
        // goes below one block above the world's minimum height.
        int bottom = Math.max(level.method_31607() + 1, top - 6);
        // Capping at the top limit minus one keeps the first probe inside the world when the
        // surface reaches the build limit.
        for (int y = Math.min(top, level.method_31600() - 1); y >= bottom; y--) {
            class_2338 pos = new class_2338(x, y, z);
            if (level.method_8320(pos).method_45474() && sign.method_26184(level, pos)) {
                return Optional.of(pos);
            }
        }
        return Optional.empty();
    }

    /** Retire le panneau d'un plot (plot vendu ou supprimé) ; no-op s'il n'y en a pas. */
    public static void remove(class_3218 level, Plot plot) {
        class_2338 pos = plot.signPos();
        if (pos == null) return;
        if (!level.method_31606(pos)) {
            class_2680 state = level.method_8320(pos);
            if (state.method_26204() instanceof class_2478) {
                // The block is cleared only while it is still a class_2478, so whatever replaced
                // the sign is left intact; signPos is reset in every case.
                level.method_8652(pos, class_2246.field_10124.method_9564(), FLAGS);
            }
        }
        plot.setSignPos(null);
    }

    /** Ce bloc est-il le panneau de ce plot ? */
    public static boolean isSign(Plot plot, class_2338 pos) {
        // Returns false when the plot has no recorded sign, whatever pos is.
        return plot.signPos() != null && plot.signPos().equals(pos);
    }
}
