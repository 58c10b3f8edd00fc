/*
 * Wires the schematic feature into the server: it registers the five payload types, routes the two
 * client requests to rate-limited handlers, and ties registry loading and state cleanup to server
 * and connection lifecycle events. A data request is validated and then answered with the
 * schematic's bytes split across several payloads. A placement request passes cooldown,
 * active-placement, file name, rotation and distance checks before the rotated schematic goes to
 * SchematicPlacer.place. Per-player timestamps live in two static maps that are pruned on
 * disconnect and emptied on server stop.
 */
package net.seltefen.tales.schematic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.net.PayloadGuard;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.schematic.net.SchematicDataPayload;
import net.seltefen.tales.schematic.net.SchematicDataRequestPayload;
import net.seltefen.tales.schematic.net.SchematicListPayload;
import net.seltefen.tales.schematic.net.SchematicPlaceRequestPayload;
import net.seltefen.tales.schematic.net.SchematicPlaceResultPayload;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

/**
 * Initialise le module « Schématiques » : connexion réseau, registre serveur des schématiques et
 * cycle de vie des sessions/placements.
 */
public final class SchematicModule {

    /** Distance maximale (blocs) entre le joueur et l'origine d'un placement. */
    public static final double MAX_ORIGIN_DISTANCE = 64.0;

    private static final long DATA_REQUEST_COOLDOWN_MS = 500L;
    /**
     * Keyed by player UUID, holding the time of the last accepted data request. With a stored
     * value of 1000 ms, a request at 1400 is dropped (400 < 500) and one at 1500 is accepted and
     * becomes the new value.
     */
    private static final Map<UUID, Long> LAST_DATA_REQUEST = new HashMap<>();

    private static final long PLACE_REQUEST_COOLDOWN_MS = 500L;
    /**
     * Same window as data requests, but a rejected placement gets a failure Result rather than
     * being ignored silently.
     */
    private static final Map<UUID, Long> LAST_PLACE_REQUEST = new HashMap<>();

    private SchematicModule() {}

