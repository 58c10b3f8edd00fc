package net.seltefen.tales.economy;

import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.faction.MayorService;
import net.minecraft.class_124;

/**
 * Mise en forme des montants, noms de devise, couleurs de tier et durées, partagée par le serveur
 * et le client.
 */
public final class EconomyFormat {

    /**
     * Couleur par tier, du plus basique au plus précieux ; au-delà de la palette, la dernière
     * couleur est gardée.
     */
    private static final class_124[] TIER_COLORS = {
        class_124.field_1065, // or
        class_124.field_1068, // blanc
        class_124.field_1075, // aqua
        class_124.field_1060, // vert
        class_124.field_1064, // violet
    };

    private EconomyFormat() {
    }

    /** Montant seul, avec séparateurs de milliers à la française ("1 234 567"). */
    public static String amount(long amount) {
        return ETText.number(amount);
    }

    /** Montant suivi du nom d'affichage de la devise ("1 500 Or"). */
    public static String money(long amount, Currency currency) {
        return ETText.money(amount, currency.displayName());
    }

    /** Nom d'affichage d'une devise à partir de son nom ("or" -> "Or"). Un nom vide reste vide. */
    public static String displayName(String name) {
        // Currency.displayName needs at least one character.
        if (name == null || name.isEmpty()) return "";
        return new Currency(name, null, EconomyService.MIN_TIER).displayName();
    }

    /** Couleur d'affichage d'un tier ; un tier inférieur à 1 prend la couleur du tier 1. */
    public static class_124 tierColor(int tier) {
        int i = Math.max(EconomyService.MIN_TIER, tier) - EconomyService.MIN_TIER;
        return TIER_COLORS[Math.min(i, TIER_COLORS.length - 1)];
    }

    /** Durée restante lisible, comme l'affichent les élections ("45 min", "23 h", "3 j"). */
    public static String duration(long millis) {
        return MayorService.duration(millis);
    }
}
