package net.seltefen.tales.client.schematic;

import java.util.Arrays;
import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.schematic.Schematic;
import net.seltefen.tales.schematic.SchematicSession;
import net.seltefen.tales.schematic.net.SchematicListPayload;
import net.seltefen.tales.schematic.net.SchematicPlaceRequestPayload;
import net.seltefen.tales.schematic.net.SchematicPlaceResultPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3965;

/**
 * State machine of the <b>placement mode</b>.
 *
 * <p>The state machine describes what follows the click on {@code [Placer]} :</p>
 * <ol>
 *   <li>The preview is shown: the schematic loads (from the
 *       {@link ClientSchematicCache}, otherwise it requests it then waits);
 *       the footprint follows the block targeted by the player's eye, the mouse scroll or
 *       the {@code [Rotation]} key pivots it by steps of 90&deg;, <strong>left click</strong>
 *       validates, <strong>{@code [Annulation]}</strong> cancels.</li>
 *   <li>Validated: a {@code SchematicPlaceRequestPayload} is sent then
 *       awaited. Rotation and further confirmations are
 *       ignored. The server answers with a {@code SchematicPlaceResultPayload}
 *       &mdash; message displayed, mode closed.</li>
 *   <li>Response timeout: timeout message, the mode stays active
 *       (retry possible).</li>
 * </ol>
 *
 * <p>The state is a singleton {@code static}, read during the HUD and
 * world rendering and modified by the handlers.</p>
 */
@Environment(EnvType.CLIENT)
public final class PlacementController {

    /** Targeting range (blocks). */
    public static final double REACH = 64.0;

    /** Awaited response time before the timeout message (≈ 10 s). */
    private static final int RESULT_TIMEOUT_TICKS = 200;

    /**
     * Maximum length accepted from the message of
     * {@link SchematicPlaceResultPayload} before display; longer messages
     * are truncated locally.
     */
    private static final int MAX_MESSAGE = 512;

    /** Displayed entry (file named by the server + display name). */
    private static SchematicListPayload.Entry entry;

    /** Current angle, in 90&deg; steps (0..3). */
    private static int rotation;

    /** Schematic loaded &agrave; la rotation 0 ; {@code null} while loading. */
    private static Schematic base;

    /** Cache des sch&eacute;matiques rot&eacute;es (index = pas de 90&deg;). */
    private static final Schematic[] ROTATED = new Schematic[4];

    /** Origine de placement calcul&eacute;e, {@code null} si rien n'est vis&eacute;. */
    private static class_2338 origin;

    /**
     * True from a successful confirm send until a result arrives or RESULT_TIMEOUT_TICKS pass.
     * While true, rotate and confirm do nothing.
     */
    private static boolean awaitingResult;
    /**
     * Counts client ticks since the send and is advanced only by tick.
     */
    private static int awaitingTicks;

    /** Accumulateur de scroll fractionnaire. */
    private static double scrollAccumulator;

    private PlacementController() {
    }

    public static boolean isActive() {
        return entry != null;
    }

    public static boolean isLoaded() {
        return base != null;
    }

    public static boolean isAwaitingResult() {
        return awaitingResult;
    }

    public static SchematicListPayload.Entry entry() {
        return entry;
    }

    public static int rotation() {
        return rotation;
    }

    public static int rotationDegrees() {
        return SchematicSession.degrees(rotation);
    }

    public static class_2338 origin() {
        return origin;
    }

    /** Schematic at current rotation, {@code null} as long as it has not been received. */
    public static Schematic current() {
        if (base == null) return null;
        Schematic rotated = ROTATED[rotation];
        // Each rotated copy is built on first use and kept until reset. ROTATED is indexed only by
        // step, so it must be emptied whenever base changes.
        if (rotated == null) {
            rotated = base.rotated(SchematicSession.toBlockRotation(rotation));
            ROTATED[rotation] = rotated;
        }
        return rotated;
    }

    // -------------------------------------------------------------- Cycle de vie

    /** Starts the placement of {@code entry} (rotation: 0&deg;). */
    public static void begin(SchematicListPayload.Entry entry) {
        begin(entry, 0);
    }

    /** Starts the placement of {@code selected} at a given rotation. */
    public static void begin(SchematicListPayload.Entry selected, int initialRotation) {
        if (selected == null || !ClientSchematicCache.isValidFileName(selected.file())) return;
        class_310 client = class_310.method_1551();
        // With no player or world the call does nothing, and any current mode stays as it was.
        if (client.field_1724 == null || client.field_1687 == null) return;

        // Clears the previous mode, including rotated copies of another schematic, before the new
        // entry is set.
        reset();
        entry = selected;
        // floorMod keeps the value in 0..3 for any input: -1 gives 3 and 5 gives 1.
        rotation = Math.floorMod(initialRotation, 4);
        base = ClientSchematicCache.get(selected.file()).orElse(null);
        // When the schematic is not cached, base stays null and tick picks it up once it is
        // decoded.
        if (base == null) ClientSchematicCache.request(selected.file());
        updateTarget(client);

        message(client, ETText.info("Schématique « "
                + displayName() + " » : visez un bloc, molette/R pour pivoter, clic gauche pour placer, X pour annuler."));
    }

    /** Exits the placement mode (explicit cancellation). */
    public static void cancel() {
        if (!isActive()) return;
        class_310 client = class_310.method_1551();
        reset();
        message(client, ETText.info("Placement annulé."));
    }

    public static void reset() {
        entry = null;
        rotation = 0;
        base = null;
        // Without this, current() could return rotated copies of the previous schematic.
        java.util.Arrays.fill(ROTATED, null);
        origin = null;
        awaitingResult = false;
        awaitingTicks = 0;
        scrollAccumulator = 0.0;
    }

