/*
 * Registers client receivers for four server payloads and a disconnect hook, and provides the send
 * helpers that the faction screens call. Each receiver does its screen work inside client.execute.
 * Screen-state payloads refresh an open screen of the matching type or open a new one. Result
 * payloads go to the open screen or fall back to a chat message. Both send methods check the
 * channel first, so a screen can tell whether its request actually left.
 */
package net.seltefen.tales.client.faction;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.faction.net.FactionActionResultPayload;
import net.seltefen.tales.faction.net.FactionChoiceResultPayload;
import net.seltefen.tales.faction.net.FactionChoosePayload;
import net.seltefen.tales.faction.net.FactionInfoActionPayload;
import net.seltefen.tales.faction.net.FactionInfoPayload;
import net.seltefen.tales.faction.net.FactionScreenPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Entrée client du module factions : écoute les états de panneau et résultats
 * serveur pour ouvrir/rafraîchir les écrans.
 */
@Environment(EnvType.CLIENT)
public final class FactionClient {

    private FactionClient() {
    }

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(FactionScreenPayload.ID, (payload, context) -> {
            class_310 client = context.client();
            client.execute(() -> {
                // An open choice screen is rebuilt through setData rather than replaced; any other
                // current screen gives way to a new FactionChoiceScreen.
                if (client.field_1755 instanceof FactionChoiceScreen screen) {
                    screen.setData(payload); // rafraîchissement sur place
                } else {
                    client.method_1507(new FactionChoiceScreen(payload));
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(FactionChoiceResultPayload.ID, (payload, context) -> {
            class_310 client = context.client();
            client.execute(() -> onResult(client, payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(FactionInfoPayload.ID, (payload, context) -> {
            class_310 client = context.client();
            client.execute(() -> {
                if (client.field_1755 instanceof FactionInfoScreen screen) {
                    screen.setData(payload); // rafraîchissement sur place
                } else {
                    client.method_1507(new FactionInfoScreen(payload));
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(FactionActionResultPayload.ID, (payload, context) -> {
            class_310 client = context.client();
            client.execute(() -> onActionResult(client, payload));
        });

        // Déconnexion : on remet à zéro l'état statique des écrans de faction.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The pending locks are static fields that outlive any screen instance, so clearing
            // them here lets the next connection start with unlocked buttons.
            FactionChoiceScreen.resetState();
            FactionInfoScreen.resetState();
        });

        SeltefenTales.LOGGER.info("Module factions (client) initialisé.");
    }

    private static void onResult(class_310 client, FactionChoiceResultPayload payload) {
        // A null message becomes "", and FactionChoiceScreen.onResult then swaps a blank message
        // for its default refusal text.
        String message = payload.message() == null ? "" : payload.message();
        if (client.field_1755 instanceof FactionChoiceScreen screen) {
            screen.onResult(payload.ok(), message); // succès : ferme l'écran ; sinon bandeau rouge
        } else if (!payload.ok() && client.field_1724 != null) {
            client.field_1724.method_7353(ETText.err(message), false);
        }
    }

    private static void onActionResult(class_310 client, FactionActionResultPayload payload) {
        String message = payload.message() == null ? "" : payload.message();
        if (client.field_1755 instanceof FactionInfoScreen screen) {
            screen.showNotice(message, !payload.ok());
        } else if (client.field_1724 != null && !message.isBlank()) {
            client.field_1724.method_7353(payload.ok() ? ETText.ok(message) : ETText.err(message), false);
        }
    }

    /** Envoie un choix de faction ; faux si le serveur ne connaît pas le canal. */
    static boolean send(FactionChoosePayload payload) {
        // A false return makes join and none show a command hint and leave pendingSince at 0, so
        // the UI never locks on a request that was never sent.
        if (!ClientPlayNetworking.canSend(FactionChoosePayload.ID)) {
            return false;
        }
        ClientPlayNetworking.send(payload);
        return true;
    }

    /** Envoie l'action d'un panneau d'informations ; faux si le serveur ne connaît pas le canal. */
    static boolean send(FactionInfoActionPayload payload) {
        if (!ClientPlayNetworking.canSend(FactionInfoActionPayload.ID)) {
            return false;
        }
        ClientPlayNetworking.send(payload);
        return true;
    }
}
