/*
 * Represents one client-to-server wallet request. The action string chooses the operation, and the
 * same record reuses target, currency, amount and tier, leaving the unused fields empty or zero.
 * The static factories fill those defaults and turn null strings into empty ones.
 * WalletScreens.handle compares action with the constants here and validates the remaining fields
 * itself.
 */
package net.seltefen.tales.economy.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record WalletActionPayload(String action, String target, String currency, long amount, int tier)
        implements class_8710 {
    public static final String PAY = "pay";
    public static final String DAILY = "daily";
    public static final String ECO_GIVE = "eco_give";
    public static final String ECO_TAKE = "eco_take";
    public static final String ECO_SET = "eco_set";
    public static final String CURRENCY_ADD = "currency_add";
    public static final String CURRENCY_REMOVE = "currency_remove";
    public static final String CURRENCY_TIER = "currency_tier";

    public static final String WITHDRAW = "withdraw";
    public static final String DEPOSIT = "deposit";

    /**
     * Caps each of the three strings in the codec, and WalletScreens.handle repeats the same
     * length check before acting.
     */
    public static final int MAX_STRING = 64;

    public static final class_8710.class_9154<WalletActionPayload> ID =
            new class_8710.class_9154(SeltefenTales.id("economy/wallet_action"));
    public static final class_9139<class_9129, WalletActionPayload> CODEC = class_9139.method_56906(
            class_9135.method_56364(MAX_STRING), WalletActionPayload::action,
            class_9135.method_56364(MAX_STRING), WalletActionPayload::target,
            class_9135.method_56364(MAX_STRING), WalletActionPayload::currency,
            class_9135.field_48551, WalletActionPayload::amount,
            class_9135.field_48550, WalletActionPayload::tier,
            WalletActionPayload::new
    );

    /**
     * Payments send tier as 0, since it is not used for them.
     */
    public static WalletActionPayload pay(String target, String currency, long amount) {
        return new WalletActionPayload(PAY, target == null ? "" : target,
                currency == null ? "" : currency, amount, 0);
    }

    /**
     * Serves both WITHDRAW and DEPOSIT through the action argument; the target is always empty.
     */
    public static WalletActionPayload physical(String action, String currency, long amount) {
        return new WalletActionPayload(action, "", currency == null ? "" : currency, amount, 0);
    }

    public static WalletActionPayload daily() {
        return new WalletActionPayload(DAILY, "", "", 0, 0);
    }

    /**
     * Builds the three admin balance actions without clamping, because the server checks the
     * amount range and the target name.
     */
    public static WalletActionPayload eco(String action, String target, String currency, long amount) {
        return new WalletActionPayload(action, target == null ? "" : target,
                currency == null ? "" : currency, amount, 0);
    }

    /**
     * The currency name travels in the currency field, with target empty and amount 0; the server
     * takes the icon from the player's hand.
     */
    public static WalletActionPayload currencyAdd(String name, int tier) {
        return new WalletActionPayload(CURRENCY_ADD, "", name == null ? "" : name, 0, tier);
    }

    public static WalletActionPayload currencyTier(String name, int tier) {
        return new WalletActionPayload(CURRENCY_TIER, "", name == null ? "" : name, 0, tier);
    }

    public static WalletActionPayload currencyRemove(String name) {
        return new WalletActionPayload(CURRENCY_REMOVE, "", name == null ? "" : name, 0, 0);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
