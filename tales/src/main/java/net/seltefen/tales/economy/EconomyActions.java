/*
 * Runs economy commands as static methods that check their inputs in a fixed order, call
 * EconomyService, and turn each outcome into a Result holding a success flag and a player-facing
 * message. Admin entry points that take a class_3222 first check ETCommands.isAdmin, then hand off
 * to an overload that skips the check and works from a server, UUID or name. Currency arguments go
 * through resolveCurrency, where a null or blank name selects the primary currency, and a failed
 * lookup is worded by unknownCurrency. Successful admin changes are logged and, when the target is
 * online, announced to them.
 */
package net.seltefen.tales.economy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.economy.Currency;
import net.seltefen.tales.api.economy.TransactionResult;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.Players;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Actions d'économie (paiement, récompense quotidienne, administration des soldes et
 * des devises). Chaque action renvoie un {@link Result}.
 */
public final class EconomyActions {

    /** Opérations d'administration des soldes. */
    public static final String OP_GIVE = "give";
    /**
     * adminBalance and verb compare against these strings exactly. Any other op value, including
     * null, makes adminBalance fail with an unknown-operation message.
     */
    public static final String OP_TAKE = "take";
    public static final String OP_SET = "set";

    /** Message de l'accès refusé. */
    public static final String NOT_ADMIN = "Action réservée aux administrateurs.";

    private EconomyActions() {
    }

    /**
     * Issue d'une action économie.
     *
     * @param ok      succès ou échec
     * @param message message destiné au joueur
     */
    public record Result(boolean ok, String message) {

        public static Result ok(String message) {
            return new Result(true, message);
        }

        public static Result fail(String message) {
            return new Result(false, message);
        }
    }

    /**
     * /pay — virement entre joueurs.
     *
     * @param currency nom explicite, ou {@code null}/blanc = devise principale
     */
    public static Result pay(EconomyService eco, class_3222 sender, String targetName, String currency, long amount) {
        // With no server, no player lookup or transfer can happen, so pay stops before touching
        // any balance.
        MinecraftServer server = sender.method_5682();
        if (server == null) {
            return Result.fail("Serveur indisponible.");
        }
        // The currency is resolved before the target, so a bad currency is reported even when the
        // target name is also missing.
        Optional<Currency> currencyOpt = resolveCurrency(eco, currency);
        if (currencyOpt.isEmpty()) {
            return unknownCurrency(currency);
        }
        if (targetName == null || targetName.isBlank()) {
            return Result.fail("Indiquez le pseudo du destinataire.");
        }
        // The name is trimmed both for the lookup and in the error text, so " Alex " is looked up
        // as "Alex".
        Optional<UUID> target = Players.uuidByName(server, targetName.trim());
        if (target.isEmpty()) {
            return Result.fail("Joueur introuvable : " + targetName.trim() + ".");
        }
        // Self-payment is refused by comparing UUIDs before transfer is called, so the sender's
        // balance is never touched.
        if (target.get().equals(sender.method_5667())) {
            return Result.fail("Vous ne pouvez pas vous payer vous-même.");
        }

        // The amount is not checked here. A zero, negative or unaffordable amount is left to
        // transfer, and its failure message is passed back unchanged.
        TransactionResult tx = eco.transfer(sender.method_5667(), target.get(), currencyOpt.get().name(), amount, "pay");
        if (!tx.success()) {
            return Result.fail(tx.message());
        }

        String paid = EconomyFormat.money(amount, currencyOpt.get());
        String receiverName = Players.nameOf(server, target.get());
        String senderName = sender.method_7334().getName();
        // Only an online receiver gets a message. The transfer already stands for an offline
        // receiver, who is simply not told.
        Players.online(server, target.get()).ifPresent(receiver -> ETText.send(receiver,
                ETText.ok(senderName + " vous a envoyé " + paid + ".")));

        return Result.ok("Vous avez envoyé " + paid + " à " + receiverName
                + ". Nouveau solde : " + EconomyFormat.money(tx.newBalance(), currencyOpt.get()) + ".");
    }

