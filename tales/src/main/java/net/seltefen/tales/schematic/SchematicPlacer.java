package net.seltefen.tales.schematic;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.plot.PlotApi;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.seltefen.tales.core.util.TickScheduler;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Exécute le placement d'une schématique : contrôle du plot et des blocs possédés, consommation
 * optionnelle des blocs, pose échelonnée via le {@link TickScheduler} et copie optionnelle des
 * données NBT des blocs-entités (sans leur contenu).
 */
public final class SchematicPlacer {

    private SchematicPlacer() {}

    /** Résultat d'une demande de placement (succès = placement planifié). */
    public record Result(boolean success, String message) {
        public static Result fail(String message) {
            return new Result(false, message);
        }
    }

    /** Placements en cours : un seul à la fois par joueur. */
    private static final Set<UUID> ACTIVE = new HashSet<>();

    /** Appelé à l'arrêt du serveur. */
    static void clearAll() {
        // ACTIVE is only emptied here and by the completion callback in place.
        ACTIVE.clear();
    }

    public static boolean isPlacing(UUID player) {
        return ACTIVE.contains(player);
    }

    /** Admin + {@code schematics.adminsBypassPlot} : placement libre, sans vérification de plot. */
    public static boolean bypassesPlot(class_3222 player) {
        // Both conditions are required. An admin without the config flag still goes through plot
        // checks.
        return ETCommands.isAdmin(player) && SeltefenTales.config().schematics.adminsBypassPlot;
    }

    /** Mode créatif ou {@code requireInventoryBlocks=false} : pas besoin de posséder les blocs. */
    public static boolean bypassesInventory(class_3222 player) {
        // Either condition alone is enough to skip the inventory check.
        return !SeltefenTales.config().schematics.requireInventoryBlocks || player.method_7337();
    }

    /** Quantité d'un bloc possédée dans l'inventaire du joueur (main secondaire comprise). */
    public static int owned(class_1661 inv, class_1792 item) {
        // field_7544 is counted on top of ItemStacks.count. removeOwned draws from the same two
        // sources in the same order.
        int total = ItemStacks.count(inv, stack -> stack.method_31574(item));
        for (int i = 0; i < inv.field_7544.size(); i++) {
            class_1799 s = inv.field_7544.get(i);
            if (!s.method_7960() && s.method_31574(item)) total += s.method_7947();
        }
        return total;
    }

    /** Retire {@code amount} exemplaires de l'item dans l'inventaire (main secondaire comprise). */
    private static void removeOwned(class_1661 inv, class_1792 item, int amount) {
        // remaining is what ItemStacks.remove did not take. For example, asking for 40 when it
        // removes 32 leaves 8 to take from field_7544.
        int remaining = amount - ItemStacks.remove(inv, stack -> stack.method_31574(item), amount);
        for (int i = 0; i < inv.field_7544.size() && remaining > 0; i++) {
            class_1799 s = inv.field_7544.get(i);
            if (s.method_7960() || !s.method_31574(item)) continue;
            int take = Math.min(remaining, s.method_7947());
            s.method_7934(take);
            remaining -= take;
        }
        inv.method_5431();
    }

    /** Blocs (et combien) manquants dans l'inventaire pour placer la schématique. */
    public static Map<class_1792, Integer> missing(class_3222 player, Schematic schematic) {
        Map<class_1792, Integer> missing = new LinkedHashMap<>();
        class_1661 inv = player.method_31548();
        for (var e : schematic.requirements().entrySet()) {
            class_1792 item = e.getKey();
            int have = owned(inv, item);
            // Only shortfalls are recorded: 34 required and 10 owned gives 24. LinkedHashMap keeps
            // the requirements' order for the message.
            if (have < e.getValue()) missing.put(item, e.getValue() - have);
        }
        return missing;
    }

    /** Nombre maximal d'entrées détaillées dans le message d'erreur des blocs manquants. */
    public static final int MAX_LISTED_MISSING = 8;

