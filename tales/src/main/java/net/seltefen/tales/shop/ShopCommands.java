/*
 * Registers the player /shop command tree and an admin shop reload subcommand through Fabric's
 * CommandRegistrationCallback, and builds the root shop menu. Each screen-opening path first calls
 * ShopNetworking.open and only builds a chest GUI from AdminShopGui, MarketGui or ChestGui when
 * that call returns false. The sell subcommand reads a price and an optional currency, passes them
 * to ShopService.listHand and turns the ShopResult into a command reply or error. ShopItems
 * receives the registry access on each registration event before any command is added.
 */
package net.seltefen.tales.shop;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.util.ETText;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.class_3222;

/** Registers {@code /shop} ({@code admin}, {@code market}, {@code mine}, {@code sell <prix> [devise]}) and the admin {@code shop reload} subcommand. */
public final class ShopCommands {

    private ShopCommands() {
    }

    /**
     * Registration entry point.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The registry access from each registration event is handed to ShopItems before the
            // commands are registered, so item-text parsing uses the same registries.
            ShopItems.setRegistryAccess(registryAccess);
            dispatcher.register(net.minecraft.class_2170.method_9247("shop")
                    .requires(source -> source.method_43737()) // joueurs seulement
                    .executes(ctx -> {
                        openRoot(ETCommands.player(ctx));
                        return 1;
                    })
                    .then(net.minecraft.class_2170.method_9247("admin")
                            .executes(ctx -> {
                                var player = ETCommands.player(ctx);
                                // Falls back to the chest GUI when ShopNetworking did not open a screen.
                                if (!ShopNetworking.open(player, "admin")) {
                                    // Direct commands pass false as the last argument, while the
                                    // root menu's buttons pass true for the same screens.
                                    AdminShopGui.openCategories(player, false);
                                }
                                return 1;
                            }))
                    .then(net.minecraft.class_2170.method_9247("market")
                            .executes(ctx -> {
                                var player = ETCommands.player(ctx);
                                if (!ShopNetworking.open(player, "market")) {
                                    MarketGui.open(player, MarketGui.View.ALL, 0, false);
                                }
                                return 1;
                            }))
                    .then(net.minecraft.class_2170.method_9247("mine")
                            .executes(ctx -> {
                                var player = ETCommands.player(ctx);
                                if (!ShopNetworking.open(player, "mine")) {
                                    MarketGui.open(player, MarketGui.View.MINE, 0, false);
                                }
                                return 1;
                            }))
                    .then(net.minecraft.class_2170.method_9247("sell")
                            .then(net.minecraft.class_2170.method_9244("prix", LongArgumentType.longArg(1L))
                                    .executes(ctx -> sell(ctx, ""))
                                    .then(net.minecraft.class_2170.method_9244("devise", StringArgumentType.word())
                                            .suggests(ShopCommands::suggestCurrencies)
                                            .executes(ctx -> sell(ctx, StringArgumentType.getString(ctx, "devise")))))));

            // Reload is registered under the tree from ETCommands.admin(), separate from /shop.
            // Its reply counts categories and entries in the configuration that reload returns.
            dispatcher.register(ETCommands.admin()
                    .then(net.minecraft.class_2170.method_9247("shop")
                            .then(net.minecraft.class_2170.method_9247("reload")
                                    .executes(ctx -> {
                                        AdminShopConfig cfg = AdminShopConfig.reload();
                                        return ETCommands.ok(ctx, "Admin shop rechargé : "
                                                + cfg.categories.size() + " catégorie(s), "
                                                + cfg.entryCount() + " objet(s).");
                                    }))));
        });
    }

    /**
     * Root {@code /shop} screen depending on the active modules:
     * single module = straight to it; otherwise a 3-option menu.
     */
    public static void openRoot(class_3222 player) {
        boolean adminEnabled = ShopModule.adminShopEnabled();
        boolean marketEnabled = ShopModule.playerShopEnabled();
        // With both modules off, only an error is sent and no screen is attempted.
        if (!adminEnabled && !marketEnabled) {
            ETText.send(player, ETText.err("Les boutiques sont désactivées sur ce serveur."));
            return;
        }
        // ShopNetworking gets the first try with an empty target, before the single-module
        // shortcuts; when it opens a screen, no chest GUI is built.
        if (ShopNetworking.open(player, "")) return; // screen opened through ShopNetworking
        if (adminEnabled && !marketEnabled) {
            AdminShopGui.openCategories(player, false);
            return;
        }
        if (marketEnabled && !adminEnabled) {
            MarketGui.open(player, MarketGui.View.ALL, 0, false);
            return;
        }
        // Three-row chest of 27 slots: slots 11, 13 and 15 sit in the middle row and 26 is the
        // last slot. fillEmpty then fills every slot left without a button.
        ChestGui gui = new ChestGui(net.minecraft.class_2561.method_43470("Boutiques"), 3);
        // Each click handler defers its action through ShopModule.nextTick instead of opening the
        // next screen inside the click callback.
        gui.setSlot(11, ChestGui.button(net.minecraft.class_1802.field_8687, "Admin shop",
                        List.of("Acheter et vendre des objets au serveur", "Clic : ouvrir")),
                (p, click) -> ShopModule.nextTick(p, () -> AdminShopGui.openCategories(p, true)));
        gui.setSlot(13, ChestGui.button(net.minecraft.class_1802.field_8106, "Marché des joueurs",
                        List.of("Annonces des autres joueurs", "Clic : ouvrir")),
                (p, click) -> ShopModule.nextTick(p, () -> MarketGui.open(p, MarketGui.View.ALL, 0, true)));
        gui.setSlot(15, ChestGui.button(net.minecraft.class_1802.field_8674, "Mes annonces",
                        List.of("Vos objets en vente (clic : retirer)", "Vendre : /shop sell <prix> [devise]")),
                (p, click) -> ShopModule.nextTick(p, () -> MarketGui.open(p, MarketGui.View.MINE, 0, true)));
        gui.setSlot(26, ChestGui.closeButton(), (p, click) -> ShopModule.nextTick(p, () -> gui.close(p)));
        gui.fillEmpty(ChestGui.filler());
        gui.open(player);
    }

