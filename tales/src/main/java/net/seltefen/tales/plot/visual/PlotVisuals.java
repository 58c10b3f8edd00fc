package net.seltefen.tales.plot.visual;

import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.core.util.Worlds;
import net.seltefen.tales.plot.Plot;
import net.seltefen.tales.plot.PlotListener;
import net.seltefen.tales.plot.PlotService;
import net.seltefen.tales.plot.PlotStore;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

/**
 * Équipement visuel d'un plot : la bordure, le panneau de vente et l'hologramme.
 *
 * <p>Ces éléments ne sont que le reflet visuel de l'état du {@link PlotStore} : ils se posent à la
 * mise en vente et se retirent à l'achat ou à la suppression ; les hologrammes sont rafraîchis peu
 * après le démarrage du serveur.
 *
 * <p>Le clic sur le panneau d'un plot en vente déclenche l'achat.
 */
public final class PlotVisuals implements PlotListener {

    /** Phase du {@link UseBlockCallback} pour le panneau, exécutée avant la phase par défaut. */
    public static final class_2960 SIGN_PHASE = SeltefenTales.id("plot_sign");

    /** Délai avant le rafraîchissement des hologrammes au démarrage du serveur (2 s). */
    private static final int STARTUP_DELAY_TICKS = 40;

    private final PlotService service;
    private final PlotStore store;
    private final PlotHologram holograms;

    private PlotVisuals(PlotService service) {
        this.service = service;
        this.store = service.store();
        this.holograms = new PlotHologram(store);
    }

    public static PlotVisuals register(PlotService service) {
        PlotVisuals visuals = new PlotVisuals(service);
        service.addListener(visuals);
        visuals.registerEvents();
        return visuals;
    }

    public PlotHologram holograms() {
        return holograms;
    }