    /** Nombre total de blocs manquants (somme des écarts par espèce). */
    public static long missingTotal(Map<class_1792, Integer> missing) {
        // The sum is kept as a long so that many large shortfalls cannot overflow an int.
        long total = 0;
        for (int n : missing.values()) total += n;
        return total;
    }

    /** Énumération tronquée ("34 x terre, 12 x pavé […] … (+3 autres)"). */
    public static String describeMissing(Map<class_1792, Integer> missing) {
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (var e : missing.entrySet()) {
            // The suffix is only written when a ninth entry exists. With 11 entries, 8 are shown
            // followed by "(+3 autres)"; with exactly 8, all are shown and no suffix is added.
            if (shown == MAX_LISTED_MISSING) {
                sb.append(" … (+").append(missing.size() - shown).append(" autres)");
                break;
            }
            if (shown > 0) sb.append(", ");
            sb.append(ETText.number(e.getValue())).append(" x ").append(e.getKey().method_7848().getString());
            shown++;
        }
        return sb.toString();
    }

    /**
     * Contrôle puis planifie le placement. Le placement lui-même étale les poses sur plusieurs
     * ticks ; le message de succès est envoyé quand l'intégralité a été posée.
     */
    public static Result place(class_3222 player, Schematic schematic, class_2338 origin) {
        ETConfig.Schematics cfg = SeltefenTales.config().schematics;
        UUID uuid = player.method_5667();
        // The check is repeated here so the one-placement-per-player rule holds whatever the
        // caller checked.
        if (ACTIVE.contains(uuid)) {
            return Result.fail("Un placement est déjà en cours, patientez.");
        }
        // The limit applies to the full volume, air included. A maxBlocks of zero or less is
        // treated as 1.
        if (schematic.volume() > Math.max(1, cfg.maxBlocks)) {
            return Result.fail("Schématique trop grande (" + ETText.number(schematic.volume())
                    + " blocs, maximum " + ETText.number(cfg.maxBlocks) + ").");
        }
        class_3218 world = player.method_51469();
        boolean bypassPlot = bypassesPlot(player);
        // Without the plot service, only players who bypass plots can place.
        if (!bypassPlot && !ETServices.hasPlots()) {
            return Result.fail("Le système de plots est indisponible : placement réservé aux administrateurs.");
        }
        PlotApi plots = bypassPlot ? null : ETServices.plots();

        // Vérification complète des positions avant la moindre modification. Les résultats de
        // plot sont mémorisés par colonne (x, z).
        int sizeX = schematic.sizeX();
        int sizeZ = schematic.sizeZ();
        BitSet columnChecked = new BitSet(sizeX * sizeZ);
        BitSet columnOk = new BitSet(sizeX * sizeZ);
        int volume = schematic.volume();
        // Every non-air target is checked before anything is removed or placed, so a failing check
        // leaves the world and inventory untouched.
        for (int i = 0; i < volume; i++) {
            if (schematic.stateAtIndex(i).method_26215()) continue;
            class_2338 rel = schematic.posOf(i);
            class_2338 target = origin.method_10069(rel.method_10263(), rel.method_10264(), rel.method_10260());
            // The height check runs for every non-air block, even when plots are bypassed.
            if (world.method_31606(target)) {
                return Result.fail("La schématique dépasse les limites de hauteur du monde.");
            }
            if (plots == null) continue;
            // The column index is z * sizeX + x: with sizeX 5, rel (2, y, 3) gives 17. Ownership
            // is looked up once per column, at its first non-air block, and reused for every
            // height in that column.
            int column = rel.method_10260() * sizeX + rel.method_10263();
            if (!columnChecked.get(column)) {
                columnChecked.set(column);
                columnOk.set(column, plots.isInOwnPlot(player, world, target));
            }
            if (!columnOk.get(column)) {
                return Result.fail("Toute la schématique doit se trouver dans un plot qui vous appartient.");
            }
        }

        if (!bypassesInventory(player)) {
            Map<class_1792, Integer> missing = missing(player, schematic);
            if (!missing.isEmpty()) {
                return Result.fail("Blocs manquants : " + describeMissing(missing) + ".");
            }
            // Blocks are taken before the first placement is scheduled.
            if (cfg.consumeBlocks) {
                class_1661 inv = player.method_31548();
                for (var e : schematic.requirements().entrySet()) {
                    removeOwned(inv, e.getKey(), e.getValue());
                }
            }
        }

        // The player is marked active only after every check passes, so a refused request never
        // blocks them.
        ACTIVE.add(uuid);
        MinecraftServer server = player.method_5682();
        String name = schematic.name();
        int total = schematic.blockCount();
        Iterator<Runnable> work = new PlacementIterator(world, schematic, origin, cfg.copyBlockEntities);
        // At least one block is placed per tick, so the batch always progresses.
        TickScheduler.batch(work, Math.max(1, cfg.blocksPerTick), () -> {
            ACTIVE.remove(uuid);
            // The player is looked up again by UUID because the one who asked may have left; if
            // they are absent, the message is skipped.
            class_3222 p = server == null ? null : server.method_3760().method_14602(uuid);
            if (p != null) {
                ETText.send(p, ETText.ok("Schématique « " + name + " » placée ("
                        + ETText.number(total) + " blocs)."));
            }
        });
        return new Result(true, "Placement de « " + name + " » en cours ("
                + ETText.number(total) + " blocs).");
    }

