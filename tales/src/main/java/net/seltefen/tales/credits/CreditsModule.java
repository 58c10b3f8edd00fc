/*
 * Registers the credits commands and delivers the credits either as a client screen or as chat
 * text. init() must run first, because it registers the server-to-client payload type that open()
 * sends. Both command names share run(), which writes chat output when the command source has no
 * player and otherwise calls open().
 */
package net.seltefen.tales.credits;

import com.mojang.brigadier.context.CommandContext;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.credits.net.CreditsScreenPayload;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class CreditsModule {
    public static final String COMMAND = "credits";
    public static final String ALIAS = "credit";

    private CreditsModule() {
    }

    public static void init() {
        PayloadTypeRegistry.playS2C().register(CreditsScreenPayload.ID, CreditsScreenPayload.CODEC);
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247(COMMAND).executes(CreditsModule::run));
            dispatcher.register(class_2170.method_9247(ALIAS).executes(CreditsModule::run));
        });
        SeltefenTales.LOGGER.info("Module crédits initialisé (/{}, /{}).", COMMAND, ALIAS);
    }

    /**
     * Both branches return 1, so the command reports success. A source without a player, such as
     * the console, gets each chat line back as feedback.
     */
    private static int run(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        class_3222 player = source.method_44023();
        if (player == null) {
            for (class_2561 line : CreditsContent.chatLines()) {
                source.method_9226(() -> line, false);
            }
            return 1;
        }
        open(player);
        return 1;
    }

    public static void open(class_3222 player) {
        // The short-circuit skips sending when the client lacks the mod. If sending is refused as
        // well, the same lines fall back to chat.
        if (ETNetworking.hasClientMod(player) && ETNetworking.sendIfSupported(player, CreditsContent.payload())) {
            return;
        }
        for (class_2561 line : CreditsContent.chatLines()) {
            ETText.send(player, line);
        }
    }
}
