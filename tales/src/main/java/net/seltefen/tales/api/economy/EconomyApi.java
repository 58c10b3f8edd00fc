package net.seltefen.tales.api.economy;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * API d'économie par monnaie. Les montants sont des entiers
 * (en unités de la monnaie, sans subdivision).
 */
public interface EconomyApi {

    List<Currency> currencies();

    Optional<Currency> currency(String name);

    /** Monnaie par défaut pour l'UI. */
    Optional<Currency> primaryCurrency();

    /**
     * Whole units only; there are no fractional amounts.
     */
    long balance(UUID player, String currency);

    /**
     * Uses >=, so a balance exactly equal to amount passes. A zero or negative amount passes
     * whenever the balance is at least that amount.
     */
    default boolean has(UUID player, String currency, long amount) {
        return balance(player, currency) >= amount;
    }

    /** Crédite un joueur. */
    TransactionResult deposit(UUID player, String currency, long amount, String reason);

    /** Débite un joueur. */
    TransactionResult withdraw(UUID player, String currency, long amount, String reason);

    /** Transfère entre deux joueurs. */
    TransactionResult transfer(UUID from, UUID to, String currency, long amount, String reason);

    /** Définit directement le solde. */
    TransactionResult setBalance(UUID player, String currency, long amount, String reason);

    /** Pousse les soldes actuels au client du joueur. */
    void sync(class_3222 player);
}
