/*
 * Registers the economy's chat commands and turns each parsed command into a call on
 * EconomyService, EconomyActions, PhysicalCurrency or WalletScreens. register builds every tree
 * once, sharing one EconomyService and two suggestion providers. Each executes lambda hands the
 * context to a private handler, which reads its arguments back by name. Most handlers reply
 * through feedback, which maps an EconomyActions.Result to a success or error message; balance and
 * currencyList build multi-line text themselves. The argument names used in the trees ("player",
 * "amount", "currency", "name", "item", "tier") must match the names the handlers read, or the
 * lookup fails at run time.
 */
package net.seltefen.tales.economy;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Players;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2287;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

/** Commandes économie : /pay, /eco, /balance, /bal, /wallet, /money, /daily, /currency. */
final class EconomyCommands {

    private EconomyCommands() {}

    static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, EconomyService eco) {
        // Both providers are evaluated on each suggestion request, so currencies added or removed
        // later appear without registering again. They are only hints: the word arguments accept
        // any text, so handlers still receive unknown player or currency names and must reject
        // them.
        SuggestionProvider<class_2168> currencies = (ctx, builder) -> class_2172.method_9265(eco.currencyNames(), builder);
        SuggestionProvider<class_2168> players = (ctx, builder) -> class_2172.method_9265(ctx.getSource().method_9262(), builder);

        // /pay <player> <amount> [currency]: the amount must be at least 1 at parse time, so /pay
        // Alex 0 fails before pay runs. Without the trailing currency, pay receives null and the
        // choice is left to EconomyActions.pay.
        dispatcher.register(class_2170.method_9247("pay")
                .then(class_2170.method_9244("player", StringArgumentType.word()).suggests(players)
                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                .executes(ctx -> pay(ctx, eco, null))
                                .then(class_2170.method_9244("currency", StringArgumentType.word()).suggests(currencies)
                                        .executes(ctx -> pay(ctx, eco, StringArgumentType.getString(ctx, "currency")))))));

        // Two separate roots of identical shape are built, so /balance and /bal both accept the
        // same optional player argument.
        dispatcher.register(balanceTree("balance", eco, players));
        dispatcher.register(balanceTree("bal", eco, players));

        // /wallet alone shows the caller's balances. withdraw only executes once both currency and
        // amount are given, while deposit also executes with the currency alone, which is why
        // physical has to tolerate a missing amount.
        dispatcher.register(class_2170.method_9247("wallet")
                .executes(ctx -> balance(ctx, eco, false))
                .then(class_2170.method_9247("withdraw")
                        .then(class_2170.method_9244("currency", StringArgumentType.word()).suggests(currencies)
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> physical(ctx, eco, true)))))
                .then(class_2170.method_9247("deposit")
                        .then(class_2170.method_9244("currency", StringArgumentType.word()).suggests(currencies)
                                .executes(ctx -> physical(ctx, eco, false))
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> physical(ctx, eco, false))))));

        // /money goes through the same self-balance path as /wallet, so it may open the wallet
        // screen instead of printing text.
        dispatcher.register(class_2170.method_9247("money").executes(ctx -> balance(ctx, eco, false)));
        dispatcher.register(class_2170.method_9247("daily").executes(ctx -> daily(ctx, eco)));

        // Only add, tier and remove are gated by ETCommands::isAdmin; list has no requirement.
        // Tiers below EconomyService.MIN_TIER are rejected while parsing, so the handlers never
        // see them.
        dispatcher.register(class_2170.method_9247("currency")
                .then(class_2170.method_9247("add").requires(ETCommands::isAdmin)
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .then(class_2170.method_9244("item", class_2287.method_9776(registryAccess))
                                        .then(class_2170.method_9244("tier", IntegerArgumentType.integer(EconomyService.MIN_TIER))
                                                .executes(ctx -> currencyAdd(ctx, eco))))))
                .then(class_2170.method_9247("tier").requires(ETCommands::isAdmin)
                        .then(class_2170.method_9244("name", StringArgumentType.word()).suggests(currencies)
                                .then(class_2170.method_9244("tier", IntegerArgumentType.integer(EconomyService.MIN_TIER))
                                        .executes(ctx -> currencyTier(ctx, eco)))))
                .then(class_2170.method_9247("remove").requires(ETCommands::isAdmin)
                        .then(class_2170.method_9244("name", StringArgumentType.word()).suggests(currencies)
                                .executes(ctx -> currencyRemove(ctx, eco))))
                .then(class_2170.method_9247("list").executes(ctx -> currencyList(ctx, eco))));

        // give, take and set hang under eco on the ETCommands.admin() root. Here the amount may be
        // 0, for example set Alex gold 0, whereas /pay requires at least 1.
        dispatcher.register(ETCommands.admin()
                .then(class_2170.method_9247("eco")
                        .then(adminOp("give", eco, players, currencies))
                        .then(adminOp("take", eco, players, currencies))
                        .then(adminOp("set", eco, players, currencies))));
    }

    /** /balance et /bal : solde soi-même (joueur) ou celui d'un autre. */
    private static LiteralArgumentBuilder<class_2168> balanceTree(String literal, EconomyService eco,
                                                                 SuggestionProvider<class_2168> players) {
        // The other flag chosen here is what tells balance whether to read the "player" argument;
        // the bare form must pass false because that argument does not exist on it.
        return class_2170.method_9247(literal)
                .executes(ctx -> balance(ctx, eco, false))
                .then(class_2170.method_9244("player", StringArgumentType.word()).suggests(players)
                        .executes(ctx -> balance(ctx, eco, true)));
    }

    private static LiteralArgumentBuilder<class_2168> adminOp(String op, EconomyService eco,
                                                             SuggestionProvider<class_2168> players,
                                                             SuggestionProvider<class_2168> currencies) {
        // The same player, currency and amount chain is built for each op, so give, take and set
        // differ only in the op string forwarded to adminEco.
        return class_2170.method_9247(op)
                .then(class_2170.method_9244("player", StringArgumentType.word()).suggests(players)
                        .then(class_2170.method_9244("currency", StringArgumentType.word()).suggests(currencies)
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                                        .executes(ctx -> adminEco(ctx, eco, op)))));
    }

    private static int pay(CommandContext<class_2168> ctx, EconomyService eco, String currencyName)
            throws CommandSyntaxException {
        // The sender is resolved through ETCommands.player, so the source must be a player. The
        // target stays a raw name for EconomyActions.pay to resolve.
        class_3222 sender = ETCommands.player(ctx);
        String targetName = StringArgumentType.getString(ctx, "player");
        long amount = LongArgumentType.getLong(ctx, "amount");
        return feedback(ctx, EconomyActions.pay(eco, sender, targetName, currencyName, amount));
    }

    private static int feedback(CommandContext<class_2168> ctx, EconomyActions.Result result) {
        // The value returned by ETCommands.ok or ETCommands.err becomes the command's result.
        return result.ok() ? ETCommands.ok(ctx, result.message()) : ETCommands.err(ctx, result.message());
    }

    private static int physical(CommandContext<class_2168> ctx, EconomyService eco, boolean withdraw) {
        // Unlike pay, a non-player source gets an error message here instead of going through
        // ETCommands.player.
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) {
            return ETCommands.err(ctx, "Commande réservée aux joueurs.");
        }
        String currency = StringArgumentType.getString(ctx, "currency");
        long amount = 0L;
        try {
            amount = LongArgumentType.getLong(ctx, "amount");
        } catch (IllegalArgumentException ignored) {
            // /wallet deposit <devise> : aucun montant fourni, il reste à 0.
        }
        // withdraw is true only from the /wallet withdraw branch, where the amount is always
        // present; a deposit may arrive with an amount of 0.
        EconomyActions.Result result = withdraw
                ? PhysicalCurrency.withdraw(eco, player, currency, amount)
                : PhysicalCurrency.deposit(eco, player, currency, amount);
        return result.ok() ? ETCommands.ok(ctx, result.message()) : ETCommands.err(ctx, result.message());
    }

    private static int balance(CommandContext<class_2168> ctx, EconomyService eco, boolean other)
            throws CommandSyntaxException {
        net.minecraft.server.MinecraftServer server = ctx.getSource().method_9211();
        UUID target;
        String title;
        // Another player's name is first resolved to a UUID, and the title uses the name
        // Players.nameOf returns for it. That branch never tries the wallet screen.
        if (other) {
            String name = StringArgumentType.getString(ctx, "player");
            Optional<UUID> id = Players.uuidByName(server, name);
            if (id.isEmpty()) {
                return ETCommands.err(ctx, "Joueur introuvable : " + name + ".");
            }
            target = id.get();
            title = "Soldes de " + Players.nameOf(server, target) + " :";
        } else {
            net.minecraft.class_3222 player = ETCommands.player(ctx);
            // Sans argument : l'écran du portefeuille s'ouvre si possible, sinon affichage texte.
            if (WalletScreens.open(player, eco)) {
                return 1;
            }
            target = player.method_5667();
            title = "Vos soldes :";
        }

        // This check runs after the wallet-screen attempt, so a caller whose screen opens never
        // sees the no-currency message.
        List<Currency> currencies = eco.currencies();
        if (currencies.isEmpty()) {
            return ETCommands.info(ctx, "Aucune devise n'est enregistrée sur ce serveur.");
        }

        net.minecraft.class_5250 text = ETText.prefix()
                .method_10852(net.minecraft.class_2561.method_43470(title).method_27692(ETText.INFO));
        // One line per registered currency, in the order eco.currencies() returns them. Each line
        // shows the display name coloured by tier and the target's balance formatted by
        // EconomyFormat.amount. A line appears even for a currency the target never held, showing
        // whatever eco.balance returns for it.
        for (Currency c : currencies) {
            text.method_10852(net.minecraft.class_2561.method_43470("\n  "))
                    .method_10852(net.minecraft.class_2561.method_43470(c.displayName())
                            .method_27692(EconomyFormat.tierColor(c.tier())))
                    .method_10852(net.minecraft.class_2561.method_43470(" : ").method_27692(net.minecraft.class_124.field_1080))
                    .method_10852(net.minecraft.class_2561.method_43470(EconomyFormat.amount(eco.balance(target, c.name())))
                            .method_27692(net.minecraft.class_124.field_1068));
        }
        return ETCommands.send(ctx, text);
    }

    private static int daily(CommandContext<class_2168> ctx, EconomyService eco) throws CommandSyntaxException {
        // ETCommands.player restricts the command to players; the claim itself is decided by
        // EconomyActions.daily.
        return feedback(ctx, EconomyActions.daily(eco, ETCommands.player(ctx)));
    }

    private static int currencyAdd(CommandContext<class_2168> ctx, EconomyService eco) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        class_1799 icon = class_2287.method_9777(ctx, "item").method_9781(1, false);
        int tier = IntegerArgumentType.getInteger(ctx, "tier");
        // Validation of the name, such as whether it is already taken, is left to
        // EconomyActions.currencyAdd; this handler only gathers the parsed values.
        return feedback(ctx, EconomyActions.currencyAdd(eco, ctx.getSource().method_9214(), name, icon, tier));
    }

    private static int currencyTier(CommandContext<class_2168> ctx, EconomyService eco) {
        // currencyTier and currencyRemove follow the same pattern: the EconomyActions call
        // validates the request and feedback relays its Result.
        return feedback(ctx, EconomyActions.currencyTier(eco, ctx.getSource().method_9214(),
                StringArgumentType.getString(ctx, "name"), IntegerArgumentType.getInteger(ctx, "tier")));
    }

    private static int currencyRemove(CommandContext<class_2168> ctx, EconomyService eco) {
        return feedback(ctx, EconomyActions.currencyRemove(eco, ctx.getSource().method_9214(),
                StringArgumentType.getString(ctx, "name")));
    }

    private static int currencyList(CommandContext<class_2168> ctx, EconomyService eco) {
        // Any source may list. An empty list is answered with a hint naming the add syntax.
        List<Currency> currencies = eco.currencies();
        if (currencies.isEmpty()) {
            return ETCommands.info(ctx, "Aucune devise enregistrée. Admin : /currency add <nom> <objet> <tier>.");
        }
        net.minecraft.class_5250 text = ETText.prefix().method_10852(
                net.minecraft.class_2561.method_43470("Devises (" + currencies.size() + ") :")
                        .method_27692(ETText.INFO));
        // Each entry shows the tier, the name coloured by that tier, and text taken from the icon.
        // When c.icon().method_7960() is true, "(invalide)" is shown in a separate colour instead.
        for (Currency c : currencies) {
            text.method_10852(net.minecraft.class_2561.method_43470("\n  "))
                    .method_10852(net.minecraft.class_2561.method_43470("[tier " + c.tier() + "] ")
                            .method_27692(net.minecraft.class_124.field_1080))
                    .method_10852(net.minecraft.class_2561.method_43470(c.name())
                            .method_27692(EconomyFormat.tierColor(c.tier())))
                    .method_10852(net.minecraft.class_2561.method_43470(" — icône : ")
                            .method_27692(net.minecraft.class_124.field_1080))
                    .method_10852(c.icon().method_7960()
                            ? net.minecraft.class_2561.method_43470("(invalide)").method_27692(net.minecraft.class_124.field_1061)
                            : c.icon().method_7964().method_27661()
                                    .method_27692(net.minecraft.class_124.field_1068));
        }
        return ETCommands.send(ctx, text);
    }

    private static int adminEco(CommandContext<class_2168> ctx, EconomyService eco, String op) {
        // The player is null when the command runs from the console. A null UUID is then passed
        // alongside the source's display name.
        net.minecraft.class_3222 player = ctx.getSource().method_44023();
        // The server is passed so EconomyActions.adminBalance can resolve the target name itself.
        // The op string goes through unchanged, so the meaning of give, take and set is decided
        // there.
        return feedback(ctx, EconomyActions.adminBalance(eco, ctx.getSource().method_9211(),
                player == null ? null : player.method_5667(), ctx.getSource().method_9214(), op,
                StringArgumentType.getString(ctx, "player"), StringArgumentType.getString(ctx, "currency"),
                LongArgumentType.getLong(ctx, "amount")));
    }
}