    /**
     * /daily — récompense quotidienne : délai d'attente puis crédit des montants de
     * {@link EconomyService#dailyRewards()}.
     */
    public static Result daily(EconomyService eco, class_3222 player) {
        UUID uuid = player.method_5667();
        // Any positive remaining time blocks the claim, and EconomyFormat.duration turns it into
        // the wait shown. Zero or a negative value means the reward can be claimed now.
        long remainingMs = eco.dailyRemainingMillis(uuid);
        if (remainingMs > 0L) {
            return Result.fail("Récompense déjà récupérée. Revenez dans "
                    + EconomyFormat.duration(remainingMs) + ".");
        }
        Map<String, Long> rewards = eco.dailyRewards();
        // The map keys are currency names and the values are amounts. An empty map means there is
        // nothing to credit, so the claim is refused and not marked.
        if (rewards.isEmpty()) {
            return Result.fail("Aucune récompense quotidienne n'est configurée (aucune devise de tier 1 ?).");
        }
        List<String> granted = new ArrayList<>();
        // A currency that no longer resolves is skipped silently. A failed deposit is logged and
        // the loop moves on, so one bad currency never blocks the others.
        for (Map.Entry<String, Long> reward : rewards.entrySet()) {
            Optional<Currency> currency = eco.currency(reward.getKey());
            if (currency.isEmpty()) {
                continue;
            }
            TransactionResult tx = eco.deposit(uuid, reward.getKey(), reward.getValue(), "daily");
            if (tx.success()) {
                granted.add(EconomyFormat.money(reward.getValue(), currency.get()));
            } else {
                SeltefenTales.LOGGER.warn("/daily : crédit impossible pour {} ({}) : {}",
                        uuid, reward.getKey(), tx.message());
            }
        }
        // The claim is marked only if at least one deposit went through. For example, with two
        // rewards where one deposit fails, the claim is marked and the reply lists only the
        // credited amount. If every deposit fails, the player can retry without waiting.
        if (granted.isEmpty()) {
            return Result.fail("Impossible de créditer la récompense quotidienne.");
        }
        eco.markDailyClaimed(uuid);
        return Result.ok("Récompense quotidienne : " + String.join(", ", granted) + ". À demain !");
    }

    /**
     * Gestion des soldes, réservée aux administrateurs.
     *
     * @param op {@link #OP_GIVE}, {@link #OP_TAKE} ou {@link #OP_SET}
     */
    public static Result adminBalance(EconomyService eco, class_3222 admin,
                                      String op, String targetName, String currency, long amount) {
        if (!ETCommands.isAdmin(admin)) {
            return Result.fail(NOT_ADMIN);
        }
        // The admin's own UUID is passed as executor, so an admin who changes their own balance is
        // not sent the notice.
        return adminBalance(eco, admin.method_5682(), admin.method_5667(),
                admin.method_7334().getName(), op, targetName, currency, amount);
    }

    /** Variante sans contrôle des droits. */
    public static Result adminBalance(EconomyService eco, MinecraftServer server,
                                      UUID executorUuid, String executorName,
                                      String op, String targetName, String currency, long amount) {
        if (server == null) {
            return Result.fail("Serveur indisponible.");
        }
        if (targetName == null || targetName.isBlank()) {
            return Result.fail("Indiquez le pseudo du joueur.");
        }
        String name = targetName.trim();
        // Unlike pay, this overload resolves the target before the currency, so a missing player
        // is reported first.
        Optional<UUID> target = Players.uuidByName(server, name);
        if (target.isEmpty()) {
            return Result.fail("Joueur introuvable : " + name + ".");
        }
        Optional<Currency> currencyOpt = resolveCurrency(eco, currency);
        if (currencyOpt.isEmpty()) {
            return unknownCurrency(currency);
        }
        Currency cur = currencyOpt.get();
        // A null op is mapped to "" because switching on a null String throws a
        // NullPointerException. An unknown op yields a null tx, which is then reported with the
        // raw op text.
        TransactionResult tx = switch (op == null ? "" : op) {
            case OP_GIVE -> eco.deposit(target.get(), cur.name(), amount, "admin_give");
            case OP_TAKE -> eco.withdraw(target.get(), cur.name(), amount, "admin_take");
            case OP_SET -> eco.setBalance(target.get(), cur.name(), amount, "admin_set");
            default -> null;
        };
        if (tx == null) {
            return Result.fail("Opération inconnue : " + op + ".");
        }
        if (!tx.success()) {
            return Result.fail(tx.message());
        }
        String displayName = Players.nameOf(server, target.get());
        // money is the new balance taken from tx, not the amount changed. The log line prints
        // both, with verb(op) between the executor and the amount.
        String money = EconomyFormat.money(tx.newBalance(), cur);
        SeltefenTales.LOGGER.info("Économie : {} a {} {} sur le solde de {} — nouveau solde : {}.",
                executorName, verb(op), EconomyFormat.money(amount, cur), displayName, money);
        // Prévient le joueur ciblé, sauf s'il a lui-même modifié son solde
        Players.online(server, target.get())
                .filter(receiver -> executorUuid == null || !receiver.method_5667().equals(executorUuid))
                .ifPresent(receiver -> ETText.send(receiver,
                        ETText.info("Un administrateur a modifié votre solde : " + money + ".")));
        return Result.ok("Solde de " + displayName + " : " + money + ".");
    }

