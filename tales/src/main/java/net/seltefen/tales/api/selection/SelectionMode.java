package net.seltefen.tales.api.selection;

/** Forme de zone produite par la sélection. */
public enum SelectionMode {
    /** Rectangle défini par deux coins opposés. */
    PLOT,
    /** Polygone défini par ses sommets. */
    POLY;

    /** Bascule vers l'autre mode. */
    public SelectionMode next() {
        // There are only two modes, so this toggles: PLOT.next().next() is PLOT again.
        return this == PLOT ? POLY : PLOT;
    }

    public String label() {
        // Labels match the constant names exactly.
        return this == PLOT ? "PLOT" : "POLY";
    }
}
