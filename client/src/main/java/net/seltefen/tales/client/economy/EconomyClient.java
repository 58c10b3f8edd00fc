package net.seltefen.tales.client.economy;

import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.economy.EconomyFormat;
import net.seltefen.tales.economy.net.BalanceSyncPayload;
import net.seltefen.tales.economy.net.WalletActionPayload;
import net.seltefen.tales.economy.net.WalletResultPayload;
import net.seltefen.tales.economy.net.WalletScreenPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Initialisation client du système d'économie : réception des paquets, vidage à la
 * déconnexion, et rendu du HUD monnaie. Le rendu n'encapsule aucune logique de solde :
 * il consomme uniquement {@link ClientBalances} (cache alimenté par le paquet serveur).
 */
@Environment(EnvType.CLIENT)
public final class EconomyClient {

    private static final int MARGIN = 4;
    private static final int ICON_SIZE = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int BACKGROUND = 0x60000000;
    private static final int TEXT_COLOR = 0xFFFFFF;

    private EconomyClient() {}

    public static void init() {
        // Réception d'une synchronisation de cache.
        ClientPlayNetworking.registerGlobalReceiver(BalanceSyncPayload.ID,
                (payload, context) -> ClientBalances.set(payload.entries()));

        // Réception de l'écran portefeuille : ouvre l'écran, ou le met à jour s'il est déjà affiché.
        ClientPlayNetworking.registerGlobalReceiver(WalletScreenPayload.ID,
                (payload, context) -> {
                    class_310 client = context.client();
                    client.execute(() -> {
                        // Same rule as the credits page: an open WalletScreen is updated in place,
                        // so a resend does not reopen it.
                        if (client.field_1755 instanceof WalletScreen screen) {
                            screen.setData(payload);
                        } else {
                            client.method_1507(new WalletScreen(payload));
                        }
                    });
                });

        // Réception du résultat d'une action portefeuille : alimente l'écran, ou un feedback tchat.
        ClientPlayNetworking.registerGlobalReceiver(WalletResultPayload.ID,
                (payload, context) -> {
                    class_310 client = context.client();
                    client.execute(() -> onWalletResult(client, payload));
                });

        // Vidange du cache à la déconnexion → plus d'accumulation entre sessions.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Both the balance cache and the wallet screen state are reset, so nothing carries
            // over to the next server.
            ClientBalances.clear();
            WalletScreen.resetState();
        });

        // HUD monnaie — rendu conditionnel à la config et à la présence de soldes.
        HudRenderCallback.EVENT.register(EconomyClient::render);
    }

    /** Achemine un résultat serveur vers l'écran portefeuille, ou un message tchat sinon. */
    private static void onWalletResult(class_310 client, WalletResultPayload payload) {
        // A null message becomes empty, so the screen and chat always receive a string.
        String message = payload.message() == null ? "" : payload.message();
        // An open WalletScreen gets every result, success or failure. Otherwise only failures
        // reach chat, and only when field_1724 is set.
        if (client.field_1755 instanceof WalletScreen screen) {
            screen.onResult(payload.ok(), message);
        } else if (!payload.ok() && client.field_1724 != null) {
            client.field_1724.method_7353(ETText.err(message), false);
        }
    }

    /** Envoie une action portefeuille au serveur si le canal est présent. */
    static boolean send(WalletActionPayload payload) {
        // Returns false without sending when the server has no receiver for the channel, so
        // callers can tell nothing went out.
        if (!ClientPlayNetworking.canSend(WalletActionPayload.ID)) return false;
        ClientPlayNetworking.send(payload);
        return true;
    }

    /** Dessine les soldes en haut à droite de l'écran, une ligne par devise. */
    private static void render(class_332 context, class_9779 tickCounter) {
        // Checked first so that disabling the HUD in config skips all work.
        if (!SeltefenTales.config().sidebar.hudEnabled) return;
        List<BalanceSyncPayload.Entry> entries = ClientBalances.entries();
        if (entries.isEmpty()) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        // Masqué quand le HUD est caché ou que l'écran de débogage est affiché.
        if (client.field_1690.field_1842 || client.method_53526().method_53536()) return;

        class_327 font = client.field_1772;
        // Rows are right-aligned. The icon takes the last 16 px before the margin, and the text
        // ends 3 px to its left.
        int right = context.method_51421() - MARGIN;
        int y = MARGIN;

        for (BalanceSyncPayload.Entry entry : entries) {
            class_2561 text = class_2561.method_43470(EconomyFormat.displayName(entry.name()) + " ")
                    .method_27692(EconomyFormat.tierColor(entry.tier()))
                    .method_10852(class_2561.method_43470(EconomyFormat.amount(entry.amount())).method_27692(class_124.field_1068));

            int textWidth = font.method_27525(text);
            int iconX = right - ICON_SIZE;
            int textX = iconX - 3 - textWidth;
            // Text is centred vertically on the 16 px icon. Rows sit 18 px apart, leaving a 2 px
            // gap between backgrounds.
            int textY = y + (ICON_SIZE - font.field_2000) / 2;

            // The background spans from 3 px left of the text to 2 px past the margin line, and 1
            // px above and below the icon.
            context.method_25294(textX - 3, y - 1, right + 2, y + ICON_SIZE + 1, BACKGROUND);
            context.method_27535(font, text, textX, textY, TEXT_COLOR);
            if (!entry.icon().method_7960()) {
                context.method_51427(entry.icon(), iconX, y);
            }
            y += ROW_HEIGHT;
        }
    }
}
