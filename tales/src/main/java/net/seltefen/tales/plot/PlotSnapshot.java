/*
 * Copies the blocks and block entities of a plot's columns into a palette and a flat index array,
 * writes them as one compressed NBT file per plot, and later rebuilds the columns from that file.
 * Capture and restore both turn each region column into a Runnable and pass them to
 * TickScheduler.batch. The batch size comes from perTick, and the closing callback does the final
 * step and then runs onDone. Restore falls back to clearAbove when the file is missing, unreadable
 * or has inconsistent dimensions. All world writes go through setBlock.
 */
package net.seltefen.tales.plot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.core.util.TickScheduler;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2512;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3829;
import net.minecraft.class_7225;
import net.minecraft.class_7871;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Sauvegarde brute de la zone d'un plot (états de blocs + entités de bloc
 * encodées) et restauration. Fichier unique par plot, palette + tableau
 * compact, écrit en NBT compressé (.nbt) de manière asynchrone ; la capture et
 * la restauration sont étalées sur les ticks pour ne pas bloquer le thread
 * serveur.
 */
public final class PlotSnapshot {

    /**
     * Subfolder of ServerData.dataDir that holds one file per plot id.
     */
    public static final String DIR = "plot_snapshots";
    /**
     * Written under the "version" key of every captured file.
     */
    public static final int VERSION = 1;

    /** Garde-fou : au-delà, le snapshot est abandonné (zone anormalement haute). */
    public static final long MAX_BLOCKS = 12_000_000L;

    /** setBlock sans mise à jour des voisins ni drops (restauration). */
    private static final int FLAGS = 2 | 16 | 32;

    /**
     * Only static members, so no instances.
     */
    private PlotSnapshot() {
    }

    public static Path dir(MinecraftServer server) {
        return ServerData.dataDir(server).resolve(DIR);
    }

    /**
     * The plot id is used as-is for the file name, so id "north-3" maps to
     * plot_snapshots/north-3.nbt.
     */
    public static Path file(MinecraftServer server, String id) {
        return dir(server).resolve(id + ".nbt");
    }

    public static boolean exists(MinecraftServer server, String id) {
        return Files.exists(file(server, id));
    }

    /**
     * A missing file is not an error, and an I/O failure is only logged.
     */
    public static void delete(MinecraftServer server, String id) {
        try {
            Files.deleteIfExists(file(server, id));
        } catch (IOException e) {
            SeltefenTales.LOGGER.warn("Suppression du snapshot {} impossible : {}", id, e.toString());
        }
    }

    /**
     * Converts the configured block budget per tick into a number of columns per tick. With
     * blocksPerTick 4096 and height 320 this gives 12 columns. A height above the budget, or a
     * config value below 1, still gives 1 column, so work always progresses.
     */
    private static int perTick(int height) {
        int blocksPerTick = Math.max(1, SeltefenTales.config().plots.blocksPerTick);
        return Math.max(1, blocksPerTick / Math.max(1, height));
    }

    // ---- Capture --------------------------------------------------------------------

