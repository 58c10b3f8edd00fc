/*
 * Connects the shop screen on the client to the server-side shop logic. register declares the
 * three payload types and routes each incoming action to onAction. open and onAction share the
 * "shop" cooldown key in PayloadGuard, so a screen request and a click throttle each other. An
 * accepted action runs, then the whole screen is rebuilt from the current admin shop configuration
 * and market listings and sent back, followed by a result message when the action produced one.
 */
package net.seltefen.tales.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.net.PayloadGuard;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.shop.net.ShopActionPayload;
import net.seltefen.tales.shop.net.ShopResultPayload;
import net.seltefen.tales.shop.net.ShopScreenPayload;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

/**
 * Routes shop interactions and builds shop screens. Buying and selling are not performed
 * here: each validated action delegates to {@link ShopService} or {@link ShopAdmin}. This
 * layer only snapshots the shops into a screen payload and surfaces what they report.
 */
public final class ShopNetworking {

    private ShopNetworking() {
    }

    /**
     * Both server-to-client types and the client-to-server type are declared before the receiver
     * is bound; ShopModule.init calls this once during module setup.
     */
    static void register() {
        PayloadTypeRegistry.playS2C().register(ShopScreenPayload.ID, ShopScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopResultPayload.ID, ShopResultPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ShopActionPayload.ID, ShopActionPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ShopActionPayload.ID,
                (payload, context) -> onAction(context.player(), payload));
    }

    /**
     * Opens the shop screen for a player on the given view. Returns false when the client
     * lacks the mod or both shops are disabled.
     *
     * @param tab initial view: "admin", "market" or "mine"
     */
    public static boolean open(class_3222 player, String tab) {
        if (!ETNetworking.hasClientMod(player)) {
            return false;
        }
        if (!ShopModule.adminShopEnabled() && !ShopModule.playerShopEnabled()) {
            return false;
        }
        // A throttled request still returns true, so it counts as handled even though no screen is
        // sent.
        if (!PayloadGuard.accept(player, "shop", PayloadGuard.SCREEN_COOLDOWN_MS)) {
            return true;
        }
        return ETNetworking.sendIfSupported(player, build(player, tab));
    }

    /**
     * A disabled shop is sent as an empty list rather than left out, and the two flags tell the
     * client which views to show. A negative maxListingsPerPlayer is sent as 0, and a null tab
     * becomes "".
     */
    static ShopScreenPayload build(class_3222 player, String initialTab) {
        boolean adminEnabled = ShopModule.adminShopEnabled();
        boolean marketEnabled = ShopModule.playerShopEnabled();
        List<ShopScreenPayload.Category> categories = adminEnabled ? categories(player) : List.of();
        List<ShopScreenPayload.Listing> listings = marketEnabled ? listings(player) : List.of();
        int maxListings = Math.max(0, SeltefenTales.config().shop.maxListingsPerPlayer);
        return new ShopScreenPayload(
                initialTab == null ? "" : initialTab,
                adminEnabled, marketEnabled, categories, listings, maxListings, ETCommands.isAdmin(player));
    }

    /**
     * Categories keep their configuration order, so a category index sent back by the client
     * points at the same configuration position, up to MAX_CATEGORIES.
     */
    private static List<ShopScreenPayload.Category> categories(class_3222 player) {
        var config = ShopModule.adminShop();
        var out = new ArrayList<ShopScreenPayload.Category>();
        for (var category : config.categories) {
            if (out.size() >= ShopScreenPayload.MAX_CATEGORIES) {
                SeltefenTales.LOGGER.warn("Admin shop : plus de {} catégories, écran tronqué pour {}.",
                        ShopScreenPayload.MAX_CATEGORIES, player.method_7334().getName());
                break;
            }
            // A category whose icon does not resolve to an item gets a fixed fallback icon, so the
            // tab is still drawn.
            var icon = ItemStacks.stackOf(category.icon, 1);
            if (icon.method_7960()) {
                icon = new class_1799(class_1802.field_8106);
            }
            var entries = new ArrayList<ShopScreenPayload.Entry>();
            for (var entry : category.entries) {
                // Entries past MAX_ENTRIES are dropped with a warning; the rows kept stay aligned
                // with the configuration indices.
                if (entries.size() >= ShopScreenPayload.MAX_ENTRIES) {
                    SeltefenTales.LOGGER.warn("Admin shop : plus de {} objets dans « {} », écran tronqué.",
                            ShopScreenPayload.MAX_ENTRIES, category.name);
                    break;
                }
                // The entry builds its stack with the player's registry lookup, which lets data
                // components be read.
                var stack = entry.stack(player.method_56673());
                if (stack.method_7960()) {
                    // Unknown item: keep the row with an empty stack so indices stay consistent.
                    entries.add(new ShopScreenPayload.Entry(class_1799.field_8037, 0, 0, ""));
                    continue;
                }
                // The currency is sent as the label from ShopService.shownCurrency, cut to 256
                // characters.
                entries.add(new ShopScreenPayload.Entry(stack, entry.buy, entry.sell,
                        truncate(ShopService.shownCurrency(entry.currency))));
            }
            out.add(new ShopScreenPayload.Category(truncate(category.name), icon, entries));
        }
        return out;
    }

