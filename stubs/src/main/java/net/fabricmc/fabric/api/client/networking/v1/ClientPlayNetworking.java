/** Stand-in for Fabric API's ClientPlayNetworking: client receivers of server payloads, and sending payloads from the current client to the server through the registered C2S codec. */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** Returns false if a receiver is already registered for this id. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().has(id)) {
            throw new IllegalArgumentException("Cannot register a receiver for " + id + ": the payload is not registered in playS2C");
        }
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static boolean hasGlobalReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id);
    }

    /** True when the current client is connected and the server registered a receiver for the id. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1724 != null && ServerPlayNetworking.hasGlobalReceiver(id);
    }

    /** Sends from the current client: encoded, decoded, then handled by the server receiver for its player at the server's next tick. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            throw new IllegalStateException("Cannot send " + payload.method_56479() + " while not in game");
        }
        class_8710 received = PayloadTypeRegistry.playC2S().transmit(payload);
        class_3222 player = client.field_1724.serverPlayer();
        player.method_5682().receive(() -> ServerPlayNetworking.receive(player, received));
    }

    /** Runs this client's receiver for a payload from the server, with this client current; unknown ids are dropped. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_310 client, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return;
        }
        class_310 previous = class_310.method_1551();
        class_310.switchTo(client);
        try {
            handler.receive(payload, new ContextImpl(client, client.field_1724));
        } finally {
            class_310.switchTo(previous);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }

    private record ContextImpl(class_310 client, class_746 player) implements Context {
    }
}