    /**
     * Capture l'état de la zone (du bas du monde jusqu'à la surface la plus haute
     * de la zone) puis écrit le fichier en tâche de fond. {@code onDone} est
     * appelé sur le thread serveur une fois la capture terminée, l'écriture du
     * fichier se poursuivant en arrière-plan.
     */
    public static void capture(class_3218 world, Plot plot, Runnable onDone) {
        MinecraftServer server = world.method_8503();
        Region2D region = plot.region();
        int minY = world.method_31607();
        // Exclusive upper world limit; it caps the scanned height below.
        int top = world.method_31600();
        List<Region2D.Point> columns = region.columns();
        // On capture jusqu'à la surface la plus haute de la zone.
        int maxSurface = minY;
        // Takes the largest heightmap value over every column, starting from minY so an empty
        // column list still yields a valid value.
        for (Region2D.Point c : columns) {
            maxSurface = Math.max(maxSurface,
                    world.method_8624(class_2902.class_2903.field_13202, c.x(), c.z()));
        }
        // With minY -64 and a highest surface of 80, height is 144 and rows y=-64..79 are read.
        // The result is never below 1.
        int height = Math.max(1, Math.min(top, maxSurface) - minY);

        int sizeX = region.sizeX();
        int sizeZ = region.sizeZ();
        // Computed as long so the product cannot overflow before the limit check. For example,
        // 200×200×384 = 15,360,000 exceeds MAX_BLOCKS. In that case nothing is written, any
        // earlier file stays in place, and onDone still runs.
        long total = (long) sizeX * sizeZ * height;
        if (total > MAX_BLOCKS) {
            SeltefenTales.LOGGER.warn("Snapshot du plot {} ignoré : {} blocs (max {}).",
                    plot.id(), total, MAX_BLOCKS);
            if (onDone != null) onDone.run();
            return;
        }

        // The cast fits because total is at most MAX_BLOCKS, far below the int range.
        int[] blocks = new int[(int) total];
        List<class_2680> palette = new ArrayList<>();
        Map<class_2680, Integer> paletteIndex = new HashMap<>();
        class_2680 air = class_2246.field_10124.method_9564();
        // Air always gets palette index 0, so unwritten array slots (still 0) read back as air.
        palette.add(air);
        paletteIndex.put(air, 0);
        // Each entry stores absolute x, y, z plus the encoded block entity under "nbt".
        List<class_2487> blockEntities = new ArrayList<>();
        class_7225.class_7874 registries = world.method_30349();
        int minX = region.minX();
        int minZ = region.minZ();

        // One Runnable per column, created lazily. All of them mutate the same plain collections
        // (blocks, palette, paletteIndex, blockEntities), so they must run one after another on a
        // single thread.
        Iterator<Runnable> work = new Iterator<>() {
            final Iterator<Region2D.Point> it = columns.iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Runnable next() {
                Region2D.Point c = it.next();
                return () -> {
                    int xr = c.x() - minX;
                    int zr = c.z() - minZ;
                    for (int y = minY; y < minY + height; y++) {
                        class_2338 pos = new class_2338(c.x(), y, c.z());
                        class_2680 state = world.method_8320(pos);
                        // States already seen reuse their index; a new state is appended and gets
                        // the next index.
                        Integer idx = paletteIndex.get(state);
                        if (idx == null) {
                            idx = palette.size();
                            palette.add(state);
                            paletteIndex.put(state, idx);
                        }
                        // The layout is y-major, then z, then x. With sizeX 10, sizeZ 8, y-minY 2,
                        // zr 3 and xr 4, the slot is (2*8+3)*10+4 = 194. restore reads with the
                        // same formula.
                        blocks[((y - minY) * sizeZ + zr) * sizeX + xr] = idx;
                        // The block entity is looked up only when the state says it has one, and
                        // it is skipped if the world returns none.
                        if (state.method_31709()) {
                            class_2586 be = world.method_8321(pos);
                            if (be != null) {
                                class_2487 entry = new class_2487();
                                entry.method_10569("x", pos.method_10263());
                                entry.method_10569("y", pos.method_10264());
                                entry.method_10569("z", pos.method_10260());
                                entry.method_10566("nbt", be.method_38242(registries));
                                blockEntities.add(entry);
                            }
                        }
                    }
                };
            }
        };

        // Runs once every column is captured. The NBT tree is fully built here on the calling
        // thread, before any file work starts.
        TickScheduler.batch(work, perTick(height), () -> {
            class_2487 nbt = new class_2487();
            nbt.method_10569("version", VERSION);
            nbt.method_10582("id", plot.id());
            nbt.method_10582("world", plot.world());
            nbt.method_10569("minX", minX);
            nbt.method_10569("minZ", minZ);
            nbt.method_10569("sizeX", sizeX);
            nbt.method_10569("sizeZ", sizeZ);
            nbt.method_10569("minY", minY);
            nbt.method_10569("height", height);
            class_2499 paletteList = new class_2499();
            // Each palette state is encoded individually; list position is the index used in
            // blocks.
            for (class_2680 s : palette) paletteList.add(class_2512.method_10686(s));
            nbt.method_10566("palette", paletteList);
            nbt.method_10539("blocks", blocks);
            class_2499 beList = new class_2499();
            for (class_2487 c : blockEntities) beList.add(c);
            nbt.method_10566("blockEntities", beList);

            Path file = file(server, plot.id());
            // The write runs on a virtual thread that only reads the finished tree. onDone runs
            // right after the thread starts, so the file may not exist yet when onDone runs. A
            // write failure is only logged and is not reported to onDone.
            Thread.ofVirtual().name("et-plot-snapshot-" + plot.id()).start(() -> {
                try {
                    Files.createDirectories(file.getParent());
                    class_2507.method_30614(nbt, file);
                    SeltefenTales.LOGGER.info("Snapshot du plot {} écrit ({} états, {} entités de bloc).",
                            plot.id(), palette.size(), blockEntities.size());
                } catch (IOException e) {
                    SeltefenTales.LOGGER.error("Écriture du snapshot {} impossible : {}", plot.id(), e.toString());
                }
            });
            if (onDone != null) onDone.run();
        });
    }

