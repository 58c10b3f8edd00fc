/*
 * Serves the wallet screen of clients that run the mod. It builds the screen payload from the
 * daily timer, the other online players and the admin flag, and it executes wallet actions the
 * client sends back. onAction rate-limits a request and dispatches it through handle, which checks
 * string lengths, amount ranges, name formats and admin rights before calling the economy actions.
 * It then resyncs balances and resends the screen payload, so the client redraws from server
 * state. Last, it reports the result as a payload or in chat.
 */
package net.seltefen.tales.economy;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.net.PayloadGuard;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.economy.net.WalletActionPayload;
import net.seltefen.tales.economy.net.WalletResultPayload;
import net.seltefen.tales.economy.net.WalletScreenPayload;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class WalletScreens {
    private WalletScreens() {
    }

    /**
     * Returns false without syncing when the player lacks the client mod. Otherwise balances are
     * synced before the screen payload, so the screen opens on current amounts, and the result
     * says whether the payload was sent.
     */
    public static boolean open(class_3222 player, EconomyService eco) {
        if (!ETNetworking.hasClientMod(player)) return false;
        eco.sync(player);
        return ETNetworking.sendIfSupported(player, payload(player, eco));
    }

    public static WalletScreenPayload payload(class_3222 player, EconomyService eco) {
        List<String> names = new ArrayList<>();
        MinecraftServer server = player.method_5682();
        if (server != null) {
            for (class_3222 other : server.method_3760().method_14571()) {
                // The size check runs before adding, so the list stops at MAX_PLAYERS names; names
                // over MAX_NAME are skipped, matching both caps in the payload codec.
                if (names.size() >= WalletScreenPayload.MAX_PLAYERS) break;
                // The requesting player is left out of their own list of targets.
                if (other.method_5667().equals(player.method_5667())) continue;
                String name = other.method_7334().getName();
                if (name != null && !name.isBlank() && name.length() <= WalletScreenPayload.MAX_NAME) names.add(name);
            }
        }
        return new WalletScreenPayload(eco.dailyRemainingMillis(player.method_5667()), names, ETCommands.isAdmin(player));
    }

    static void onAction(class_3222 player, EconomyService eco, WalletActionPayload payload) {
        // A request refused by the shared "wallet" cooldown is dropped with no reply and no
        // resync.
        if (!PayloadGuard.accept(player, "wallet", PayloadGuard.SCREEN_COOLDOWN_MS)) return;
        EconomyActions.Result result = handle(player, eco, payload);

        // The resync and screen refresh also run after failures, so amounts and the daily timer
        // always reflect the server after any handled action.
        eco.sync(player);
        ETNetworking.sendIfSupported(player, payload(player, eco));

        // Success always reaches chat. Failure goes to chat only when the result payload could not
        // be sent: a failed action from a client without the payload gives a chat error, while a
        // client that has it gets only the payload.
        if (result.ok()) ETText.send(player, ETText.ok(result.message()));
        if (!ETNetworking.sendIfSupported(player, new WalletResultPayload(result.ok(), result.message())) && !result.ok())
            ETText.send(player, ETText.err(result.message()));
    }

    private static EconomyActions.Result handle(class_3222 player, EconomyService eco, WalletActionPayload payload) {
        String action = payload.action();
        // Null target and currency become empty strings, so the length checks and later pattern
        // matches never see null.
        String target = payload.target() == null ? "" : payload.target();
        String currency = payload.currency() == null ? "" : payload.currency();
        // A null action must be refused here, because a switch on a null string throws.
        if (action == null || action.length() > WalletActionPayload.MAX_STRING
                || target.length() > WalletActionPayload.MAX_STRING
                || currency.length() > WalletActionPayload.MAX_STRING)
            return EconomyActions.Result.fail("Requête invalide.");
        // Clamped to at least 1, so a zero or negative configured limit still allows one-unit
        // amounts instead of rejecting all of them.
        long max = Math.max(1L, SeltefenTales.config().economy.maxTransaction);

        return switch (action) {
            case WalletActionPayload.PAY -> {
                // Example: with max 1000, amounts 0 and 1001 fail, and 1 through 1000 reach the
                // payment.
                if (payload.amount() <= 0 || payload.amount() > max)
                    yield EconomyActions.Result.fail("Montant invalide : 1 à " + EconomyFormat.amount(max) + ".");
                yield EconomyActions.pay(eco, player, target, currency, payload.amount());
            }
            case WalletActionPayload.DAILY -> EconomyActions.daily(eco, player);
            case WalletActionPayload.WITHDRAW -> PhysicalCurrency.withdraw(eco, player, currency, payload.amount());
            // Negative deposit amounts are raised to 0, while withdrawal amounts are passed on
            // unchanged.
            case WalletActionPayload.DEPOSIT -> PhysicalCurrency.deposit(eco, player, currency,
                    Math.max(0L, payload.amount()));
            case WalletActionPayload.ECO_GIVE, WalletActionPayload.ECO_TAKE, WalletActionPayload.ECO_SET -> {
                // Admin rights are checked here on the server, whatever isAdmin flag the client
                // was given with the screen.
                if (!ETCommands.isAdmin(player)) yield refuse(player, action);
                if (!PLAYER_NAME.matcher(target).matches())
                    yield EconomyActions.Result.fail("Pseudo invalide : lettres, chiffres ou « _ », 1 à 16 caractères.");
                boolean set = WalletActionPayload.ECO_SET.equals(action);
                // eco_set accepts 0 to max so a balance can be zeroed; give and take need at least
                // 1.
                if (payload.amount() < (set ? 0 : 1) || payload.amount() > max)
                    yield EconomyActions.Result.fail("Montant invalide : " + (set ? "0" : "1") + " à "
                            + EconomyFormat.amount(max) + ".");
                // The default branch covers only eco_set, because the enclosing case admits just
                // the three admin actions.
                String verb = switch (action) {
                    case WalletActionPayload.ECO_GIVE -> "give";
                    case WalletActionPayload.ECO_TAKE -> "take";
                    default -> "set";
                };
                yield EconomyActions.adminBalance(eco, player, verb, target, currency, payload.amount());
            }
            case WalletActionPayload.CURRENCY_ADD -> currencyAdd(player, eco, currency, payload.tier());
            case WalletActionPayload.CURRENCY_TIER -> {
                if (!ETCommands.isAdmin(player)) yield refuse(player, WalletActionPayload.CURRENCY_TIER);
                yield EconomyActions.currencyTier(eco, player, currency, payload.tier());
            }
            case WalletActionPayload.CURRENCY_REMOVE -> {
                if (!ETCommands.isAdmin(player)) yield refuse(player, action);
                if (currency.isBlank()) yield EconomyActions.Result.fail("Indiquez la devise à supprimer.");
                yield EconomyActions.currencyRemove(eco, player, currency);
            }
            default -> EconomyActions.Result.fail("Action inconnue.");
        };
    }

    private static EconomyActions.Result currencyAdd(class_3222 player, EconomyService eco, String name, int tier) {
        if (!ETCommands.isAdmin(player)) return refuse(player, WalletActionPayload.CURRENCY_ADD);
        if (!EconomyService.NAME_PATTERN.matcher(name).matches())
            return EconomyActions.Result.fail(
                    "Nom de devise invalide : lettres minuscules, chiffres ou « _ », 1 à 16 caractères.");
        if (tier < EconomyService.MIN_TIER || tier > EconomyService.maxTier()) return EconomyActions.Result.fail(EconomyService.tierError());
        // The icon is whatever the player holds in the main hand when the request arrives, so an
        // empty hand fails only after the name and tier have passed.
        class_1799 icon = player.method_6047();
        if (icon.method_7960())
            return EconomyActions.Result.fail("Tenez dans la main principale l'objet qui servira d'icône.");
        return EconomyActions.currencyAdd(eco, player, name, icon, tier);
    }

    /**
     * Logs the refused action and the player's name before returning the generic failure text.
     */
    private static EconomyActions.Result refuse(class_3222 player, String action) {
        SeltefenTales.LOGGER.warn("Portefeuille : action admin « {} » refusée à {} (droits insuffisants).", action,
                player.method_7334().getName());
        return EconomyActions.Result.fail("Action réservée aux administrateurs.");
    }

    /**
     * Matches 1 to 16 ASCII letters, digits or underscores: "Steve_01" passes, while "a-b" and an
     * empty string do not.
     */
    private static final Pattern PLAYER_NAME = Pattern.compile("[A-Za-z0-9_]{1,16}");
}
