/*
 * Carries a transaction outcome from server to client as a success flag and a message. CODEC
 * encodes ok and then message through two stock codecs and rebuilds the record with its
 * constructor. method_56479 reports the "shop/result" ID.
 */
package net.seltefen.tales.shop.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * S2C transaction result: a success flag and a message.
 */
public record ShopResultPayload(boolean ok, String message) implements class_8710 {

    public static final class_8710.class_9154<ShopResultPayload> ID =
            new class_8710.class_9154<>(SeltefenTales.id("shop/result"));

    public static final class_9139<class_9129, ShopResultPayload> CODEC = class_9139.method_56435(
            class_9135.field_48547, ShopResultPayload::ok,
            class_9135.field_48554, ShopResultPayload::message,
            ShopResultPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
