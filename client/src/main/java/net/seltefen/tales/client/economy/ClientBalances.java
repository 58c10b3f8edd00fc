package net.seltefen.tales.client.economy;

import java.util.List;

import net.seltefen.tales.economy.net.BalanceSyncPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Cache client des soldes du joueur local. Alimenté par {@code BalanceSyncPayload}, vidé à la
 * déconnexion. Consommé en lecture via l'accesseur {@link #entries()}, notamment par le HUD monnaie.
 */
@Environment(EnvType.CLIENT)
public final class ClientBalances {

    /**
     * Always an immutable list replaced whole, and volatile, so the HUD reads one complete
     * snapshot while a sync writes.
     */
    private static volatile List<BalanceSyncPayload.Entry> entries = List.of();

    private ClientBalances() {}

    /** Soldes courants. */
    public static List<BalanceSyncPayload.Entry> entries() {
        return entries;
    }

    /** Remplace le cache sur réception d'une synchronisation serveur, borné à 4096 entrées. */
    public static void set(List<BalanceSyncPayload.Entry> incoming) {
        if (incoming == null || incoming.isEmpty()) {
            entries = List.of();
            return;
        }
        // At most 4096 entries are kept and the rest dropped. For example, 5000 incoming keeps the
        // first 4096.
        int n = Math.min(incoming.size(), BalanceSyncPayload.MAX_ENTRIES);
        entries = List.copyOf(incoming.subList(0, n));
    }

    /** Vide le cache à la déconnexion. */
    public static void clear() {
        entries = List.of();
    }
}
