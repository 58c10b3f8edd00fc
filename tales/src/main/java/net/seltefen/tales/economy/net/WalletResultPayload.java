/*
 * Tells the client whether a wallet action succeeded and gives the message to show.
 * WalletScreens.onAction sends it after each handled request and, for failures only, falls back to
 * chat when it cannot be delivered.
 */
package net.seltefen.tales.economy.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record WalletResultPayload(boolean ok, String message) implements class_8710 {
    public static final class_8710.class_9154<WalletResultPayload> ID =
            new class_8710.class_9154(SeltefenTales.id("economy/wallet_result"));
    /**
     * Encodes the flag first, then the message, and decodes them in the same order.
     */
    public static final class_9139<class_9129, WalletResultPayload> CODEC = class_9139.method_56435(
            class_9135.field_48547, WalletResultPayload::ok,
            class_9135.field_48554, WalletResultPayload::message,
            WalletResultPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
