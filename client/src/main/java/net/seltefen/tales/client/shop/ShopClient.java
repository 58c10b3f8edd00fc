package net.seltefen.tales.client.shop;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.shop.net.ShopActionPayload;
import net.seltefen.tales.shop.net.ShopResultPayload;
import net.seltefen.tales.shop.net.ShopScreenPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/**
 * Client module "boutiques".
 *
 * <p>Receives the shop contents ({@link ShopScreenPayload}) and opens the
 * {@link ShopScreen}; sends actions
 * and displays their result ({@link ShopResultPayload}) both in chat and on the
 * screen.</p>
 */
@Environment(EnvType.CLIENT)
public final class ShopClient {

    private ShopClient() {
    }

    /**
     * Registers the two shop receivers and a disconnect hook, and logs once they are in place.
     */
    public static void init() {
        // Fill or open the shop screen with the received contents.
        ClientPlayNetworking.registerGlobalReceiver(ShopScreenPayload.ID, (payload, context) -> {
            class_310 client = context.client();
            client.execute(() -> {
                // An open shop screen gets the new contents through setData instead of being
                // reopened. Any other screen, or none, is replaced by a new ShopScreen.
                if (client.field_1755 instanceof ShopScreen shop) {
                    shop.setData(payload);
                } else {
                    client.method_1507(new ShopScreen(payload));
                }
            });
        });

        // Action result: chat + on-screen notice.
        ClientPlayNetworking.registerGlobalReceiver(ShopResultPayload.ID, (payload, context) -> {
            class_310 client = context.client();
            client.execute(() -> onResult(client, payload));
        });

        // ShopScreen.resetState runs on every disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ShopScreen.resetState());
        SeltefenTales.LOGGER.info("Module boutiques (client) initialisé.");
    }

    private static void onResult(class_310 client, ShopResultPayload payload) {
        // A null message becomes an empty string, so the chat line and the notice still appear,
        // colored by ok().
        String msg = payload.message() == null ? "" : payload.message();
        // The chat line is skipped when field_1724 is null; the screen notice below still applies.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(payload.ok() ? ETText.ok(msg) : ETText.err(msg), false);
        }
        if (client.field_1755 instanceof ShopScreen shop) {
            shop.showNotice(msg, !payload.ok());
        }
    }

    /** Sends an action to the server; returns false if the channel is unavailable. */
    static boolean send(ShopActionPayload payload) {
        // Returns false without sending when the channel cannot be sent on this connection.
        if (!ClientPlayNetworking.canSend(ShopActionPayload.ID)) {
            return false;
        }
        ClientPlayNetworking.send(payload);
        return true;
    }
}
