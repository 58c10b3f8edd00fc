package net.seltefen.tales.api.plot;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * API partagée des plots, consommée par d'autres fonctionnalités et
 * enregistrée via
 * {@link net.seltefen.tales.api.ETServices#registerPlots}.
 */
public interface PlotApi {

    /** Plot englobant la position. */
    Optional<PlotInfo> plotAt(class_3218 level, int x, int z);

    /**
     * Only X and Z are used, so every Y in the same column maps to the same plot.
     */
    default Optional<PlotInfo> plotAt(class_3218 level, class_2338 pos) {
        return plotAt(level, pos.method_10263(), pos.method_10260());
    }

    /**
     * Looks a plot up by its id, unlike plotAt, which goes by position.
     */
    Optional<PlotInfo> plot(String id);

    List<PlotInfo> plots();

    /** Plots dont le joueur est propriétaire ou membre. */
    List<PlotInfo> plotsOf(UUID player);

    /** Autorisation de construire pour ce joueur en ce point. */
    boolean canBuild(class_3222 player, class_3218 level, class_2338 pos);

    /** Vrai si le joueur est propriétaire ou membre du plot en ce point. */
    boolean isInOwnPlot(class_3222 player, class_3218 level, class_2338 pos);
}
