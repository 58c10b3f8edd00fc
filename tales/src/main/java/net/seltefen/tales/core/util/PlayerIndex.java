package net.seltefen.tales.core.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.data.JsonFiles;
import net.seltefen.tales.core.data.ServerData;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Index persistant {@code nom → UUID} (insensible à la casse) des joueurs ayant un jour rejoint le serveur, construit à la connexion via
 * {@link ServerPlayConnectionEvents#JOIN}. Sauvegardé dans {@code players.json}.
 *
 * <p>Permet de désigner les joueurs hors-ligne par leur pseudo, en maintenant la liaison nom ↔ UUID même en cas de renommage : le dernier
 * pseudo rencontré pour un UUID donné est conservé.
 */
public final class PlayerIndex implements ServerData.Saveable {

    private static final PlayerIndex INSTANCE = new PlayerIndex();
    private static final String FILE = "players.json";

    private final Map<String, UUID> byName = new HashMap<>();
    private final Map<UUID, String> byUuid = new HashMap<>();
    private boolean dirty;

    private PlayerIndex() {
    }

    /** Enregistre l'index et son observation des connexions. À appeler une fois. */
    public static void init() {
        ServerData.register(INSTANCE);
        // Runs on every join, so the latest name for each UUID overwrites the older one.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> INSTANCE.record(handler.method_32311().method_7334()));
    }

    /** UUID d'un joueur connu par son nom (insensible à la casse), ou vide. */
    public static Optional<UUID> uuidOf(String name) {
        // Keys are stored lowercased with Locale.ROOT, so lookups must lowercase the same way.
        if (name == null || name.isBlank()) return Optional.empty();
        synchronized (INSTANCE) {
            return Optional.ofNullable(INSTANCE.byName.get(name.toLowerCase(Locale.ROOT)));
        }
    }

    /** Dernier pseudo connu d'un joueur, ou vide. */
    public static Optional<String> nameOf(UUID uuid) {
        synchronized (INSTANCE) {
            return Optional.ofNullable(INSTANCE.byUuid.get(uuid));
        }
    }

    private synchronized void record(GameProfile profile) {
        if (profile == null || profile.getId() == null || profile.getName() == null) return;
        String previous = byUuid.put(profile.getId(), profile.getName());
        // A case-only rename keeps the same lowercased key, which is overwritten just below, so it
        // is not removed.
        if (previous != null && !previous.equalsIgnoreCase(profile.getName())) {
            byName.remove(previous.toLowerCase(Locale.ROOT)); // évince l'ancien pseudo
        }
        // If two UUIDs share a name, the most recent one to join owns it.
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile.getId());
        // A case change still marks the index dirty, so the saved name takes the new casing.
        if (previous == null || !previous.equals(profile.getName())) dirty = true;
    }

    @Override
    public synchronized void load(MinecraftServer server) {
        // Cleared before reading, so a missing or unreadable file leaves an empty index.
        byName.clear();
        byUuid.clear();
        Path file = ServerData.dataFile(server, FILE);
        Optional<JsonElement> root = JsonFiles.read(file);
        if (root.isEmpty() || !root.get().isJsonObject()) return;
        JsonObject players = root.get().getAsJsonObject().getAsJsonObject("players");
        if (players == null) return;
        for (Map.Entry<String, JsonElement> e : players.entrySet()) {
            try {
                // A bad UUID or a non-string value skips only that entry.
                UUID uuid = UUID.fromString(e.getKey());
                String name = e.getValue().getAsString();
                byUuid.put(uuid, name);
                // byName is rebuilt from the saved UUID → name pairs. Names equal after
                // lowercasing keep the last one read.
                byName.put(name.toLowerCase(Locale.ROOT), uuid);
            } catch (RuntimeException ex) {
                SeltefenTales.LOGGER.warn("players.json : entrée ignorée ({})", e.getKey());
            }
        }
        // Not dirty after loading, so an unchanged index is not rewritten.
        dirty = false;
    }

    @Override
    public synchronized void save(MinecraftServer server) {
        // Only byUuid is written. byName is rebuilt from it on load.
        if (!dirty) return;
        JsonObject players = new JsonObject();
        for (Map.Entry<UUID, String> e : byUuid.entrySet()) players.addProperty(e.getKey().toString(), e.getValue());
        JsonObject root = new JsonObject();
        root.add("players", players);
        JsonFiles.write(ServerData.dataFile(server, FILE), root);
        dirty = false;
    }
}
