package net.seltefen.tales.core.net;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Garde-fou anti-rafale pour les paquets liés aux joueurs.
 */

public final class PayloadGuard {

    /**
     * With 100 ms, a second identical packet 99 ms after the last accepted one is refused.
     */
    public static final long SCREEN_COOLDOWN_MS = 100L;

    // dernier paquet accepté (ms) par joueur et par clé de paquet
    private static final Map<UUID, Map<String, Long>> LAST = new HashMap<>();

    private PayloadGuard() {}

    /**
     * Accroche le nettoyage à la déconnexion et à l'arrêt du serveur. A appeler dans {@link ETNetworking#init()}.
     */
    static void init() {
        // Drops the player's timestamps on disconnect so the map only holds connected players. The
        // map is a plain HashMap, so it must be used from a single thread.
        ServerPlayConnectionEvents.DISCONNECT.register((h, server) ->
                LAST.remove(h.method_32311().method_5667()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LAST.clear());
    }

    /**
     * {@code true} si le joueur n'est ni retiré ni déconnecté, et reste référencé par le {@code PlayerManager} sous son UUID.
     */
    public static boolean isOnline(class_3222 player) {
        if (player == null || player.method_31481() || player.method_14239()) return false;
        MinecraftServer server = player.method_5682();
        // The identity check rejects an old player object once the same UUID has reconnected.
        return server != null && server.method_3760().method_14602(player.method_5667()) == player;
    }

    /**
     * Autorise le paquet {@code key} pour le joueur ? Faux si : joueur hors ligne (cf. {@link #isOnline}) ou même paquet
     * déjà accepté dans la fenêtre {@code cooldownMs}.
     */
    public static boolean accept(class_3222 player, String key, long cooldownMs) {
        if (!isOnline(player)) {
            if (player != null) {
                SeltefenTales.LOGGER.debug("Paquet « {} » ignoré : {} n'est plus connecté.",
                        key, player.method_7334().getName());
            }
            return false;
        }
        long now = System.currentTimeMillis();
        Map<String, Long> perKey = LAST.computeIfAbsent(player.method_5667(), u -> new HashMap<>());
        Long last = perKey.get(key);
        // The window counts from the last accepted packet, since refused packets don't update the
        // time. For example, with last = 1000 and cooldown = 100, now = 1099 is refused and 1100
        // is accepted. A cooldown of 0 or less always accepts.
        if (last != null && now - last < cooldownMs) return false;
        perKey.put(key, now);
        return true;
    }
}
