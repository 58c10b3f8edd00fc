package net.seltefen.tales.shop;

import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.api.economy.EconomyApi;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.TickScheduler;
import net.minecraft.class_3222;

/**
 * Module wiring: loads the admin shop configuration, registers the player market, the
 * networking and the commands, and resolves the {@link EconomyApi} service at runtime
 * (it may be absent).
 */
public final class ShopModule {

    /**
     * The single market instance: it is registered with ServerData in init and handed out by
     * market().
     */
    private static final PlayerMarket MARKET = new PlayerMarket();

    private ShopModule() {
    }

    public static void init() {
        // The admin shop configuration is loaded before networking and commands are registered.
        // Its category count is logged below.
        var adminShop = AdminShopConfig.reload();
        ServerData.register(MARKET);
        ShopNetworking.register();
        ShopCommands.register();
        SeltefenTales.LOGGER.info("Module boutiques initialisé ({} catégorie(s) d'admin shop).", adminShop.categories.size());
    }

    public static AdminShopConfig adminShop() {
        return AdminShopConfig.current();
    }

    public static PlayerMarket market() {
        return MARKET;
    }

    public static boolean adminShopEnabled() {
        return SeltefenTales.config().shop.adminShopEnabled;
    }

    public static boolean playerShopEnabled() {
        return SeltefenTales.config().shop.playerShopEnabled;
    }

    public static long maxTransaction() {
        return SeltefenTales.config().economy.maxTransaction;
    }

    /**
     * The economy service, or empty when none is available.
     */
    public static Optional<EconomyApi> economy() {
        // A missing economy service shows up as a NullPointerException from ETServices. Any other
        // exception still propagates.
        try {
            return Optional.of(ETServices.economy());
        } catch (NullPointerException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Resolves a currency key to its definition. An absent key means the primary currency.
     */
    public static Optional<Currency> resolveCurrency(String key) {
        var service = economy();
        if (service.isEmpty()) {
            return Optional.empty();
        }
        if (key == null || key.isBlank()) {
            return service.get().primaryCurrency();
        }
        // Keys are trimmed and lowercased before lookup. currencyLabel passes its key through
        // unchanged.
        return service.get().currency(key.trim().toLowerCase());
    }

    /**
     * The display name of a currency key, or the key itself when the currency is unknown.
     */
    public static String currencyLabel(String key) {
        return economy().flatMap(service -> service.currency(key)).map(Currency::displayName).orElse(key);
    }

    /**
     * Runs an action one tick later, skipped if the player has been removed or disconnected by then.
     */
    public static void nextTick(class_3222 player, Runnable action) {
        // The player is checked when the action runs, one tick later, not when it is scheduled.
        TickScheduler.runLater(1, server -> {
            if (!player.method_31481() && !player.method_14239()) {
                action.run();
            }
        });
    }
}