    /** Parcourt les blocs non-vides de la schématique et fournit une tâche de pose par bloc. */
    private static final class PlacementIterator implements Iterator<Runnable> {
        private final class_3218 world;
        private final Schematic schematic;
        private final class_2338 origin;
        private final boolean copyBlockEntities;
        private final int volume;
        /**
         * The cursor starts at -1 so the constructor's advance lands on the first non-air index.
         * An all-air schematic yields no task.
         */
        private int cursor = -1;

        PlacementIterator(class_3218 world, Schematic schematic, class_2338 origin, boolean copyBlockEntities) {
            this.world = world;
            this.schematic = schematic;
            this.origin = origin;
            this.copyBlockEntities = copyBlockEntities;
            this.volume = schematic.volume();
            advance();
        }

        private void advance() {
            do {
                cursor++;
            } while (cursor < volume && schematic.stateAtIndex(cursor).method_26215());
        }

        @Override
        public boolean hasNext() {
            return cursor < volume;
        }

        @Override
        public Runnable next() {
            if (!hasNext()) throw new NoSuchElementException();
            // The index is captured before advancing, so each task places its own block even
            // though the cursor has moved on.
            int index = cursor;
            advance();
            return () -> placeOne(index);
        }

        private void placeOne(int index) {
            class_2680 state = schematic.stateAtIndex(index);
            class_2338 rel = schematic.posOf(index);
            class_2338 pos = origin.method_10069(rel.method_10263(), rel.method_10264(), rel.method_10260());
            // Flags 3 : mise à jour des voisins et notification des clients.
            world.method_8652(pos, state, 3);
            // The block state is set even when block-entity copying is off or fails.
            if (!copyBlockEntities) return;
            // Block-entity data is looked up by relative position, not by target position.
            class_2487 nbt = schematic.blockEntities().get(rel);
            if (nbt == null) return;
            class_2586 be = world.method_8321(pos);
            if (be == null) return;
            class_2487 copy = nbt.method_10553();
            copy.method_10551("Items");
            // The x, y and z entries get the target coordinates: origin (100, 64, 200) with rel
            // (2, 0, 3) gives 102, 64, 203.
            copy.method_10569("x", pos.method_10263());
            copy.method_10569("y", pos.method_10264());
            copy.method_10569("z", pos.method_10260());
            try {
                be.method_58690(copy, world.method_30349());
            } catch (RuntimeException e) {
                // NBT illisible : on journalise et on passe au bloc suivant.
                SeltefenTales.LOGGER.warn("Entité de bloc illisible en {} {} {} ({}) : {}",
                        pos.method_10263(), pos.method_10264(), pos.method_10260(), schematic.name(), e.toString());
                // On failure, method_5431 and method_8413 are skipped for this block, and the
                // state set above stays in place.
                return;
            }
            be.method_5431();
            world.method_8413(pos, state, state, 3);
        }
    }
}
