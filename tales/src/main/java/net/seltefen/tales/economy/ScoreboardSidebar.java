/*
 * Keeps a per-player balance sidebar in step with a list of balance entries by sending scoreboard
 * packets directly to that player. The server scoreboard itself is never changed. The static SENT
 * map is the only state. A player has a key there only while their objective has been created, and
 * the key's set holds the score holders last sent. This lets update add the objective once,
 * rewrite every line, and reset holders that dropped out. clear removes both the objective and the
 * state, while forget drops the state without sending anything.
 */
package net.seltefen.tales.economy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.economy.net.BalanceSyncPayload;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_266;
import net.minecraft.class_2736;
import net.minecraft.class_274;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_3222;
import net.minecraft.class_8646;
import net.minecraft.class_9006;
import net.minecraft.class_9020;

final class ScoreboardSidebar {
    static final String OBJECTIVE_NAME = "et_money";
    private static final String HOLDER_PREFIX = "et_";
    /**
     * Maps a player UUID to the holder names currently shown; no key means no objective has been
     * sent to that player.
     */
    private static final Map<UUID, Set<String>> SENT = new HashMap<>();

    private ScoreboardSidebar() {
    }

    static void update(class_3222 player, List<BalanceSyncPayload.Entry> entries) {
        UUID uuid = player.method_5667();
        Set<String> sent = SENT.get(uuid);
        // An empty list removes the whole sidebar rather than leaving an objective with no lines;
        // no state is created in that case.
        if (entries.isEmpty()) {
            clear(player);
            return;
        }

        boolean create = sent == null;
        if (create) {
            sent = new HashSet<>();
            SENT.put(uuid, sent);
        }

        // The objective is rebuilt on every call, so a changed configured title reaches an
        // existing sidebar through the update mode.
        class_266 objective = objective(player);
        // Objective packet mode: 0 = add, 1 = remove, 2 = update
        send(player, new class_2751(objective, create ? 0 : 2));

        Set<String> keep = new HashSet<>();
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            BalanceSyncPayload.Entry entry = entries.get(i);
            // Two entries with the same name share one holder, and keep records it only once.
            String holder = HOLDER_PREFIX + entry.name();
            class_2561 line = class_2561.method_43470(EconomyFormat.displayName(entry.name()))
                    .method_27692(EconomyFormat.tierColor(entry.tier()))
                    .method_10852(class_2561.method_43470(" : ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(EconomyFormat.amount(entry.amount()))
                            .method_27692(class_124.field_1068));
            // Scores count down from the list size so that entries keep their list order when
            // sorted by score descending: three entries get 3, 2 and 1.
            send(player, new class_2757(holder, OBJECTIVE_NAME, count - i, Optional.of(line), Optional.of(class_9020.field_47557)));
            keep.add(holder);
        }

        // Holders sent last time but missing now get their score reset; this reads the old set, so
        // it must run before sent is overwritten with keep.
        for (String old : sent) {
            if (!keep.contains(old)) send(player, new class_9006(old, OBJECTIVE_NAME));
        }
        sent.clear();
        sent.addAll(keep);

        // The display packet goes out only once, after the first lines, when the objective was
        // just added.
        if (create) send(player, new class_2736(class_8646.field_45157, objective));
    }

    static void clear(class_3222 player) {
        // Only a player with recorded state gets the remove packet, so a second clear sends
        // nothing.
        if (SENT.remove(player.method_5667()) == null) return;
        send(player, new class_2751(objective(player), 1));
    }

    static void forget(UUID uuid) {
        SENT.remove(uuid);
    }

    private static class_266 objective(class_3222 player) {
        String title = SeltefenTales.config().sidebar.title;
        // A null or blank configured title falls back to "Seltefen".
        if (title == null || title.isBlank()) title = "Seltefen";
        class_2561 displayName = class_2561.method_43470(title).method_27695(class_124.field_1065, class_124.field_1067);
        // Built against the player's own scoreboard under the same name each time, so the add,
        // update and remove packets all refer to one objective; it uses the same number format as
        // each score line.
        return new class_266(player.method_7327(), OBJECTIVE_NAME, class_274.field_1468, displayName,
                class_274.class_275.field_1472, false, class_9020.field_47557);
    }

    private static void send(class_3222 player, class_2596<?> packet) {
        player.field_13987.method_14364(packet);
    }
}
