/*
 * Carries a player's balances from server to client as a list of entries. Each entry holds a name,
 * an icon item, a tier and an amount. ScoreboardSidebar.update turns the same entries into sidebar
 * lines, colouring each name by its tier.
 */
package net.seltefen.tales.economy.net;

import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_1799;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BalanceSyncPayload(List<Entry> entries) implements class_8710 {
    public static final int MAX_ENTRIES = 4096;

    public static final class_8710.class_9154<BalanceSyncPayload> ID =
            new class_8710.class_9154(SeltefenTales.id("economy/balance_sync"));
    /**
     * The list codec is bounded by MAX_ENTRIES, and each element goes through Entry.CODEC.
     */
    public static final class_9139<class_9129, BalanceSyncPayload> CODEC = class_9139.method_56434(
            Entry.CODEC.method_56433(class_9135.method_58000(MAX_ENTRIES)),
            BalanceSyncPayload::entries,
            BalanceSyncPayload::new
    );

    public record Entry(String name, class_1799 icon, int tier, long amount) {
        /**
         * Fields are written and read in the record's order, so both sides must agree on that
         * order.
         */
        public static final class_9139<class_9129, Entry> CODEC = class_9139.method_56905(
                class_9135.field_48554, Entry::name,
                class_1799.field_49268, Entry::icon,
                class_9135.field_48550, Entry::tier,
                class_9135.field_48551, Entry::amount,
                Entry::new
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
