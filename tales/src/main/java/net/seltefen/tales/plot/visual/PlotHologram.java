package net.seltefen.tales.plot.visual;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.hologram.HologramService;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.core.util.Region2D;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.core.util.Worlds;
import net.seltefen.tales.plot.Plot;
import net.seltefen.tales.plot.PlotStore;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Hologramme d'un plot, posé via {@link HologramService} d'après
 * {@link ETConfig.Plots} ({@code holograms} / {@code hologramHeight}) : pseudo du
 * propriétaire en couleur de la faction et identifiant du plot quand il est
 * réclamé ; identifiant, taille et prix quand il est libre.
 *
 * <p>État interne : l'UUID du display connu par clé ({@link #key}). Les displays
 * portant le tag {@link #TAG_PREFIX} sont reconnus comme hologrammes de plot :
 * {@link #onEntityLoad} supprime les doublons et ceux d'un plot introuvable ;
 * {@link #cleanupOrphans} supprime au démarrage ceux d'un plot introuvable ou d'un autre monde.</p>
 */
public final class PlotHologram {

    /** Préfixe de la clé de hologramme d'un plot, dans le registre {@link HologramService}. */
    public static final String KEY_PREFIX = "plot:";
    /** Préfixe du tag portant l'identifiant du plot sur le display. */
    private static final String TAG_PREFIX = "et_holo:plot:";

    private final PlotStore store;
    /** Clé {@link #key} ⇒ UUID du display connu. */
    private final Map<String, UUID> current = new HashMap<>();

    public PlotHologram(PlotStore store) {
        this.store = store;
    }

    public static String key(Plot plot) {
        return KEY_PREFIX + plot.id();
    }

    /** Identifiant du plot d'une entité porteuse du tag, sinon {@code null}. */
    static String plotIdOf(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            if (tag.startsWith(TAG_PREFIX)) {
                // The first matching tag wins, and the id is whatever follows the prefix.
                return tag.substring(TAG_PREFIX.length());
            }
        }
        return null;
    }

    /** Vrai pour une entité portant le tag d'un plot (même orphelin). */
    static boolean isPlotHologram(class_1297 entity) {
        return plotIdOf(entity) != null;
    }

    /** Ancre d'un plot réclamé : son entrée, sinon le premier point de sa région.
     *  Plot libre : centre de la région. */
    static class_2338 anchorOf(Plot plot) {
        // Y is always 0 and callers replace it with the column's surface height. A claimed plot
        // with no entrance needs a region with at least one point.
        if (plot.isOwned()) {
            class_2338 entrance = plot.entrance();
            if (entrance != null) return entrance;
            // pas encore d'entrée : premier point du contour
            Region2D.Point first = plot.region().points().get(0);
            return new class_2338(first.x(), 0, first.z());
        }
        Region2D.Point center = plot.region().center();
        return new class_2338(center.x(), 0, center.z());
    }

    // --------------------------------------------------------------------- //
    //  Pose / refresh / dépose
    // --------------------------------------------------------------------- //

    /** Pose ou met à jour l'hologramme du plot ; le retire si les hologrammes
     *  sont désactivés. */
    public void refresh(class_3218 level, Plot plot) {
        String key = key(plot);
        ETConfig.Plots cfg = SeltefenTales.config().plots;
        if (!cfg.holograms) {
            remove(level, plot);
            return;
        }
        class_2338 anchor = anchorOf(plot);
        // For a free plot this may still be raised to groundY below.
        int surface = PlotBorder.surfaceY(level, anchor.method_10263(), anchor.method_10260());
        List<class_2561> lines = new ArrayList<>();
        class_243 pos;
        if (plot.isOwned()) {
            // réclamé : 2 blocs au-dessus de la surface de l'ancre
            MinecraftServer server = ServerData.server();
            String owner = server == null ? "?" : Players.nameOf(server, plot.owner());
            // Claimed plots always float 2 blocks above the surface. hologramHeight applies only
            // to free plots.
            pos = new class_243(anchor.method_10263() + 0.5, surface + 2, anchor.method_10260() + 0.5);
            lines.add(class_2561.method_43470(owner).method_27692(factionColor(plot)));
            lines.add(class_2561.method_43470("Plot " + plot.id()).method_27692(class_124.field_1080));
        } else {
            // libre : jamais sous le sol enregistré du plot
            if (plot.groundY() != Plot.UNKNOWN_Y) surface = Math.max(surface, plot.groundY());
            // Plot.UNKNOWN_Y marks an unset ground height, and the offset is at least 1.
            // Example: surface 60, groundY 64 and hologramHeight 3 give y 67; hologramHeight 0
            // gives 65.
            pos = new class_243(anchor.method_10263() + 0.5, surface + Math.max(1, cfg.hologramHeight), anchor.method_10260() + 0.5);
            lines.add(class_2561.method_43470("Plot " + plot.id()).method_27692(class_124.field_1065));
            lines.add(class_2561.method_43470(plot.sizeLabel()).method_27692(class_124.field_1080));
            lines.add(class_2561.method_43470("Prix : " + ETText.money(plot.price(), plot.currency()))
                    .method_27692(class_124.field_1060));
        }
        HologramService.set(level, key, pos, lines);

        // mémorise l'UUID du display effectivement présent, sinon oublie la clé
        List<class_8113.class_8123> spawned =
                HologramService.findNear(level, key, class_238.method_30048(pos, 1.0, 1.0, 1.0));
        // The search box is one block wide and centred on pos, so a display more than half a block
        // away is not found. When several match, the first one is kept.
        if (spawned.isEmpty()) current.remove(key);
        else current.put(key, spawned.get(0).method_5667());
    }

    /** Retire l'hologramme du plot. */
    public void remove(class_3218 level, Plot plot) {
        String key = key(plot);
        HologramService.remove(level, key);
        current.remove(key);
    }

    // --------------------------------------------------------------------- //
    //  Initialisation / événements
    // --------------------------------------------------------------------- //

    /** Purge les orphelins de chaque monde, puis rafraîchit les hologrammes dont
     *  l'ancre est chargée (les autres sont posés par {@link #onChunkLoad}). */
    public void refreshAll(MinecraftServer server) {
        int refreshed = 0;
        int removed = 0;
        // Each world is purged before its plots are refreshed.
        for (class_3218 level : server.method_3738()) {
            String worldId = Worlds.idOf(level);
            removed += cleanupOrphans(level, worldId);
            for (Plot plot : store.inWorld(worldId)) {
                // Only anchors in loaded chunks are refreshed here, and the logged count includes
                // only those.
                if (level.method_22340(anchorOf(plot))) {
                    refresh(level, plot);
                    refreshed++;
                }
            }
        }
        SeltefenTales.LOGGER.info("Hologrammes de plots : {} rafraîchi(s), {} orphelin(s) supprimé(s).",
                refreshed, removed);
    }

    /** Supprime les displays de plot orphelins parmi les entités chargées d'un monde. */
    private int cleanupOrphans(class_3218 level, String worldId) {
        int removed = 0;
        for (class_8113.class_8123 entity : level.method_18198(class_1299.field_42457, PlotHologram::isPlotHologram)) {
            // Only displays of missing plots or plots in another world are removed here. Duplicate
            // displays of an existing plot are left to onEntityLoad.
            if (!belongsHere(plotIdOf(entity), worldId)) {
                entity.method_31472();
                removed++;
            }
        }
        return removed;
    }

    private boolean belongsHere(String plotId, String worldId) {
        Optional<Plot> plot = store.get(plotId);
        return plot.isPresent() && plot.get().world().equals(worldId);
    }

    /** Un tick après le chargement d'un display de plot : le supprime si le plot est
     *  introuvable, dans un autre monde, si les hologrammes sont désactivés ou si un
     *  autre display est déjà connu ; rafraîchit le plot si aucun ne l'est. */
    public void onEntityLoad(class_1297 entity, class_3218 level) {
        if (!(entity instanceof class_8113.class_8123)) return;
        String id = plotIdOf(entity);
        if (id == null) return;
        // The check runs one tick later, so the entity may have been removed in the meantime; that
        // is tested first.
        TickScheduler.runLater(1, server -> {
            if (entity.method_31481()) return;
            Optional<Plot> plot = store.get(id);
            if (plot.isEmpty() || !plot.get().world().equals(Worlds.idOf(level)) || ! SeltefenTales.config().plots.holograms) {
                entity.method_31472(); // plot disparu ou déplacé
                return;
            }
            // Built the same way as key(plot), so the two must stay in step. With no known
            // display, refresh sets one. A display other than the known one is discarded and the
            // known one is kept.
            UUID known = current.get(KEY_PREFIX + id);
            if (known == null) {
                // aucun display connu pour ce plot : on le repose
                refresh(level, plot.get());
            } else if (!known.equals(entity.method_5667())) entity.method_31472();
        });
    }

    /** Chunk chargée : pose, 20 ticks plus tard, l'hologramme des plots dont l'ancre
     *  y tombe et qui n'en ont pas encore. */
    public void onChunkLoad(class_3218 level, class_2818 chunk) {
        List<Plot> plots = store.inWorld(Worlds.idOf(level));
        if (plots.isEmpty()) return;
        class_1923 pos = chunk.method_12004();
        List<String> pending = new ArrayList<>();
        for (Plot plot : plots) {
            class_2338 anchor = anchorOf(plot);
            // >> 4 rounds down, so negative coordinates map correctly: x = -1 is in chunk -1 and x
            // = 17 is in chunk 1.
            if ((anchor.method_10263() >> 4) == pos.field_9181 && (anchor.method_10260() >> 4) == pos.field_9180 && !current.containsKey(key(plot))) {
                pending.add(plot.id());
            }
        }
        if (pending.isEmpty()) return;
        // Ids are kept rather than Plot objects, so each plot is looked up again after the delay.
        // It is skipped if it vanished, got a display in the meantime, or its anchor chunk is no
        // longer loaded.
        TickScheduler.runLater(20, server -> {
            for (String id : pending) {
                Optional<Plot> stored = store.get(id);
                if (stored.isEmpty() || current.containsKey(key(stored.get())) || !level.method_22340(anchorOf(stored.get()))) {
                    continue;
                }
                refresh(level, stored.get());
            }
        });
    }

    public void clear() {
        // Forgets the known UUIDs only. Displays already in the world stay.
        current.clear();
    }

    /** Couleur de la faction du plot, blanc si elle est introuvable ou en cas d'erreur. */
    static class_124 factionColor(Plot plot) {
        try {
            return ETServices.factions().faction(plot.factionId())
                    .map(FactionInfo::color).orElse(class_124.field_1068);
        } catch (RuntimeException ignored) {
            return class_124.field_1068;
        }
    }
}