    /**
     * Only used for the log line. Unknown ops fail before reaching it, so the default branch only
     * covers OP_SET in practice.
     */
    private static String verb(String op) {
        return switch (op == null ? "" : op) {
            case OP_GIVE -> "crédité";
            case OP_TAKE -> "débité";
            default -> "fixé";
        };
    }

    /** Crée une devise (administrateurs). */
    public static Result currencyAdd(EconomyService eco, class_3222 admin,
                                     String name, class_1799 icon, int tier) {
        if (!ETCommands.isAdmin(admin)) {
            return Result.fail(NOT_ADMIN);
        }
        // This path passes the name to addCurrency untrimmed, unlike currencyTier and
        // currencyRemove. Any validation error comes back from addCurrency as a message and is
        // returned as a failure.
        return currencyAdd(eco, admin.method_7334().getName(), name, icon, tier);
    }

    /** Variante sans contrôle des droits. */
    public static Result currencyAdd(EconomyService eco, String executorName,
                                     String name, class_1799 icon, int tier) {
        Optional<String> error = eco.addCurrency(name, icon, tier);
        if (error.isPresent()) {
            return Result.fail(error.get());
        }
        // The text from the icon's method_7964() is used in both the log line and the reply.
        String iconName = icon.method_7964().getString();
        SeltefenTales.LOGGER.info("Économie : devise « {} » (tier {}, icône : {}) créée par {}.",
                name, tier, iconName, executorName);
        return Result.ok("Devise « " + name + " » ajoutée (tier " + tier + ", icône : " + iconName + ").");
    }

    /** Modifie le tier d'une devise (administrateurs). */
    public static Result currencyTier(EconomyService eco, class_3222 admin, String name, int tier) {
        if (!ETCommands.isAdmin(admin)) {
            return Result.fail(NOT_ADMIN);
        }
        return currencyTier(eco, admin.method_7334().getName(), name, tier);
    }

    /** Variante sans contrôle des droits. */
    public static Result currencyTier(EconomyService eco, String executorName, String name, int tier) {
        // A null name becomes "" and is trimmed before setTier, whose error message, if present,
        // is returned as it stands.
        String trimmed = name == null ? "" : name.trim();
        Optional<String> error = eco.setTier(trimmed, tier);
        if (error.isPresent()) {
            return Result.fail(error.get());
        }
        SeltefenTales.LOGGER.info("Économie : devise « {} » passée au tier {} par {}.",
                trimmed, tier, executorName);
        return Result.ok("Devise « " + trimmed + " » : tier " + tier + ".");
    }

    /** Supprime une devise et tous les soldes associés (administrateurs). */
    public static Result currencyRemove(EconomyService eco, class_3222 admin, String name) {
        if (!ETCommands.isAdmin(admin)) {
            return Result.fail(NOT_ADMIN);
        }
        return currencyRemove(eco, admin.method_7334().getName(), name);
    }

    /** Variante sans contrôle des droits. */
    public static Result currencyRemove(EconomyService eco, String executorName, String name) {
        String trimmed = name == null ? "" : name.trim();
        // A false return from removeCurrency is treated as an unknown currency. Nothing is logged
        // in that case.
        if (!eco.removeCurrency(trimmed)) {
            return Result.fail("Devise inconnue : " + trimmed + ".");
        }
        SeltefenTales.LOGGER.info("Économie : devise « {} » supprimée par {} (soldes associés effacés).",
                trimmed, executorName);
        return Result.ok("Devise « " + trimmed + " » supprimée, ainsi que tous les soldes associés.");
    }

    /** Devise nommée, ou devise principale si aucun nom n'est donné. */
    public static Optional<Currency> resolveCurrency(EconomyService eco, String name) {
        // A blank name falls back to the primary currency, and any other name is trimmed before
        // lookup, so both pay and adminBalance accept an omitted currency argument.
        return name == null || name.isBlank() ? eco.primaryCurrency() : eco.currency(name.trim());
    }

    /** Message d'échec standard pour une devise introuvable (principale ou nommée). */
    public static Result unknownCurrency(String name) {
        // A blank name means the primary-currency lookup came back empty, so the message says no
        // currency is registered rather than naming one.
        if (name == null || name.isBlank()) {
            return Result.fail("Aucune devise n'est enregistrée sur ce serveur.");
        }
        return Result.fail("Devise inconnue : " + name.trim() + ". Voir /currency list.");
    }
}
