package net.seltefen.tales.client.plot;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.plot.net.PlotActionPayload;
import net.seltefen.tales.plot.net.PlotListScreenPayload;
import net.seltefen.tales.plot.net.PlotPanelPayload;
import net.seltefen.tales.plot.net.PlotResultPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Client du module plots. Reçoit le panneau de gestion, la liste et les résultats
 * du serveur, et offre {@link #send} aux écrans pour renvoyer les clics.
 *
 * <p>Chaque réception est exécutée sur le thread client (ouverture d'écran, mise
 * à jour du formulaire).
 */
@Environment(EnvType.CLIENT)
public final class PlotClient {

    private PlotClient() {}

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(PlotListScreenPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> {
                    class_310 c = ctx.client();
                    class_437 current = c.field_1755;
                    // Liste déjà ouverte : mise à jour en place ; sinon ouverture de l'écran.
                    if (current instanceof PlotListScreen lists) {
                        // The same screen instance is kept, so its scroll position survives the
                        // update.
                        lists.setData(payload);
                    } else {
                        c.method_1507(new PlotListScreen(payload));
                    }
                }));

        ClientPlayNetworking.registerGlobalReceiver(PlotPanelPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> {
                    class_310 c = ctx.client();
                    class_437 current = c.field_1755;
                    // Mise à jour en place si on regarde déjà ce plot ;
                    // sinon ouverture, en remontant à la liste si elle est à l'écran.
                    if (current instanceof PlotPanelScreen open && open.plotId().equals(payload.id())) {
                        open.setData(payload);
                    } else if (current instanceof PlotPanelScreen prev) {
                        // A panel for another plot replaces the open panel but inherits its
                        // parent. Closing it then leads back to the list, not to the previous
                        // panel.
                        c.method_1507(new PlotPanelScreen(payload, prev.parent()));
                    } else if (current instanceof PlotListScreen lists) {
                        c.method_1507(new PlotPanelScreen(payload, lists));
                    } else {
                        // When no plots screen is open, the panel has no parent.
                        c.method_1507(new PlotPanelScreen(payload, null));
                    }
                }));

        ClientPlayNetworking.registerGlobalReceiver(PlotResultPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> onResult(ctx.client(), payload)));

        // À la déconnexion, le défilement mémorisé de la liste est oublié.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> PlotListScreen.resetState());

        SeltefenTales.LOGGER.info("Module plots (client) initialisé.");
    }

    /**
     * Affiche un résultat dans le chat et, si un écran de plots est ouvert, dans
     * sa ligne de notification.
     */
    private static void onResult(class_310 client, PlotResultPayload payload) {
        // A null message becomes empty, so neither chat nor the notice line ever receives null.
        String message = payload.message() == null ? "" : payload.message();

        // Chat is written only when a player exists. The screen notice below is still shown
        // without one.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(payload.ok() ? ETText.ok(message) : ETText.err(message), false);
        }

        if (client.field_1755 instanceof PlotPanelScreen panel) {
            panel.showNotice(message, !payload.ok());
        } else if (client.field_1755 instanceof PlotListScreen list) {
            list.showNotice(message, !payload.ok());
        }
    }

    /**
     * Canal d'envoi.
     *
     * @return {@code true} si le paquet est parti ; {@code false} si le canal
     *         n'est pas disponible.
     */
    static boolean send(PlotActionPayload payload) {
        // When the server lacks the channel, this returns false instead of sending. Screens turn
        // that into a visible notice.
        if (!ClientPlayNetworking.canSend(PlotActionPayload.ID)) return false;
        ClientPlayNetworking.send(payload);
        return true;
    }
}
