package net.seltefen.tales.api.selection;

import java.util.List;
import java.util.Optional;

import net.seltefen.tales.core.util.Region2D;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

/**
 * Sélection de zone en cours d'un joueur (baguette). Exposé afin que d'autres
 * fonctionnalités créent des zones rectangulaires (PLOT) ou polygonales (POLY)
 * sans re-saisie.
 */
public interface SelectionApi {

    /** Mode courant. */
    SelectionMode mode(class_3222 player);

    /** Points placés, dans l'ordre. */
    List<class_2338> points(class_3222 player);

    /** Région si la sélection est valide pour son mode courant, sinon vide. */
    Optional<Region2D> validRegion(class_3222 player);

    /** Monde de la sélection. Vide si aucune. */
    Optional<String> world(class_3222 player);

    /**
     * Drops the player's selection. Afterwards world() reports no selection.
     */
    void clear(class_3222 player);
}