    /**
     * {@code /shop sell <prix> [devise]}: lists the held stack on the market.
     */
    private static int sell(CommandContext<class_2168> ctx, String currency) throws CommandSyntaxException {
        class_3222 player = ETCommands.player(ctx);
        // The market check runs before the price is read, so a disabled market fails even with a
        // valid price.
        if (!ShopModule.playerShopEnabled()) return ETCommands.err(ctx, "Le marché des joueurs est désactivé.");
        // The argument was declared with longArg(1L), so the price reaching listHand is at least
        // 1.
        long price = LongArgumentType.getLong(ctx, "prix");
        ShopResult result = ShopService.listHand(player, price, currency);
        // With no devise argument, the currency passed on is an empty string.
        if (!result.success()) {
            // Failure: sent back as a command error.
            ctx.getSource().method_9213(result.chat());
            // A failed listing returns 0 instead of the value from ETCommands.send.
            return 0;
        }
        return ETCommands.send(ctx, result.chat());
    }

    /**
     * Suggests the names of the server's currencies.
     */
    private static CompletableFuture<Suggestions> suggestCurrencies(CommandContext<class_2168> ctx,
                                                                    SuggestionsBuilder builder) {
        // When ShopModule.economy() is empty, the list is empty and no currency names are
        // suggested.
        List<String> names = ShopModule.economy()
                .map(eco -> eco.currencies().stream().map(Currency::name).toList())
                .orElse(List.of());
        // The currency names are handed to class_2172.method_9265 together with the builder to
        // produce the suggestions.
        return class_2172.method_9265(names, builder);
    }
}
