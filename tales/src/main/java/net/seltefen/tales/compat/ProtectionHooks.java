package net.seltefen.tales.compat;

import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.faction.FactionApi;
import net.seltefen.tales.api.plot.PlotApi;
import net.seltefen.tales.core.command.ETCommands;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Logique de protection des plots et de la capitale, partagée entre les hooks
 * gameplay et le pont d'événements NeoForge ({@link NeoForgeEventBridge}), pour
 * un comportement identique quelle que soit la source de l'action (joueur, mod,
 * mob, explosion…).
 */
public final class ProtectionHooks {

    private ProtectionHooks() {
    }

    /**
     * Autorisation de modifier le bloc en {@code pos} par {@code actor}
     * (joueur, entité, ou {@code null} sans acteur).
     *
     * @return {@code true} si la modification est refusée (à annuler).
     */
    public static boolean denyBlockChange(class_3218 level, class_2338 pos, class_1297 actor) {
        // Only a server player can be authorised. Other entities and a null actor count as no
        // player.
        class_3222 player = actor instanceof class_3222 sp ? sp : null;

        PlotApi plots = plots();
        // Plots are checked first and decide alone. Inside a plot, the capital rules are never
        // consulted.
        if (plots != null && plots.plotAt(level, pos.method_10263(), pos.method_10260()).isPresent()) {
            // Plot protégé : seul un joueur autorisé par le plot peut construire.
            return player == null || !plots.canBuild(player, level, pos);
        }

        // Outside plots, block changes are refused only when capitalNoBuild is on.
        if (!SeltefenTales.config().factions.capitalNoBuild) {
            return false;
        }

        FactionApi factions = factions();
        if (factions != null && !factions.capitalZoneAt(level, pos).isEmpty()) {
            // Zone capitale : seuls les admins peuvent modifier les blocs.
            return player == null || !ETCommands.isAdmin(player);
        }
        return false;
    }

    /**
     * Retire les positions des plots/capitale d'une liste de blocs détruits
     * (explosion). Modifie {@code affected} sur place.
     */
    public static void filterExplosion(class_1937 level, List<class_2338> affected) {
        // Leaves the list untouched for non-server levels and for null or empty lists.
        if (!(level instanceof class_3218 serverLevel) || affected == null || affected.isEmpty()) {
            return;
        }
        boolean plotsProtected = SeltefenTales.config().plots.protectFromExplosions;
        boolean capitalProtected = SeltefenTales.config().factions.capitalNoExplosions;
        if (!plotsProtected && !capitalProtected) {
            return;
        }
        // Services are fetched once here, not once per position.
        PlotApi plots = plotsProtected ? plots() : null;
        FactionApi factions = capitalProtected ? factions() : null;
        if (plots == null && factions == null) {
            return;
        }

        // Removes a position if it lies in any protected plot or capital zone. No player or admin
        // exemption applies to explosions.
        affected.removeIf(pos -> (plots != null
                && plots.plotAt(serverLevel, pos.method_10263(), pos.method_10260()).isPresent())
                || (factions != null && !factions.capitalZoneAt(serverLevel, pos).isEmpty()));
    }

    /**
     * Bloque-t-on le grief d'un mob en {@code pos} ? Vrai sur un plot (si
     * {@code noMobGrief}) ou dans la zone capitale (si
     * {@code capitalNoMobGrief}), peu importe le type de mob.
     */
    public static boolean denyMobGrief(class_3218 level, class_2338 pos) {
        // When noMobGrief is off, plots are skipped entirely and only the capital rule can deny.
        PlotApi plots = SeltefenTales.config().plots.noMobGrief ? plots() : null;
        if (plots != null && plots.plotAt(level, pos.method_10263(), pos.method_10260()).isPresent()) {
            return true;
        }
        FactionApi factions = SeltefenTales.config().factions.capitalNoMobGrief ? factions() : null;
        return factions != null && !factions.capitalZoneAt(level, pos).isEmpty();
    }

    /**
     * A missing or failing lookup becomes null, so protection for that service is skipped instead
     * of throwing inside event handlers.
     */
    private static PlotApi plots() {
        try {
            return ETServices.hasPlots() ? ETServices.plots() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static FactionApi factions() {
        try {
            // An unregistered service throws NullPointerException, which is caught here and turned
            // into null.
            return ETServices.factions();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