    // ---- Restauration ---------------------------------------------------------------

    /**
     * Restaure la zone depuis son snapshot. Sans snapshot lisible et cohérent, on
     * vide simplement tout ce qui est au-dessus du niveau du sol. {@code onDone}
     * appelé une fois la restauration terminée.
     */
    public static void restore(class_3218 world, Plot plot, Runnable onDone) {
        MinecraftServer server = world.method_8503();
        Path file = file(server, plot.id());
        // Missing file: the plot is cleared instead of restored.
        if (!Files.exists(file)) {
            SeltefenTales.LOGGER.warn("Aucun snapshot pour le plot {} : nettoyage au-dessus du sol.", plot.id());
            clearAbove(world, plot, onDone);
            return;
        }
        class_2487 nbt;
        try {
            nbt = class_2507.method_30613(file, class_2505.method_53898());
        } catch (IOException | RuntimeException e) {
            SeltefenTales.LOGGER.error("Lecture du snapshot {} impossible : {}", plot.id(), e.toString());
            clearAbove(world, plot, onDone);
            return;
        }

        int minX = nbt.method_10550("minX");
        int minZ = nbt.method_10550("minZ");
        int sizeX = nbt.method_10550("sizeX");
        int sizeZ = nbt.method_10550("sizeZ");
        int minY = nbt.method_10550("minY");
        int height = nbt.method_10550("height");
        int[] blocks = nbt.method_10561("blocks");
        // Rejects non-positive sizes and any array whose length differs from the box volume. For
        // example, 10×8×144 requires exactly 11,520 entries. The product is widened to long before
        // comparing.
        if (sizeX <= 0 || sizeZ <= 0 || height <= 0
                || blocks.length != (long) sizeX * sizeZ * height) {
            SeltefenTales.LOGGER.error("Snapshot {} corrompu (dimensions incohérentes).", plot.id());
            clearAbove(world, plot, onDone);
            return;
        }

        class_2499 paletteList = nbt.method_10554("palette", 10);
        class_7871<class_2248> lookup = class_7923.field_41175.method_46771();
        class_2680[] palette = new class_2680[paletteList.size()];
        for (int i = 0; i < palette.length; i++) {
            // States are decoded against the block registry lookup, in file order, so array
            // indexes keep their meaning.
            palette[i] = class_2512.method_10681(lookup, paletteList.method_10602(i));
        }
        class_2499 beList = nbt.method_10554("blockEntities", 10);
        class_7225.class_7874 registries = world.method_30349();
        class_2680 air = class_2246.field_10124.method_9564();
        // Restore covers the full world height, not only the captured height. With a capture from
        // -64 and height 144, every y from 80 up to top becomes air.
        int bottom = world.method_31607();
        int top = world.method_31600();

        Iterator<Runnable> work = new Iterator<>() {
            final Iterator<Region2D.Point> it = plot.region().columns().iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Runnable next() {
                Region2D.Point c = it.next();
                return () -> {
                    int xr = c.x() - minX;
                    int zr = c.z() - minZ;
                    // Columns of the current region that fall outside the saved box (the region
                    // changed since capture) get air at every y.
                    boolean inBox = xr >= 0 && xr < sizeX && zr >= 0 && zr < sizeZ;
                    for (int y = bottom; y < top; y++) {
                        class_2680 target = air;
                        int yr = y - minY;
                        if (inBox && yr >= 0 && yr < height) {
                            int idx = blocks[(yr * sizeZ + zr) * sizeX + xr];
                            // An index outside the palette also yields air instead of failing.
                            if (idx >= 0 && idx < palette.length) target = palette[idx];
                        }
                        setBlock(world, new class_2338(c.x(), y, c.z()), target);
                    }
                };
            }
        };

        // Each column visits every y from bottom to top, so the full world height sizes the batch.
        TickScheduler.batch(work, perTick(top - bottom), () -> {
            // Block entities are applied only after all blocks are set, because each one needs the
            // final state at its position.
            int applied = 0;
            for (int i = 0; i < beList.size(); i++) {
                class_2487 entry = beList.method_10602(i);
                class_2338 pos = new class_2338(entry.method_10550("x"), entry.method_10550("y"),
                        entry.method_10550("z"));
                // Entries outside the current region are skipped, as are positions whose current
                // state has no block entity.
                if (!plot.region().contains(pos.method_10263(), pos.method_10260())) continue;
                class_2487 data = entry.method_10562("nbt");
                class_2680 state = world.method_8320(pos);
                if (!state.method_31709()) continue;
                try {
                    class_2586 be = world.method_8321(pos);
                    // With no existing block entity, one is created from the saved data and added.
                    // Otherwise the data is loaded into the existing one, which is then marked
                    // changed.
                    if (be == null) {
                        be = class_2586.method_11005(pos, state, data, registries);
                        if (be != null) world.method_8438(be);
                    } else {
                        be.method_58690(data, registries);
                        be.method_5431();
                    }
                    applied++;
                } catch (RuntimeException e) {
                    SeltefenTales.LOGGER.warn("Entité de bloc non restaurée en {} : {}", pos, e.toString());
                }
            }
            // applied counts entries that ran without an exception.
            SeltefenTales.LOGGER.info("Plot {} restauré ({} entités de bloc).", plot.id(), applied);
            if (onDone != null) onDone.run();
        });
    }

