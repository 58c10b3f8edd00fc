/*
 * Gives the wallet screen the milliseconds left on the daily action, the names of other online
 * players to choose as targets, and whether admin actions may be offered. Admin rights are still
 * checked on the server for every request.
 */
package net.seltefen.tales.economy.net;

import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record WalletScreenPayload(long dailyRemainingMillis, List<String> onlinePlayers, boolean isAdmin)
        implements class_8710 {
    /**
     * Both caps are enforced by the codec and by WalletScreens.payload, which skips names longer
     * than MAX_NAME and stops at MAX_PLAYERS, so the list it builds stays within them.
     */
    public static final int MAX_PLAYERS = 1024;
    public static final int MAX_NAME = 64;

    public static final class_8710.class_9154<WalletScreenPayload> ID =
            new class_8710.class_9154(SeltefenTales.id("economy/wallet_screen"));
    public static final class_9139<class_9129, WalletScreenPayload> CODEC = class_9139.method_56436(
            class_9135.field_48551, WalletScreenPayload::dailyRemainingMillis,
            class_9135.method_56364(MAX_NAME).method_56433(class_9135.method_58000(MAX_PLAYERS)),
            WalletScreenPayload::onlinePlayers,
            class_9135.field_48547, WalletScreenPayload::isAdmin,
            WalletScreenPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
