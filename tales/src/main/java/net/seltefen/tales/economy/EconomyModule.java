/*
 * Wires the economy into the server once at startup. init registers the network payload types,
 * hands the single EconomyService to ServerData and ETServices, routes wallet actions from clients
 * to WalletScreens and registers the commands. The same SERVICE instance is shared by all these
 * paths and exposed through service(). A player who joins gets an account at once and has their
 * balances pushed a little later; a player who disconnects has their sidebar state cleared.
 */
package net.seltefen.tales.economy;

import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.economy.net.BalanceSyncPayload;
import net.seltefen.tales.economy.net.WalletActionPayload;
import net.seltefen.tales.economy.net.WalletResultPayload;
import net.seltefen.tales.economy.net.WalletScreenPayload;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/** Câblage du module économie : service, commandes et synchronisation des soldes. */
public final class EconomyModule {

    /** Délai après la connexion avant d'envoyer les soldes. */
    private static final int JOIN_SYNC_DELAY_TICKS = 20;

    /**
     * Created when the class loads and never replaced, so every caller of service() and every hook
     * set up in init work on the same balances.
     */
    private static final EconomyService SERVICE = new EconomyService();

    private EconomyModule() {
    }

    public static EconomyService service() {
        return SERVICE;
    }

    public static void init() {
        // The payload types are registered before the receiver below, because the Fabric
        // networking API expects a type to be registered before a receiver for it.
        PayloadTypeRegistry.playS2C().register(BalanceSyncPayload.ID, BalanceSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WalletScreenPayload.ID, WalletScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WalletResultPayload.ID, WalletResultPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WalletActionPayload.ID, WalletActionPayload.CODEC);

        ServerData.register(SERVICE);
        ETServices.registerEconomy(SERVICE);

        ServerPlayNetworking.registerGlobalReceiver(WalletActionPayload.ID,
                (payload, context) -> WalletScreens.onAction(context.player(), SERVICE, payload));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                EconomyCommands.register(dispatcher, registryAccess, SERVICE));

        // Arrivée d'un joueur : compte créé, puis soldes synchronisés au client après un court délai.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            UUID uuid = handler.method_32311().method_5667();
            SERVICE.ensureAccount(uuid);
            // 20 ticks is one second at the normal tick rate. The player is looked up again by
            // UUID when the task runs, so nothing is sent if they have left in the meantime.
            TickScheduler.runLater(JOIN_SYNC_DELAY_TICKS, srv ->
                    Players.online(srv, uuid).ifPresent(SERVICE::sync));
        });

        // Départ : on oublie le scoreboard du joueur.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                ScoreboardSidebar.forget(handler.method_32311().method_5667()));

        SeltefenTales.LOGGER.info("Module économie initialisé.");
    }
}
