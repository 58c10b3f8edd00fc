/*
 * Result of an economy operation. The message is empty on success, and newBalance is -1 on
 * failure.
 */
package net.seltefen.tales.api.economy;

/** Issue d'une opération économique. */
public record TransactionResult(boolean success, String message, long newBalance) {

    public static TransactionResult ok(long newBalance) {
        return new TransactionResult(true, "", newBalance);
    }

    public static TransactionResult fail(String message) {
        // -1 means there is no balance, so check success before reading newBalance.
        return new TransactionResult(false, message, -1);
    }
}
