package net.seltefen.tales.api.economy;

import net.minecraft.class_1799;

/** Une monnaie du serveur. Plusieurs peuvent coexister. */
public record Currency(String name, class_1799 icon, int tier) {

    /** Nom d'affichage capitalisé ("coins" -> "Coins"). */
    public String displayName() {
        // The name needs at least one character, or substring throws. Only the first letter
        // changes, e.g. "gold" -> "Gold".
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
}