    private void registerEvents() {
        // This ordering runs SIGN_PHASE listeners before default-phase ones, so the non-PASS
        // results returned for sign clicks stop the remaining handlers.
        UseBlockCallback.EVENT.addPhaseOrdering(SIGN_PHASE, Event.DEFAULT_PHASE);
        UseBlockCallback.EVENT.register(SIGN_PHASE, this::onUseBlock);
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
            TickScheduler.runLater(STARTUP_DELAY_TICKS, holograms::refreshAll));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> holograms.clear());
        ServerEntityEvents.ENTITY_LOAD.register(holograms::onEntityLoad);
        ServerChunkEvents.CHUNK_LOAD.register(holograms::onChunkLoad);
    }

    /** Le clic sur le panneau d'un plot en vente déclenche l'achat. */
    private class_1269 onUseBlock(class_1657 player, class_1937 level, class_1268 hand, class_3965 hit) {
        // Client-side calls, non-server levels and non-server players pass, leaving the click to
        // other handlers.
        if (level.field_9236 || !(level instanceof class_3218 serverLevel)
            || !(player instanceof class_3222 buyer)) {
            return class_1269.field_5811;
        }
        class_2338 pos = hit.method_17777();
        // Only the exact recorded sign position counts; clicks anywhere else in the plot fall
        // through.
        Optional<Plot> plot = service.find(serverLevel, pos);
        // Seul le panneau d'un plot est traité ici.
        if (plot.isEmpty() || !PlotSign.isSign(plot.get(), pos)) return class_1269.field_5811;

        // Main secondaire : le clic est consommé sans rien faire.
        if (hand != class_1268.field_5808) return class_1269.field_5812;
        Plot target = plot.get();
        if (target.isOwned() || !target.forSale()) {
            // Plot déjà vendu ou retiré de la vente : on enlève le panneau obsolète.
            PlotSign.remove(serverLevel, target);
            // signPos was just cleared, so the store must be saved to forget the old position.
            store.markDirty();
            ETText.send(buyer, ETText.err("Le plot " + target.id() + " n'est plus à vendre."));
            return class_1269.field_5812;
        }
        // The click is consumed whatever the purchase outcome, and the service message is shown
        // either way.
        PlotService.Result result = service.buy(buyer, target);
        ETText.send(buyer, result.success() ? ETText.ok(result.message()) : ETText.err(result.message()));
        return class_1269.field_5812;
    }

    // --- Réactions au service (PlotListener) -------------------------------------------------

    @Override
    public void onCreated(Plot plot) {
        // Nouveau plot : mise en vente.
        list(plot);
    }

    @Override
    public void onRelisted(Plot plot) {
        // Retour en vente.
        list(plot);
    }

    @Override
    public void onBought(Plot plot, class_3222 buyer) {
        // Plot vendu : retrait du panneau et de la bordure, puis hologramme du propriétaire.
        Optional<class_3218> world = worldOf(plot);
        if (world.isEmpty()) return;
        class_3218 level = world.get();
        // The sign goes immediately; the border callback re-checks that the plot is still owned
        // and still stored before drawing the owner hologram, since state may change before it
        // runs.
        PlotSign.remove(level, plot);
        store.markDirty();
        PlotBorder.remove(level, plot, () -> {
            if (plot.isOwned() && store.get(plot.id()).isPresent()) {
                holograms.refresh(level, plot);
            }
            store.markDirty();
            // The save comes last in the callback so it includes the border removal and the
            // hologram.
            store.saveNow();
        });
    }

    @Override
    public void onDeleted(Plot plot) {
        // Plot supprimé : retrait de tous les visuels.
        Optional<class_3218> world = worldOf(plot);
        if (world.isEmpty()) return;
        class_3218 level = world.get();
        PlotSign.remove(level, plot);
        holograms.remove(level, plot);
        // With no callback, nothing is saved from here.
        PlotBorder.remove(level, plot, null);
    }

    @Override
    public void onInfoChanged(Plot plot) {
        // Infos modifiées : le panneau et l'hologramme reflètent les nouvelles valeurs.
        Optional<class_3218> world = worldOf(plot);
        if (world.isEmpty()) return;
        class_3218 level = world.get();
        // place() removes the old sign first, so new id, size or price values replace the text; an
        // unlisted plot only gets its hologram refreshed.
        if (plot.forSale() && !plot.isOwned()) {
            PlotSign.place(level, plot);
        }
        holograms.refresh(level, plot);
        store.markDirty();
        store.saveNow();
    }

    @Override
    public void onRebuild(Plot plot) {
        // Reconstruction : tout est retiré, puis reposé selon l'état du plot.
        Optional<class_3218> world = worldOf(plot);
        if (world.isEmpty()) return;
        class_3218 level = world.get();
        PlotSign.remove(level, plot);
        holograms.remove(level, plot);
        PlotBorder.remove(level, plot, () -> {
            // Le plot a pu être supprimé entre-temps : on sauvegarde sans rien reposer.
            if (store.get(plot.id()).isEmpty()) {
                store.markDirty();
                store.saveNow();
                return;
            }
            if (plot.forSale() && !plot.isOwned()) {
                // list() saves on its own, which is why this branch does not.
                list(plot);
            } else {
                holograms.refresh(level, plot);
                store.markDirty();
                store.saveNow();
            }
        });
    }

    // --- Mise en vente -----------------------------------------------------------------------

    /**
     * (Re)met un plot en vente : bordure, puis panneau et hologramme si le plot est toujours en vente
     * une fois la bordure posée.
     */
    private void list(Plot plot) {
        Optional<class_3218> world = worldOf(plot);
        if (world.isEmpty()) return;
        class_3218 level = world.get();
        // Evaluated again when the border callback runs, so a plot bought, unlisted or deleted
        // during border placement gets no sign or hologram, but the store is still saved.
        BooleanSupplier active = () -> plot.forSale() && !plot.isOwned()
            && store.get(plot.id()).isPresent();
        PlotBorder.place(level, plot, active, () -> {
            if (active.getAsBoolean()) {
                PlotSign.place(level, plot);
                holograms.refresh(level, plot);
            }
            store.markDirty();
            store.saveNow();
        });
    }

    /** Le monde d'un plot si le serveur tourne et que le monde existe ; avertit sinon. */
    private Optional<class_3218> worldOf(Plot plot) {
        MinecraftServer server = ServerData.server();
        // No running server yields empty without a warning; only a missing world is logged.
        if (server == null) return Optional.empty();
        Optional<class_3218> world = Worlds.byId(server, plot.world());
        if (world.isEmpty()) {
            SeltefenTales.LOGGER.warn("Visuels du plot {} : monde introuvable {}.", plot.id(), plot.world());
        }
        return world;
    }

}
