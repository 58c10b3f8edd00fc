package net.seltefen.tales.core.util;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Recherche de joueurs par UUID ou par pseudo : d'abord parmi les joueurs connectés, puis dans
 * {@link PlayerIndex}, de sorte qu'un joueur déjà venu reste désignable une fois déconnecté.
 */
public final class Players {

    private Players() {
    }

    /** Joueur connecté portant cet UUID, ou vide. */
    public static Optional<class_3222> online(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return Optional.empty();
        return Optional.ofNullable(server.method_3760().method_14602(uuid));
    }

    /**
     * UUID d'un joueur d'après son pseudo (insensible à la casse) : le joueur connecté s'il y en
     * a un, sinon le dernier UUID connu de l'index, sinon vide.
     */
    public static Optional<UUID> uuidByName(MinecraftServer server, String name) {
        if (name == null || name.isBlank()) return Optional.empty();
        if (server != null) {
            class_3222 player = server.method_3760().method_14566(name);
            if (player != null) return Optional.of(player.method_5667());
        }
        return PlayerIndex.uuidOf(name);
    }

    /**
     * Pseudo d'un joueur : celui du joueur connecté, sinon le dernier connu de l'index, sinon le
     * début de son UUID. Jamais {@code null}.
     */
    public static String nameOf(MinecraftServer server, UUID uuid) {
        if (uuid == null) return "?";
        Optional<class_3222> player = online(server, uuid);
        if (player.isPresent()) return player.get().method_7334().getName();
        // An unknown UUID shows its first block, e.g. "069a79f4".
        return PlayerIndex.nameOf(uuid).orElse(uuid.toString().substring(0, 8));
    }
}
