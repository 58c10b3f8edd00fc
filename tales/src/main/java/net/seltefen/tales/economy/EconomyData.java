package net.seltefen.tales.economy;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Racine JSON du module économie. Les comptes sont indexés par <b>UUID</b> et les devises par
 * <b>nom</b>.
 */
public final class EconomyData {

    /** Définition d'une devise : objet + tier. */
    public static final class CurrencyEntry {
        /**
         * Both constructors keep tier at 1 unless it is given, the same minimum the commands
         * enforce. The no-argument constructor lets JSON readers keep that default when tier is
         * absent.
         */
        public String name;
        public JsonElement icon;
        public int tier = EconomyService.MIN_TIER;

        public CurrencyEntry() {
        }

        public CurrencyEntry(String name, JsonElement icon, int tier) {
            this.name = name;
            this.icon = icon;
            this.tier = tier;
        }
    }

    /** Devises définies par l'admin. */
    public List<CurrencyEntry> currencies = new ArrayList<>();
    /** UUID (chaîne) → (nom de devise → montant). Ordre d'insertion préservé. */
    public Map<String, Map<String, Long>> accounts = new LinkedHashMap<>();
    /** UUID (chaîne) → dernier /daily. */
    public Map<String, Long> daily = new LinkedHashMap<>();

    /**
     * A field given as null in the JSON would override the initializers. This puts empty
     * collections back so callers never have to null-check them.
     */
    public void fillDefaults() {
        if (currencies == null) {
            currencies = new ArrayList<>();
        }
        if (accounts == null) {
            accounts = new LinkedHashMap<>();
        }
        if (daily == null) {
            daily = new LinkedHashMap<>();
        }
    }
}