    /** Rotation by {@code steps} quarter turns (clockwise if positive). */
    public static void rotate(int steps) {
        // Rotation is frozen while a placement request awaits its answer, so the preview keeps the
        // rotation that was sent.
        if (!isActive() || awaitingResult) return;
        rotation = Math.floorMod(rotation + steps, 4);
    }

    /** Accumulation du scroll (born&eacute; &agrave; &plusmn;4 par appel) : un cran = un quart de tour. */
    public static void onScroll(double vertical) {
        // NaN is refused because it would make the accumulator NaN for good and stop every later
        // rotation.
        if (!isActive() || vertical == 0.0 || Double.isNaN(vertical)) return;
        // Example: two scroll events of 0.5 make one quarter turn, and a single event of 10 counts
        // as 4, one full turn.
        scrollAccumulator += Math.max(-4.0, Math.min(4.0, vertical));
        while (scrollAccumulator >= 1.0) {
            // rotate ignores the step while a result is awaited, but the accumulator is still
            // consumed, so scrolling during that time has no later effect.
            rotate(1);
            scrollAccumulator -= 1.0;
        }
        while (scrollAccumulator <= -1.0) {
            rotate(-1);
            scrollAccumulator += 1.0;
        }
    }

    /** Clic gauche : validates the placement toward the server. */
    public static void confirm() {
        if (!isActive() || awaitingResult) return;
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (base == null) {
            message(client, ETText.err("Schématique en cours de chargement, patientez."));
            return;
        }
        // The origin is recomputed from the gaze at the moment of the click, not taken from the
        // last tick.
        updateTarget(client);
        if (origin == null) {
            message(client, ETText.err("Aucun bloc visé (portée 64 blocs)."));
            return;
        }
        try {
            ClientPlayNetworking.send(new SchematicPlaceRequestPayload(entry.file(), origin, rotation));
        } catch (RuntimeException e) {
            SeltefenTales.LOGGER.warn("Envoi de SchematicPlaceRequestPayload impossible : {}", e.toString());
            message(client, ETText.err("Impossible de contacter le serveur."));
            return;
        }
        // Set only after the send succeeds. A send that throws leaves the mode ready for another
        // click.
        awaitingResult = true;
        awaitingTicks = 0;
    }

    // ------------------------------------------------------- Réponse & timeout

    /** Réponse serveur : affiche le message et clôt le mode. */
    public static void onPlaceResult(SchematicPlaceResultPayload payload) {
        class_310 client = class_310.method_1551();
        String msg = (payload == null || payload.message() == null) ? "" : payload.message();
        // Example: a 600-character message keeps its first 512 characters followed by "…".
        if (msg.length() > MAX_MESSAGE) msg = msg.substring(0, MAX_MESSAGE) + "…";

        // A null payload or an empty message shows nothing, but the mode is still closed below.
        if (payload != null && !msg.isEmpty()) {
            message(client, payload.success() ? ETText.ok(msg) : ETText.err(msg));
        }
        // Any result closes an active mode, even if its timeout had already fired.
        if (isActive()) reset();
    }

    /**
     * Tick client : chargement (reception of the schematic, request
     * otherwise), tracking of the result timeout and refresh of the target.
     */
    public static void tick(class_310 client) {
        if (!isActive()) return;
        // Losing the player or the world ends the mode without a message.
        if (client.field_1724 == null || client.field_1687 == null) {
            reset();
            return;
        }

        if (base == null) {
            String file = entry.file();
            java.util.Optional<String> failure = ClientSchematicCache.failure(file);
            // A cache failure ends the mode with that message, and the controller does not request
            // again.
            if (failure.isPresent()) {
                message(client, ETText.err(failure.get()));
                reset();
                return;
            }
            base = ClientSchematicCache.get(file).orElse(null);
            if (base == null) {
                // Requests again when nothing is in flight, for example after the cache was
                // cleared. The cache tick then resends after each timeout.
                if (!ClientSchematicCache.isPending(file)) ClientSchematicCache.request(file);
                ClientSchematicCache.tick(file); // réémission si timeout
            }
        }

        // Fires on the 201st tick after the send, about 10 s at 20 ticks per second. The mode
        // stays active, so the player can confirm again.
        if (awaitingResult && ++awaitingTicks > RESULT_TIMEOUT_TICKS) {
            awaitingResult = false;
            awaitingTicks = 0;
            message(client, ETText.err("Pas de réponse du serveur ; réessayez."));
        }

        // Refreshed every tick so the preview and the HUD follow the gaze.
        updateTarget(client);
    }

    /**
     * Recalcule la position de placement &agrave; partir du regard du joueur :
     * le bloc adjacent &agrave; la face touch&eacute;e du bloc vis&eacute; (port&eacute;e
     * {@link #REACH}), sinon {@code null}.
     */
    public static void updateTarget(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            origin = null;
            return;
        }
        class_239 hit = client.field_1724.method_5745(REACH, 0.0f, false);
        if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332) {
            // Only a block hit gives an origin: the neighbouring position across the struck face.
            origin = blockHit.method_17777().method_10093(blockHit.method_17780());
        } else {
            origin = null;
        }
    }

    /** Display name: the name given by the server, otherwise the file. */
    public static String displayName() {
        if (entry == null) return "";
        String name = entry.name();
        // A blank name counts as missing.
        return (name == null || name.isBlank()) ? entry.file() : name;
    }

    private static void message(class_310 client, class_2561 text) {
        // Messages are dropped when there is no player.
        if (client.field_1724 != null) client.field_1724.method_7353(text, false);
    }
}
