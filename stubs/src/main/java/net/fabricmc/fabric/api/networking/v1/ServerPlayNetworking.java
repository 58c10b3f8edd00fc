/** Stand-in for Fabric API's ServerPlayNetworking: server receivers of client payloads, and sending payloads to a player's client through the registered S2C codec. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** Returns false if a receiver is already registered for this id. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().has(id)) {
            throw new IllegalArgumentException("Cannot register a receiver for " + id + ": the payload is not registered in playC2S");
        }
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static boolean hasGlobalReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id);
    }

    /** True when the player's client runs this mod and registered a receiver for the id. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return player.client != null && ClientPlayNetworking.hasGlobalReceiver(id);
    }

    /** Encodes and decodes the payload; a client without a receiver for it drops it. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().transmit(payload);
        if (player.client != null) {
            ClientPlayNetworking.receive(player.client, received);
        }
    }

    /** Runs the server receiver for a payload that arrived from this player's client; unknown ids are dropped. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, () -> player);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}
