package net.seltefen.tales.plot.visual;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.plot.Plot;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/**
 * Bordure visible d'un plot : un bloc par colonne du contour calculé par
 * {@link Region2D#edgeBlocks()}, posé à la surface.
 *
 * <p>Le bloc vient de {@link FactionInfo#borderBlock()}, avec repli
 * {@value #FALLBACK_BLOCK}. La pose et le retrait sont étalés par
 * {@link TickScheduler#batch}. Les positions posées sont enregistrées dans
 * {@link Plot#borderBlocks()} pour pouvoir être retirées ensuite.
 */
public final class PlotBorder {

    /** Bloc de bordure de repli (faction sans bloc configuré ou inconnu). */
    public static final String FALLBACK_BLOCK = "minecraft:quartz_slab";
    /**
     * Block update flags 1 | 2: notify neighbours and send the change to clients.
     */
    private static final int FLAGS = 3;

    private PlotBorder() {}

    /** Résout une clé de bloc du registre (« ns:path », espaces tolérés). {@link Optional#empty()}
     *  si vide, malformé, inconnu ou Air. */
    public static Optional<class_2248> blockById(String raw) {
        if (raw == null || raw.isBlank()) return Optional.empty();
        class_2960 id = class_2960.method_12829(raw.trim());
        if (id == null) return Optional.empty();
        Optional<class_2248> block = class_7923.field_41175.method_17966(id);
        // An explicit air id is rejected, so a border is never placed as air.
        if (block.isPresent() && block.get() == class_2246.field_10124) return Optional.empty();
        return block;
    }

    /** Bloc de bordure du plot : celui de sa faction, sinon {@link #FALLBACK_BLOCK}. */
    public static class_2248 borderBlock(Plot plot) {
        String id = null;
        try {
            id = ETServices.factions().faction(plot.factionId())
                    .map(FactionInfo::borderBlock).orElse(null);
        } catch (RuntimeException ignored) {
            // API indisponible : repli comme pour une faction sans bloc configuré
        }
        Optional<class_2248> block = blockById(id);
        // bloc configuré mais inconnu : avertissement puis repli
        if (block.isEmpty() && id != null && !id.isBlank()) {
            SeltefenTales.LOGGER.warn("Bloc de bordure « {} » inconnu pour le plot {} ; repli sur {}.",
                    id, plot.id(), FALLBACK_BLOCK);
        }
        // If FALLBACK_BLOCK itself fails to resolve, a hard-coded block is used, so this never
        // returns empty.
        return block
                .orElseGet(() -> blockById(FALLBACK_BLOCK).orElse(class_2246.field_10340));
    }

    /** Hauteur de surface de la colonne, d'après la heightmap du monde. */
    public static int surfaceY(class_3218 level, int x, int z) {
        return level.method_8624(class_2902.class_2903.field_13203, x, z);
    }

    /** Taille d'un lot de {@link TickScheduler#batch} (au moins 1). */
    static int perTick() {
        return Math.max(1, SeltefenTales.config().plots.blocksPerTick);
    }

    /** Pose la bordure du plot (contour) et enregistre chaque position dans
     *  {@link Plot#borderBlocks()}. L'étalement s'arrête dès que {@code active}
     *  renvoie faux. */
    public static void place(class_3218 level, Plot plot, BooleanSupplier active, Runnable onDone) {
        class_2680 defaultState = borderBlock(plot).method_9564();
        // Blocks that have this boolean property get it set to true. Every other block keeps its
        // default state.
        class_2680 state = defaultState.method_28498(class_2741.field_12514)
                ? defaultState.method_11657(class_2741.field_12514, Boolean.valueOf(true))
                : defaultState;
        // The edges are copied once at the start, so the batch walks a fixed list across ticks.
        List<Region2D.Point> edges = new ArrayList<>(plot.region().edgeBlocks());
        Iterator<Region2D.Point> points = edges.iterator();
        Iterator<Runnable> work = new Iterator<>() {
            @Override
            public boolean hasNext() {
                // Checked before each block. Once active turns false the batch ends, but blocks
                // already placed stay recorded, so remove can still clear them.
                return points.hasNext() && active.getAsBoolean();
            }

            @Override
            public Runnable next() {
                Region2D.Point p = points.next();
                return () -> placeOne(level, plot, state, p.x(), p.z());
            }
        };
        TickScheduler.batch(work, perTick(), () -> {
            SeltefenTales.LOGGER.info("Bordure du plot {} : {} bloc(s) posé(s).", plot.id(), plot.borderBlocks().size());
            if (onDone != null) onDone.run();
        });
    }

    private static void placeOne(class_3218 level, Plot plot, class_2680 state, int x, int z) {
        // The height is read when each block is placed, not when the batch started, so terrain
        // changed in between is followed.
        class_2338 pos = new class_2338(x, surfaceY(level, x, z), z);
        // hors de la hauteur constructible : rien à poser
        if (level.method_31606(pos)) return;
        // Stops the same position from being recorded twice when the border is laid again. The
        // check is a linear scan of the list.
        if (plot.borderBlocks().contains(pos)) return; // déjà tracé
        class_2680 current = level.method_8320(pos);
        // on n'écrase que des blocs remplaçables
        if (!current.method_45474()) return;
        // A position is recorded only when the world accepted the change, so remove only touches
        // positions this class set.
        if (level.method_8652(pos, state, FLAGS)) plot.borderBlocks().add(pos);
    }

    /** Retire la bordure : chaque position enregistrée redevient de l'Air et est
     *  retirée de {@code borderBlocks}. Une position vide ou portant un bloc à
     *  entité est laissée telle quelle. */
    public static void remove(class_3218 level, Plot plot, Runnable onDone) {
        List<class_2338> list = plot.borderBlocks();
        // With nothing recorded, onDone runs at once, without scheduling.
        if (list.isEmpty()) {
            if (onDone != null) onDone.run();
            return;
        }
        class_2680 air = class_2246.field_10124.method_9564();
        Iterator<Runnable> work = new Iterator<>() {
            @Override
            public boolean hasNext() {
                return !list.isEmpty();
            }

            @Override
            public Runnable next() {
                // Taking from the end shrinks the plot's own list as work is produced. A position
                // leaves the list even when its block is kept (air, block entity or outside the
                // build height).
                class_2338 pos = list.remove(list.size() - 1);
                return () -> {
                    if (level.method_31606(pos)) return;
                    class_2680 current = level.method_8320(pos);
                    if (!current.method_26215() && !current.method_31709()) {
                        level.method_8652(pos, air, FLAGS);
                    }
                };
            }
        };
        TickScheduler.batch(work, perTick(), () -> {
            SeltefenTales.LOGGER.info("Bordure du plot {} retirée.", plot.id());
            if (onDone != null) onDone.run();
        });
    }
}
