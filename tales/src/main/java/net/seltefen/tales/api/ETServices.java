/*
 * Static registry for the four shared service interfaces. Modules call a register method at
 * startup, and consumers fetch a service through its accessor. An accessor throws if that service
 * was never registered. Registering again silently replaces the previous instance.
 */
package net.seltefen.tales.api;

import java.util.Objects;

import net.seltefen.tales.api.economy.EconomyApi;
import net.seltefen.tales.api.faction.FactionApi;
import net.seltefen.tales.api.plot.PlotApi;
import net.seltefen.tales.api.selection.SelectionApi;

/**
 * Point d'accès global aux services du mod. Les modules s'enregistrent au
 * démarrage ; les autres fonctionnalités consomment ces services.
 */
public final class ETServices {

    private static EconomyApi economy;
    private static FactionApi factions;
    private static PlotApi plots;
    private static SelectionApi selection;

    private ETServices() {
    }

    public static EconomyApi economy() {
        // Objects.requireNonNull throws NullPointerException with this message when no economy has
        // been registered yet.
        return Objects.requireNonNull(economy, "EconomyApi non enregistré");
    }

    public static FactionApi factions() {
        return Objects.requireNonNull(factions, "FactionApi non enregistré");
    }

    public static PlotApi plots() {
        return Objects.requireNonNull(plots, "PlotApi non enregistré");
    }

    public static SelectionApi selection() {
        return Objects.requireNonNull(selection, "SelectionApi non enregistré");
    }

    /**
     * Only plots has a presence test, letting callers such as ProtectionHooks skip plot checks
     * without catching an exception.
     */
    public static boolean hasPlots() {
        return plots != null;
    }

    public static void registerEconomy(EconomyApi api) {
        economy = api;
    }

    public static void registerFactions(FactionApi api) {
        factions = api;
    }

    public static void registerPlots(PlotApi api) {
        plots = api;
    }

    public static void registerSelection(SelectionApi api) {
        selection = api;
    }
}
