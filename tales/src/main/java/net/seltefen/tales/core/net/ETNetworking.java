package net.seltefen.tales.core.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Enregistrement central des canaux réseau d'Seltefen Tales.
 */

public final class ETNetworking {

    private ETNetworking() {
    }

    /**
     * Enregistre les types de charges utiles et initialise le garde-fou.
     */
    public static void init() {

        // s2c — sert à détecter si le client possède le mod
        PayloadTypeRegistry.playS2C().register(ClientPresentPayload.ID, ClientPresentPayload.CODEC);

        // The guard's disconnect and shutdown hooks are registered here. Calling init twice
        // registers them twice.
        PayloadGuard.init();
    }

    /**
     * {@code true} si le joueur a un client d'Seltefen Tales (il accepte le canal de présence).
     */
    public static boolean hasClientMod(class_3222 player) {
        // Only checks that the client declared the presence channel. Nothing is ever sent on it.
        return ServerPlayNetworking.canSend(player, ClientPresentPayload.ID);
    }

    /**
     * Envoie {@code payload} seulement si le joueur accepte ce canal.
     *
     * @return {@code true} si la charge utile a été envoyée, {@code false} sinon.
     */
    public static boolean sendIfSupported(class_3222 player, class_8710 payload) {
        // The check uses the payload's own channel. Unsupported payloads are dropped without
        // error, and the caller gets false.
        if (!ServerPlayNetworking.canSend(player, payload.method_56479())) {
            return false;
        }
        ServerPlayNetworking.send(player, payload);
        return true;
    }
}
