/*
 * Links the credits screen to the server: each CreditsScreenPayload opens a CreditsScreen, or
 * refreshes the one already open, on the client thread. On disconnect, the screen's stored scroll
 * position is reset, so a new session starts at the top.
 */
package net.seltefen.tales.client.credits;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.credits.net.CreditsScreenPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/** Recevoir {@link CreditsScreenPayload} du serveur et ouvrir l'écran des crédits. */
@Environment(EnvType.CLIENT)
public final class CreditsClient {

    private CreditsClient() {}

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(CreditsScreenPayload.ID, (payload, context) -> {
            class_310 client = context.client();
            // Network handlers run off the client thread, so screen checks and opening are queued
            // onto the client thread through execute.
            client.execute(() -> {
                if (client.field_1755 instanceof CreditsScreen screen) {
                    screen.setData(payload);
                } else {
                    client.method_1507(new CreditsScreen(payload));
                }
            });
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CreditsScreen.resetState());
        SeltefenTales.LOGGER.info("Module crédits (client) initialisé.");
    }
}