    /**
     * Listings appear in the order the market returns them, cut at MAX_LISTINGS, and each one
     * records whether the viewer is its seller.
     */
    private static List<ShopScreenPayload.Listing> listings(class_3222 player) {
        var server = player.method_5682();
        var me = player.method_5667();
        var out = new ArrayList<ShopScreenPayload.Listing>();
        for (var listing : ShopModule.market().listings()) {
            if (out.size() >= ShopScreenPayload.MAX_LISTINGS) {
                SeltefenTales.LOGGER.warn("Marché : plus de {} annonces, écran tronqué pour {}.",
                        ShopScreenPayload.MAX_LISTINGS, player.method_7334().getName());
                break;
            }
            boolean mine = listing.seller().equals(me);
            // The viewer's own listings use the viewer's profile name. Other sellers are named
            // through Players.nameOf, or by the first 8 characters of their UUID when the player
            // has no server.
            String seller = mine
                    ? player.method_7334().getName()
                    : server == null ? listing.seller().toString().substring(0, 8) : Players.nameOf(server, listing.seller());
            out.add(new ShopScreenPayload.Listing(listing.id(), truncate(seller), listing.stack().method_7972(),
                    listing.price(), truncate(listing.currency()), mine));
        }
        return out;
    }

    /**
     * Caps every string sent in the screen payload at 256 characters: a 300-character category
     * name keeps its first 256, and null becomes "".
     */
    private static String truncate(String value) {
        if (value == null) {
            return "";
        }
        return value.length() <= 256 ? value : value.substring(0, 256);
    }

    // ---- interaction handling -----------------------------------------------------------

