package net.seltefen.tales.client.schematic;

import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.client.ui.ETClientLang;
import net.seltefen.tales.schematic.net.SchematicDataPayload;
import net.seltefen.tales.schematic.net.SchematicListPayload;
import net.seltefen.tales.schematic.net.SchematicPlaceResultPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_9779;

/**
 * Initialisation client du module sch&eacute;matiques.
 *
 * <p>C&acirc;blage :</p>
 * <ul>
 *   <li>les trois receivers clientbound (liste / donn&eacute;es / r&eacute;sultat) ;</li>
 *   <li>les deux touches de la cat&eacute;gorie {@code key.categories.tailes}
 *       &mdash; <strong>{@code [Rotation]}</strong> (R par d&eacute;faut)
 *       pivote la pr&eacute;visualisation de 90&deg; et <strong>{@code [Annulation]}</strong>
 *       (X par d&eacute;faut) quitte le mode de placement ;</li>
 *   <li>le tick de fin de client : lecture des touches et tick du
 *       {@link PlacementController} ;</li>
 *   <li>le <strong>clic gauche</strong> : tant que le mode est actif,
 *       tout clic d'attaque est consomm&eacute; et le clic gauche valide le placement ;</li>
 *   <li>le rendu HUD (barre d'&eacute;tat du mode) ;</li>
 *   <li>le rendu du <strong>fant&ocirc;me</strong> ({@link SchematicPreviewRenderer},
 *       {@link WorldRenderEvents#AFTER_TRANSLUCENT}) ;</li>
 *   <li>la d&eacute;connexion : r&eacute;initialisation du mode et purge des caches.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class SchematicClient {

    /** D&eacute;calage vertical du bloc de la barre HUD depuis le bas de l'&eacute;cran. */
    private static final int HUD_BOTTOM_OFFSET = 74;

    /**
     * Vertical pixel step between the three HUD lines.
     */
    private static final int HUD_LINE = 11;
    /**
     * ARGB value: alpha 0x70 (112 of 255) over black, giving a translucent backdrop.
     */
    private static final int HUD_BACKGROUND = 0x70000000;

    /** Touche {@code [Rotation]} &mdash; par d&eacute;faut : R. */
    private static class_304 rotateKey;

    /** Touche {@code [Annulation]} &mdash; par d&eacute;faut : X. */
    private static class_304 cancelKey;

    private SchematicClient() {
    }

    public static void init() {
        // ------- S2C liste : ouvre l'écran ou met à jour sa liste -------
        ClientPlayNetworking.registerGlobalReceiver(SchematicListPayload.ID, (payload, context) -> {
            // Copied before leaving the network callback, and a null list becomes an empty one.
            List<SchematicListPayload.Entry> entries =
                    payload.entries() == null ? List.of() : List.copyOf(payload.entries());
            class_310 client = context.client();
            // Screen lookup and opening run through client.execute, on the client thread.
            client.execute(() -> {
                class_437 current = client.field_1755;
                // An open SchematicsScreen only receives the new list. Any other screen, or none,
                // is replaced by a new SchematicsScreen.
                if (current instanceof SchematicsScreen screen) {
                    screen.setEntries(entries);
                } else {
                    client.method_1507(new SchematicsScreen(entries));
                }
            });
        });

        // ------- S2C fragment : bufferise, décode à l'assemblage -------
        ClientPlayNetworking.registerGlobalReceiver(SchematicDataPayload.ID, (payload, context) ->
                ClientSchematicCache.onChunk(payload));

        // ------- S2C réponse : message + clôture du mode -------
        ClientPlayNetworking.registerGlobalReceiver(SchematicPlaceResultPayload.ID, (payload, context) ->
                PlacementController.onPlaceResult(payload));

        // ------- Déconnexion : vide les caches et le mode -------
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Every disconnect drops the mode and all cached data, so the next server starts with
            // empty caches and nothing pending.
            PlacementController.reset();
            ClientSchematicCache.clear();
            ScreenshotCache.clear();
        });

        // Codes GLFW : 82 = R, 88 = X.
        rotateKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tailes.rotate_schematic", class_3675.class_307.field_1668, 82, "key.categories.tailes"));
        cancelKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.tailes.cancel_schematic", class_3675.class_307.field_1668, 88, "key.categories.tailes"));

        ClientTickEvents.END_CLIENT_TICK.register(SchematicClient::tick);
        ClientPreAttackCallback.EVENT.register(SchematicClient::onPreAttack);
        HudRenderCallback.EVENT.register(SchematicClient::renderHud);
        WorldRenderEvents.AFTER_TRANSLUCENT.register(SchematicPreviewRenderer::render);

        SeltefenTales.LOGGER.info("Module schématiques (client) initialisé.");
    }

    // -------------------------------------------------------------- Touches

    public static class_304 rotateKey() {
        return rotateKey;
    }

    public static class_304 cancelKey() {
        return cancelKey;
    }

    private static void tick(class_310 client) {
        // Each true from method_1436 gives one quarter turn. While the mode is inactive the loop
        // still runs until false, and nothing happens.
        while (rotateKey.method_1436()) {
            if (PlacementController.isActive()) PlacementController.rotate(1);
        }
        // cancel closes the mode, so further presses in the same tick meet an inactive mode.
        while (cancelKey.method_1436()) {
            if (PlacementController.isActive()) PlacementController.cancel();
        }
        // Runs after the keys, so a cancel in this tick makes the controller tick return early.
        PlacementController.tick(client);
    }

    /**
     * Clic d'attaque : tant que le mode est actif, tout clic est consomm&eacute;
     * c&ocirc;t&eacute; client (le bloc vis&eacute; n'est pas min&eacute;) et un clic
     * effectif valide le placement.
     */
    private static boolean onPreAttack(class_310 client, class_746 player, int clickCount) {
        // While the mode is active every attack is swallowed, calls with clickCount 0 included.
        // Only a positive clickCount confirms.
        if (!PlacementController.isActive()) return false;
        if (clickCount > 0) PlacementController.confirm();
        return true;
    }

    // ------------------------------------------------------------- HUD

    private static void renderHud(class_332 context, class_9779 tickCounter) {
        if (!PlacementController.isActive()) return;
        class_310 client = class_310.method_1551();
        // Hidden when there is no player, when field_1842 is set, or when any screen is open.
        if (client.field_1724 == null || client.field_1690.field_1842 || client.field_1755 != null) return;

        class_327 font = client.field_1772;
        // Labels fall back to R and X when the keys are not registered. Otherwise they show the
        // key currently bound.
        String rotate = rotateKey == null ? "R" : rotateKey.method_16007().getString();
        String cancel = cancelKey == null ? "X" : cancelKey.method_16007().getString();

        class_2561 line1 = ETClientLang.text("Schématique : ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(PlacementController.displayName()).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" (" + PlacementController.rotationDegrees() + "°)").method_27692(class_124.field_1080));

        class_2561 line2 = ETClientLang.text("Molette/"
                        + rotate + " : pivoter — Clic gauche : placer — "
                        + cancel + " : annuler")
                .method_27692(class_124.field_1054);

        // Priority: awaiting a result first, then loading, then the target.
        class_2561 line3;
        if (PlacementController.isAwaitingResult()) {
            line3 = ETClientLang.text("Envoi au serveur…").method_27692(class_124.field_1080);
        } else if (!PlacementController.isLoaded()) {
            line3 = ETClientLang.text("Chargement…").method_27692(class_124.field_1080);
        } else {
            class_2338 origin = PlacementController.origin();
            line3 = origin == null
                    ? ETClientLang.text("Aucun bloc visé (portée 64 blocs)").method_27692(class_124.field_1061)
                    : ETClientLang.text("Origine : " + origin.method_10263() + " " + origin.method_10264() + " " + origin.method_10260()).method_27692(class_124.field_1080);
        }

        int centerX = context.method_51421() / 2;
        int y = context.method_51443() - HUD_BOTTOM_OFFSET;
        // The panel is as wide as the widest of the three lines.
        int width = Math.max(font.method_27525(line1), Math.max(font.method_27525(line2), font.method_27525(line3)));
        // Example: a widest line of 200 px and centerX 320 give a rectangle from x 216 to 424 and
        // from y − 3 to y + 33, covering three lines of 11 px.
        context.method_25294(centerX - (width / 2 + 4), y - 3,
                centerX + width / 2 + 4, y + HUD_LINE * 3, HUD_BACKGROUND);
        context.method_27534(font, line1, centerX, y, 0xFFFFFF);
        context.method_27534(font, line2, centerX, y + HUD_LINE, 0xFFFFFF);
        context.method_27534(font, line3, centerX, y + HUD_LINE * 2, 0xFFFFFF);
    }
}
