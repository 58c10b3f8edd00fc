/*
 * Client entry point, run once at client start: it registers an empty receiver for the
 * ClientPresentPayload channel, then calls each feature module's static init in turn, and each
 * module registers its own packet receivers, disconnect hooks and rendering. A log line confirms
 * that the whole sequence completed.
 */
package net.seltefen.tales.client;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.client.credits.CreditsClient;
import net.seltefen.tales.client.economy.EconomyClient;
import net.seltefen.tales.client.faction.FactionClient;
import net.seltefen.tales.client.plot.PlotClient;
import net.seltefen.tales.client.schematic.SchematicClient;
import net.seltefen.tales.client.shop.ShopClient;
import net.seltefen.tales.client.wand.WandClient;
import net.seltefen.tales.core.net.ClientPresentPayload;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Point d'entrée client. Initialise les modules client (économie, HUD…).
 */
@Environment(EnvType.CLIENT)
public final class SeltefenTalesClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // The handler ignores the payload, but registering it lets the client accept packets on
        // this channel.
        ClientPlayNetworking.registerGlobalReceiver(
                ClientPresentPayload.ID,
                (payload, context) -> {
                    // Aucun traitement côté client.
                });

        EconomyClient.init();
        FactionClient.init();
        WandClient.init();
        PlotClient.init();
        SchematicClient.init();
        ShopClient.init();
        CreditsClient.init();

        SeltefenTales.LOGGER.info("Tailes (client) initialisé.");
    }
}