    private static void onAction(class_3222 player, ShopActionPayload payload) {
        // Because this shares the cooldown with open, an action that arrives too soon is dropped
        // silently: nothing is run, no screen is rebuilt and no result is sent.
        if (!PayloadGuard.accept(player, "shop", PayloadGuard.SCREEN_COOLDOWN_MS)) {
            return;
        }
        // A null action becomes "", which matches no case and ends in the unknown-action branch.
        String action = payload.action() == null ? "" : payload.action();
        // The payload carries whatever action id it claims: refuse admin actions from clients
        // that lack the permission rather than relying on the button being hidden.
        if (action.startsWith("admin_") && !ETCommands.isAdmin(player)) {
            SeltefenTales.LOGGER.warn("Boutiques : action admin « {} » refusée à {} (droits insuffisants).",
                    action, player.method_7334().getName());
            ETNetworking.sendIfSupported(player,
                    new ShopResultPayload(false, "Action réservée aux administrateurs."));
            return;
        }
        ShopResult result;
        // buy, sell and the admin actions except admin_remove_listing return to the admin view.
        // refresh uses "" and produces no result message.
        String afterTab = "admin";
        switch (action) {
            case "buy" -> result = ShopService.buy(player, payload.category(), payload.entry(),
                    payload.quantity(), payload.price(), payload.currency());
            case "sell" -> result = ShopService.sell(player, payload.category(), payload.entry(),
                    payload.quantity(), payload.price(), payload.currency());
            // Market purchases return to the market view and sales management returns to "mine",
            // so the client lands where the change is visible.
            case "market_buy" -> {
                afterTab = "market";
                result = ShopService.marketBuy(player, payload.listingId(), payload.price(), payload.currency());
            }
            case "market_cancel" -> {
                afterTab = "mine";
                result = ShopService.marketCancel(player, payload.listingId());
            }
            // Both listing actions check price and currency here before any item is taken from the
            // player.
            case "list_slot" -> {
                afterTab = "mine";
                result = listSlot(player, payload);
            }
            case "list_hand" -> {
                afterTab = "mine";
                result = listHand(player, payload);
            }
            // Refresh only rebuilds the screen; with a null result, no log line and no result
            // payload are produced.
            case "refresh" -> {
                afterTab = "";
                result = null;
            }
            case "admin_reload" -> result = ShopService.adminReload(player);
            case "admin_remove_listing" -> {
                afterTab = "market";
                result = ShopService.adminRemoveListing(player, payload.listingId());
            }
            case "admin_entry_add" -> result = ShopAdmin.addEntry(player, payload.category(),
                    payload.quantity(), payload.price(), payload.sell(), payload.currency());
            case "admin_entry_add_text" -> result = ShopAdmin.addEntryText(player, payload.category(),
                    payload.name(), payload.quantity(), payload.price(), payload.sell(), payload.currency());
            case "admin_entry_edit" -> result = ShopAdmin.editEntry(player, payload.category(),
                    payload.entry(), payload.quantity(), payload.price(), payload.sell(), payload.currency());
            case "admin_entry_remove" -> result = ShopAdmin.removeEntry(player, payload.category(), payload.entry());
            case "admin_category_add" -> result = ShopAdmin.addCategory(player, payload.name());
            case "admin_category_rename" -> result = ShopAdmin.renameCategory(player,
                    payload.category(), payload.name());
            case "admin_category_remove" -> result = ShopAdmin.removeCategory(player, payload.category());
            // An unknown action is logged and left without a reply: no screen rebuild and no
            // result payload.
            default -> {
                SeltefenTales.LOGGER.warn("Boutiques : action inconnue « {} » reçue de {}.",
                        action, player.method_7334().getName());
                return;
            }
        }
        if (result != null) {
            SeltefenTales.LOGGER.debug("Boutiques : {} → {} : {}",
                    player.method_7334().getName(), action, result.plain());
        }
        // The screen is rebuilt after the action has run, so it shows the new state. It is sent
        // before the result, so the client gets the fresh data and then the message.
        ETNetworking.sendIfSupported(player, build(player, afterTab));
        if (result != null) {
            ETNetworking.sendIfSupported(player, new ShopResultPayload(result.success(), result.plain()));
        }
    }

    private static ShopResult listHand(class_3222 player, ShopActionPayload payload) {
        var problem = checkListing(payload);
        if (problem.isPresent()) {
            return ShopResult.fail(problem.get());
        }
        return ShopService.listHand(player, payload.price(), listingCurrency(payload));
    }

    /**
     * The payload's entry field is passed as the slot, and quantity is passed along unchanged for
     * ShopService to apply.
     */
    private static ShopResult listSlot(class_3222 player, ShopActionPayload payload) {
        var problem = checkListing(payload);
        if (problem.isPresent()) {
            return ShopResult.fail(problem.get());
        }
        return ShopService.listSlot(player, payload.entry(), payload.quantity(),
                payload.price(), listingCurrency(payload));
    }

    /**
     * Null becomes "", which means the primary currency. Other keys are trimmed and lowercased
     * with the default locale before the lookup and before being stored on the listing.
     */
    private static String listingCurrency(ShopActionPayload payload) {
        return payload.currency() == null ? "" : payload.currency().trim().toLowerCase();
    }

    /**
     * The price must lie in 1..maxTransaction inclusive. With a maximum of 1000, a price of 0
     * fails, 1000 passes and 1001 fails.
     */
    private static Optional<String> checkListing(ShopActionPayload payload) {
        long price = payload.price();
        if (price <= 0) {
            return Optional.of("Le prix doit être supérieur à 0.");
        }
        if (price > ShopModule.maxTransaction()) {
            return Optional.of("Prix trop élevé (maximum : " + ETText.number(ShopModule.maxTransaction()) + ").");
        }
        String currency = listingCurrency(payload);
        // An empty key skips the lookup. A non-empty key fails both when the currency is unknown
        // and when no economy service is available, because resolveCurrency then returns empty.
        if (!currency.isEmpty() && ShopModule.resolveCurrency(currency).isEmpty()) {
            return Optional.of("Devise inconnue : " + currency);
        }
        return Optional.empty();
    }
}
