/*
 * Builds the plots module: one PlotStore, one PlotService wrapping it, the service published
 * through ETServices and the store through ServerData. The same service instance is then handed to
 * visuals, protection, commands and screens, so all of them share one store. The static getters
 * return these instances, which stay null until init has run.
 */
package net.seltefen.tales.plot;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.config.ETConfig;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.plot.visual.PlotVisuals;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

/**
 * Point d'entrée du module plots. {@link #init()} construit le magasin et le service,
 * les enregistre, branche les volets visuel et protecteur, puis enregistre les commandes
 * et les écrans.
 */
public final class PlotModule {

    private static PlotStore store;
    private static PlotService service;
    private static PlotVisuals visuals;
    private static PlotProtection protection;

    private PlotModule() {}

    /**
     * The store must exist before the service that wraps it; PlotVisuals.register and
     * PlotProtection.register return their instances, kept in fields for the getters.
     * clearTransient runs on every server stop.
     */
    public static void init() {
        store = new PlotStore();
        service = new PlotService(store);
        ETServices.registerPlots(service);
        ServerData.register(store);
        visuals = PlotVisuals.register(service);
        protection = PlotProtection.register(service);
        PlotCommands.register(service);
        PlotScreens.register(service);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> service.clearTransient());

        // The configuration is read only for the startup log line, after everything is registered.
        ETConfig.Plots cfg = SeltefenTales.config().plots;
        SeltefenTales.LOGGER.info("Module plots initialisé (prix par défaut {}, snapshot à la création : {}, vérification « enter » : {} ticks).",
                cfg.defaultPrice, cfg.snapshotOnCreate, cfg.protectionCheckIntervalTicks);
    }

    public static PlotService service() {
        return service;
    }

    public static PlotStore store() {
        return store;
    }

    public static PlotVisuals visuals() {
        return visuals;
    }

    public static PlotProtection protection() {
        return protection;
    }
}