    /**
     * Vide la zone depuis le niveau du sol jusqu'en haut du monde, sans toucher
     * au dessous. Si le niveau du sol est inconnu, rien n'est modifié.
     * {@code onDone} est appelé une fois le vidage terminé.
     */
    private static void clearAbove(class_3218 world, Plot plot, Runnable onDone) {
        int groundY = plot.groundY();
        // Plot.UNKNOWN_Y means the ground level is unknown. In that case the zone is left as is
        // and onDone still runs.
        if (groundY == Plot.UNKNOWN_Y) {
            SeltefenTales.LOGGER.warn("Niveau du sol inconnu pour le plot {} : contenu conservé.", plot.id());
            if (onDone != null) onDone.run();
            return;
        }
        int top = world.method_31600();
        // The clear starts at groundY itself. With ground 64, rows y=64..top-1 become air and the
        // rows below stay untouched. The start is never below the world's bottom.
        int from = Math.max(world.method_31607(), groundY);
        class_2680 air = class_2246.field_10124.method_9564();
        Iterator<Runnable> work = new Iterator<>() {
            final Iterator<Region2D.Point> it = plot.region().columns().iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Runnable next() {
                Region2D.Point c = it.next();
                return () -> {
                    for (int y = from; y < top; y++) {
                        setBlock(world, new class_2338(c.x(), y, c.z()), air);
                    }
                };
            }
        };
        // Never sized with a zero or negative height.
        TickScheduler.batch(work, perTick(Math.max(1, top - from)), () -> {
            SeltefenTales.LOGGER.info("Plot {} vidé au-dessus de y={}.", plot.id(), groundY);
            if (onDone != null) onDone.run();
        });
    }

    /** setBlock en silence, en vidant le contenu de l'entité de bloc existante si besoin. */
    private static void setBlock(class_3218 world, class_2338 pos, class_2680 target) {
        class_2680 current = world.method_8320(pos);
        // Skips the write when the current state is the very same instance as the target.
        if (current == target) return;
        if (current.method_31709()) {
            class_2586 be = world.method_8321(pos);
            // Only when the current state has a block entity and the world actually returns one.
            if (be != null) class_3829.method_16825(be);
        }
        world.method_8652(pos, target, FLAGS);
    }
}
