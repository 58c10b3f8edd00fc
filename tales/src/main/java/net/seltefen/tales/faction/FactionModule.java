/*
 * Wires the faction feature into the server in one init call. It registers the network payload
 * types, creates the shared FactionData and FactionService, hands them to ETServices and
 * ServerData, and connects client packets, commands, capital protection, mayor logic and
 * connection events to that service. The service lives in a static field returned by service(),
 * which is null until init has run. On join the service's join handling runs, and when the config
 * allows it and the player still needs a choice, the faction chooser is scheduled after a delay.
 * On disconnect, FactionScreens drops that player's menu state.
 */
package net.seltefen.tales.faction;

import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.faction.net.FactionActionResultPayload;
import net.seltefen.tales.faction.net.FactionChoiceResultPayload;
import net.seltefen.tales.faction.net.FactionChoosePayload;
import net.seltefen.tales.faction.net.FactionInfoActionPayload;
import net.seltefen.tales.faction.net.FactionInfoPayload;
import net.seltefen.tales.faction.net.FactionScreenPayload;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * Initialisation du module factions : enregistre les payloads, construit le
 * service, branche la persistance et les événements (choix à la connexion,
 * protection des capitales), et enregistre les commandes.
 */
public final class FactionModule {
    private static FactionService service;

    private FactionModule() {
    }

    public static void init() {
        // --- payloads réseau ---
        PayloadTypeRegistry.playS2C().register(FactionScreenPayload.ID, FactionScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FactionChoiceResultPayload.ID, FactionChoiceResultPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FactionInfoPayload.ID, FactionInfoPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FactionActionResultPayload.ID, FactionActionResultPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(FactionChoosePayload.ID, FactionChoosePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(FactionInfoActionPayload.ID, FactionInfoActionPayload.CODEC);

        // --- service + persistance ---
        FactionData data = new FactionData();
        // One FactionData instance is shared: the service works on it, and ServerData.register
        // hooks it into loading and saving through its Saveable methods.
        service = new FactionService(data);
        ETServices.registerFactions(service);
        ServerData.register(data);

        // --- réception des actions envoyées par le client ---
        ServerPlayNetworking.registerGlobalReceiver(FactionChoosePayload.ID,
                (payload, context) -> FactionScreens.onChoose(context.player(), service, payload));
        ServerPlayNetworking.registerGlobalReceiver(FactionInfoActionPayload.ID,
                (payload, context) -> FactionScreens.onInfoAction(context.player(), service, payload));

        // --- commandes ---
        FactionCommands.register(service);

        // --- protection des capitales + maires ---
        CapitalProtection.register(service);
        // Capital protection and the mayor logic are set up with the same service instance as the
        // commands.
        MayorService.init(service);

        // --- menu de choix à la connexion (différé) ---
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            try {
                // onJoin runs for every joining player, before the chooser check and whatever that
                // check decides.
                service.onJoin(server, handler.method_32311());
                if (SeltefenTales.config().factions.chooserOnJoin
                        && service.needsChoice(handler.method_32311().method_5667())) {
                    UUID uuid = handler.method_32311().method_5667();
                    // Mods de magie présents : délai plus long avant d'ouvrir le menu.
                    boolean magic = FabricLoader.getInstance().isModLoaded("anima")
                            || FabricLoader.getInstance().isModLoaded("seltefen_anima")
                            || FabricLoader.getInstance().isModLoaded("seltefen_magic");
                    // Math.max makes the delay at least one tick, so a configured 0 or negative
                    // value still runs on the next tick; the magic delay applies when any one of
                    // the three listed mods is loaded.
                    int delay = Math.max(1, magic
                            ? SeltefenTales.config().factions.chooserDelayWithMagicTicks
                            : SeltefenTales.config().factions.chooserDelayTicks);
                    // The task looks the player up again by UUID and opens the chooser only if
                    // they are still online and still need a choice, since they may have left or
                    // chosen during the delay.
                    TickScheduler.runLater(delay, srv -> {
                        class_3222 still = srv.method_3760().method_14602(uuid);
                        if (still != null && service.needsChoice(uuid)) {
                            ETText.send(still, ETText.info("Bienvenue sur Seltefen ! Choisissez votre faction."));
                            FactionScreens.open(still, service);
                        }
                    });
                }
            } catch (RuntimeException e) {
                // A runtime failure in this join handling is logged and not thrown out of the
                // event handler.
                SeltefenTales.LOGGER.error("Erreur à la connexion (factions)", e);
            }
        });

        // --- oublier l'état des menus du joueur à la déconnexion ---
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                FactionScreens.forget(handler.method_32311().method_5667()));

        // The logged count is the number of configured definitions, not the number of faction
        // records in FactionData.
        SeltefenTales.LOGGER.info("Module factions initialisé ({} faction(s) configurée(s), Origins : {}).",
                SeltefenTales.config().factions.definitions.size(),
                OriginsBridge.isOriginsLoaded() ? "présent" : "absent");
    }

    public static FactionService service() {
        // Null until init has run.
        return service;
    }
}