    /**
     * Payload types are registered before the receivers that use their IDs, and the lifecycle
     * listeners only take effect once a server starts or stops after this call.
     */
    public static void init() {
        // Canaux S2C : liste du catalogue, chunks de données de schématique, résultat d'un placement.
        PayloadTypeRegistry.playS2C().register(SchematicListPayload.ID, SchematicListPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SchematicDataPayload.ID, SchematicDataPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SchematicPlaceResultPayload.ID,
                SchematicPlaceResultPayload.CODEC);

        // Canaux C2S : demande de données et demande de placement.
        PayloadTypeRegistry.playC2S().register(SchematicDataRequestPayload.ID,
                SchematicDataRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SchematicPlaceRequestPayload.ID,
                SchematicPlaceRequestPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(SchematicDataRequestPayload.ID,
                (payload, context) -> onDataRequest(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(SchematicPlaceRequestPayload.ID,
                (payload, context) -> onPlaceRequest(context.player(), payload));

        SchematicCommands.register();

        // Chargement du registre au démarrage du serveur.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // reload returns how many schematics were loaded; that count is logged together with
            // the source folder.
            int count = SchematicRegistry.reload();
            SeltefenTales.LOGGER.info("{} schématique(s) chargée(s) depuis {}", count,
                    SchematicRegistry.folder());
        });
        // À l'arrêt du serveur : on oublie sessions, placements en cours et délais de demande.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Clearing everything here lets a later server start in the same process begin with no
            // leftover sessions, placements or cooldowns.
            SchematicSession.clearAll();
            SchematicPlacer.clearAll();
            LAST_DATA_REQUEST.clear();
            LAST_PLACE_REQUEST.clear();
        });
        // Only the session and both cooldown entries are dropped on disconnect; a running
        // placement keeps going, and its completion callback looks the player up again by UUID.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID uuid = handler.method_32311().method_5667();
            SchematicSession.remove(uuid);
            LAST_DATA_REQUEST.remove(uuid);
            LAST_PLACE_REQUEST.remove(uuid);
        });
        SeltefenTales.LOGGER.info("Module schématiques initialisé.");
    }

    /**
     * Envoie le catalogue au joueur (512 entrées au plus).
     *
     * @return {@code false} si le client n'a pas SeltefenTales (paquet non envoyé)
     */
    public static boolean sendList(class_3222 player) {
        List<SchematicListPayload.Entry> entries = new ArrayList<>();
        for (String file : SchematicRegistry.files()) {
            // The size is checked before adding, so at most MAX_ENTRIES entries are sent, and the
            // warning is logged once before the loop stops.
            if (entries.size() >= SchematicListPayload.MAX_ENTRIES) {
                // Garde-fou : la liste envoyée est bornée.
                SeltefenTales.LOGGER.warn("Plus de {} schématiques : liste tronquée pour {}",
                        SchematicListPayload.MAX_ENTRIES, player.method_7334().getName());
                break;
            }
            var schematic = SchematicRegistry.get(file);
            // Names listed by the registry that return no schematic are skipped and do not count
            // toward the cap.
            if (schematic.isEmpty()) continue;
            Schematic s = schematic.get();
            entries.add(new SchematicListPayload.Entry(file, s.name(),
                    SchematicRegistry.screenshot(file), s.sizeX(), s.sizeY(), s.sizeZ(),
                    s.blockCount()));
        }
        // Returns false without sending when the client cannot receive the list payload.
        return ETNetworking.sendIfSupported(player, new SchematicListPayload(entries));
    }

    /** C2S : le joueur demande les données d'une schématique. */
    private static void onDataRequest(class_3222 player, SchematicDataRequestPayload payload) {
        // The online check comes before the cooldown, so a request from an offline player does not
        // start a cooldown window.
        if (!PayloadGuard.isOnline(player)) return;
        long now = System.currentTimeMillis();
        Long last = LAST_DATA_REQUEST.get(player.method_5667());
        if (last != null && now - last < DATA_REQUEST_COOLDOWN_MS) return;
        // The timestamp is stored before validation, so requests with invalid or unknown names
        // also use up the 500 ms window.
        LAST_DATA_REQUEST.put(player.method_5667(), now);

        String file = payload.file();
        // An invalid name is only logged, and the player gets no reply.
        if (!SchematicRegistry.isValidFileName(file)) {
            SeltefenTales.LOGGER.warn("Nom de schématique invalide demandé par {}",
                    player.method_7334().getName());
            return;
        }
        var data = SchematicRegistry.data(file);
        if (data.isEmpty()) {
            ETText.send(player, ETText.err("Schématique inconnue : " + file + "."));
            return;
        }
        // Each chunk goes through ServerPlayNetworking.send directly, with no support check like
        // the one sendList uses.
        for (SchematicDataPayload chunk : SchematicDataPayload.split(file, data.get())) {
            ServerPlayNetworking.send(player, chunk);
        }
    }

    /** C2S : le joueur demande le placement d'une schématique. */
    private static void onPlaceRequest(class_3222 player, SchematicPlaceRequestPayload payload) {
        if (!PayloadGuard.isOnline(player)) return;
        // Si le client ne gère pas le paquet de résultat, réponse dans le chat.
        SchematicPlacer.Result result = handlePlaceRequest(player, payload);
        // When the client cannot take the result payload, the same success flag and message are
        // sent as a green or red chat line instead.
        if (!ETNetworking.sendIfSupported(player,
                new SchematicPlaceResultPayload(result.success(), result.message()))) {
            ETText.send(player, result.success() ? ETText.ok(result.message())
                    : ETText.err(result.message()));
        }
    }

    private static SchematicPlacer.Result handlePlaceRequest(class_3222 player,
            SchematicPlaceRequestPayload payload) {
        // Checks run in a fixed order and the first failure is returned. A request inside the
        // window is refused before the active-placement check, and the timestamp is refreshed only
        // after the window has passed.
        long now = System.currentTimeMillis();
        Long last = LAST_PLACE_REQUEST.get(player.method_5667());
        if (last != null && now - last < PLACE_REQUEST_COOLDOWN_MS) {
            return SchematicPlacer.Result.fail("Trop de demandes, patientez un instant.");
        }
        LAST_PLACE_REQUEST.put(player.method_5667(), now);
        if (SchematicPlacer.isPlacing(player.method_5667())) {
            return SchematicPlacer.Result.fail("Un placement est déjà en cours, patientez.");
        }

        String file = payload.file();
        if (!SchematicRegistry.isValidFileName(file)) {
            return SchematicPlacer.Result.fail("Nom de schématique invalide.");
        }
        var schematic = SchematicRegistry.get(file);
        if (schematic.isEmpty()) {
            return SchematicPlacer.Result.fail("Schématique inconnue : " + file + ".");
        }
        int rotation = payload.rotation();
        // Only 0 to 3 are accepted, so toBlockRotation below only ever receives these four values.
        if (rotation < 0 || rotation > 3) {
            return SchematicPlacer.Result.fail("Rotation invalide (0 à 3).");
        }
        class_2338 origin = payload.origin();
        // Garde-fou : l'origine du placement doit rester à portée du joueur.
        if (player.method_5649(origin.method_10263() + 0.5, origin.method_10264() + 0.5,
                origin.method_10260() + 0.5) > MAX_ORIGIN_DISTANCE * MAX_ORIGIN_DISTANCE) {
            return SchematicPlacer.Result.fail("Position trop éloignée (64 blocs maximum).");
        }
        // The rotated copy is what gets placed, so place checks size, plot and inventory against
        // the rotated layout and performs its own active-placement check again.
        Schematic rotated = schematic.get().rotated(SchematicSession.toBlockRotation(rotation));
        return SchematicPlacer.place(player, rotated, origin);
    }
}
