package net.seltefen.tales.plot;

import net.minecraft.class_3222;

/**
 * Abonnement aux changements d'un plot.
 */
public interface PlotListener {

    /** Un plot vient d'être créé. */
    void onCreated(Plot plot);

    /** Un plot vient d'être acheté. */
    void onBought(Plot plot, class_3222 buyer);

    /** Le plot a été remis en vente. */
    void onRelisted(Plot plot);

    /** Un plot vient d'être supprimé. */
    void onDeleted(Plot plot);

    /** Les informations d'un plot ont changé. */
    default void onInfoChanged(Plot plot) {}

    /** Demande de reconstruction des visuels d'un plot (bordure, panneau, hologramme). */
    default void onRebuild(Plot plot) {}
}
