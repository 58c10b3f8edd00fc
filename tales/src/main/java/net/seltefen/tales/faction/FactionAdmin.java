package net.seltefen.tales.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.config.ETConfig;
import net.minecraft.class_124;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Administrative faction lifecycle : create, edit and delete factions at runtime.
 *
 * <p>A faction here is the definition owned by {@link ETConfig.FactionDef}
 * ({@code id, displayName, color, originId, borderBlock, iconItem, description, traits}). Creating a
 * faction appends a {@code FactionDef} to {@code config().factions.definitions} and persists it;
 * editing mutates the matching {@code FactionDef} and persists too. Both go through
 * {@code SeltefenTales.config().save()} directly.</p>
 *
 * <p>Deleting a faction also releases its members : the scoreboard teams are removed and
 * each affected online member gets the default origin re-applied.</p>
 */
public final class FactionAdmin {
    /** Allowed id characters : lowercase word, no spaces (it is the stable identifier). */
    private static final Pattern ID = Pattern.compile("[a-z0-9_-]{1,32}");
    /**
     * Limits: display-name length, length of one description/trait line, and the number of lines
     * per list.
     */
    private static final int MAX_NAME = 48;
    private static final int MAX_LINE = 120;
    private static final int MAX_LINES = 16;

    private FactionAdmin() {
    }

    /**
     * Creates a new editable faction. Empty result = created ; otherwise an error message.
     */
    public static java.util.Optional<String> create(MinecraftServer server, FactionService service,
            String id, String name, String color, String origin) {
        // The pattern only accepts lowercase, for example "north_guard". Lookups elsewhere still
        // compare ids case-insensitively.
        if (id == null || !ID.matcher(id).matches()) {
            return java.util.Optional.of("Identifiant invalide : lettres minuscules, chiffres, « _ » ou « - », 1 à 32 caractères.");
        }
        // Refused even though they match the pattern.
        if (ReservedIds.isReserved(id)) {
            return java.util.Optional.of("Identifiant réservé : « " + id + " ».");
        }
        // Duplicates are found case-insensitively through definition().
        if (definition(id).isPresent()) {
            return java.util.Optional.of("La faction « " + id + " » existe déjà.");
        }
        if (name == null || name.isBlank() || name.length() > MAX_NAME) {
            return java.util.Optional.of("Nom invalide (1 à " + MAX_NAME + " caractères).");
        }
        // A blank colour defaults to white. Input is trimmed and lowercased, so " Gold " is stored
        // as "gold".
        String colorName = (color == null || color.isBlank()) ? "white" : color.trim().toLowerCase(Locale.ROOT);
        if (!isColor(colorName)) {
            return java.util.Optional.of("Couleur inconnue : « " + color + " » (ex. gold, aqua, dark_green, red…).");
        }
        // Blank or "none" (any case) is stored as "", meaning no origin. Otherwise the id is only
        // checked for syntax, not for existence.
        String originId = (origin == null || origin.isBlank() || origin.equalsIgnoreCase("none")) ? "" : origin.trim();
        if (!originId.isEmpty() && class_2960.method_12829(originId) == null) {
            return java.util.Optional.of("Identifiant d'Origin invalide : « " + origin + " ».");
        }

        // A new faction starts with fixed border and icon ids and no description or trait lines.
        ETConfig.FactionDef def = new ETConfig.FactionDef(id, name.trim(), colorName, originId,
                "minecraft:stone_bricks", "minecraft:paper", List.of(), List.of());
        SeltefenTales.config().factions.definitions.add(def);
        // The config is saved right away, so the faction survives a restart.
        SeltefenTales.config().save();
        SeltefenTales.LOGGER.info("Faction créée : {} ({}).", def.displayName, def.id);
        return java.util.Optional.empty();
    }

    /**
     * Edits one field of an existing faction, persists and refreshes teams for online members.
     * Empty result = applied ; otherwise an error message.
     */
    public static java.util.Optional<String> edit(MinecraftServer server, FactionService service,
            String id, String field, String value) {
        var found = definition(id);
        if (found.isEmpty()) {
            return java.util.Optional.of("Faction inconnue : « " + id + " ».");
        }
        ETConfig.FactionDef def = found.get();
        // A null value is treated as empty; every value is trimmed.
        String v = value == null ? "" : value.trim();
        // Field names are matched case-insensitively.
        switch (field.toLowerCase(Locale.ROOT)) {
            case "name" -> {
                if (v.isBlank() || v.length() > MAX_NAME) {
                    return java.util.Optional.of("Nom invalide (1 à " + MAX_NAME + " caractères).");
                }
                def.displayName = v;
            }
            case "color" -> {
                String c = v.toLowerCase(Locale.ROOT);
                if (!isColor(c)) {
                    return java.util.Optional.of("Couleur inconnue : « " + v + " ».");
                }
                def.color = c;
            }
            case "origin" -> {
                if (v.isBlank() || v.equalsIgnoreCase("none")) {
                    def.originId = "";
                } else if (class_2960.method_12829(v) == null) {
                    return java.util.Optional.of("Identifiant d'Origin invalide : « " + v + " ».");
                } else {
                    def.originId = v;
                }
            }
            case "border" -> {
                // Bloc de la barrière protectrice : doit être un identifiant connu du registre de blocs.
                class_2960 blockId = class_2960.method_12829(v);
                if (blockId == null || !class_7923.field_41175.method_10250(blockId)) {
                    return java.util.Optional.of("Bloc inconnu : « " + v + " ».");
                }
                // The parsed identifier's string is stored, not the raw input.
                def.borderBlock = blockId.toString();
            }
            case "icon" -> {
                class_2960 itemId = class_2960.method_12829(v);
                if (itemId == null || !class_7923.field_41178.method_10250(itemId)) {
                    return java.util.Optional.of("Objet inconnu : « " + v + " ».");
                }
                def.iconItem = itemId.toString();
            }
            case "description", "traits" -> {
                // description et traits partagent la même mécanique add / clear.
                List<String> lines = field.equalsIgnoreCase("description") ? def.description : def.traits;
                if (lines == null) {
                    lines = new ArrayList<>();
                    if (field.equalsIgnoreCase("description")) {
                        def.description = lines;
                    } else {
                        def.traits = lines;
                    }
                }
                // "clear" empties the list. "add <text>" has a case-insensitive prefix, and the
                // first 4 characters are dropped. For example, "ADD  Strong" adds "Strong".
                if (v.equalsIgnoreCase("clear")) {
                    lines.clear();
                } else if (v.toLowerCase(Locale.ROOT).startsWith("add ")) {
                    String line = v.substring(4).trim();
                    if (line.isBlank() || line.length() > MAX_LINE) {
                        return java.util.Optional.of("Ligne invalide (1 à " + MAX_LINE + " caractères).");
                    }
                    // The line cap is checked only after the line itself is valid.
                    if (lines.size() >= MAX_LINES) {
                        return java.util.Optional.of("Nombre maximal de lignes atteint (" + MAX_LINES + ").");
                    }
                    lines.add(line);
                } else {
                    return java.util.Optional.of("Usage : " + field + " add <texte> | " + field + " clear");
                }
            }
            default -> {
                return java.util.Optional.of("Champ inconnu : name, color, origin, border, icon, description, traits.");
            }
        }
        // Only reached on success: every error returns before anything is saved or refreshed.
        SeltefenTales.config().save();
        // Online members get their team reapplied, so a new name or colour shows at once.
        refreshOnline(server, service, def.id);
        SeltefenTales.LOGGER.info("Faction {} modifiée ({}).", def.id, field);
        return java.util.Optional.empty();
    }

    /**
     * Deletes an editable faction, releases its members and cleans the scoreboard. Empty result =
     * deleted ; {@code affected} receives the number of members set free. Otherwise an error message.
     */
    public static java.util.Optional<String> delete(MinecraftServer server, FactionService service,
            String id, int[] affected) {
        var found = definition(id);
        if (found.isEmpty()) {
            return java.util.Optional.of("Faction inconnue : « " + id + " ».");
        }
        ETConfig.FactionDef def = found.get();
        // The definition is removed and saved before members are released.
        SeltefenTales.config().factions.definitions.remove(def);
        SeltefenTales.config().save();

        // Release the affected members and drop their state / scoreboard entry.
        FactionData data = service.data();
        // Members are matched case-insensitively. Their faction is cleared and joinAllowed is set
        // back to true, so they can pick again.
        data.removeFaction(def.id);
        int count = 0;
        List<UUID> members = new ArrayList<>();
        for (var e : data.players().entrySet()) {
            if (e.getValue().faction != null && e.getValue().faction.equalsIgnoreCase(def.id)) {
                e.getValue().faction = null;
                e.getValue().joinAllowed = true;
                members.add(e.getKey());
                count++;
            }
        }
        data.markDirty();
        // Only online members get their team removed and the default origin applied. Offline
        // members only have their stored data cleared here.
        for (UUID uuid : members) {
            class_3222 online = server.method_3760().method_14602(uuid);
            if (online != null) {
                String name = online.method_7334().getName();
                FactionTeams.remove(server, name);
                OriginsBridge.applyDefault(server, name);
            }
        }

        // Best-effort scoreboard cleanup : a failure is logged so the delete never aborts.
        try {
            class_2995 scoreboard = server.method_3845();
            for (String teamName : new String[]{FactionTeams.teamName(def.id), FactionTeams.mayorTeamName(def.id)}) {
                class_268 team = scoreboard.method_1153(teamName);
                if (team != null) {
                    scoreboard.method_1191(team);
                }
            }
        } catch (RuntimeException e) {
            SeltefenTales.LOGGER.warn("Équipe scoreboard de {} non supprimée : {}", def.id, e.toString());
        }

        // affected is an optional out-parameter. The count covers every released member, online or
        // not.
        if (affected != null && affected.length > 0) {
            affected[0] = count;
        }
        SeltefenTales.LOGGER.info("Faction supprimée : {} ({} membre(s) libéré(s)).", def.id, count);
        return java.util.Optional.empty();
    }

    /** Re-applies the faction team for every online member of {@code id} (after an edit). */
    private static void refreshOnline(MinecraftServer server, FactionService service, String id) {
        // Nothing is refreshed if the service does not know the faction.
        Optional<FactionInfo> info = service.faction(id);
        if (info.isEmpty()) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            // Membership is compared with the exact stored def.id.
            if (service.factionOf(player.method_5667()).map(f -> f.id().equals(id)).orElse(false)) {
                FactionTeams.apply(server, player.method_7334().getName(), info.get());
            }
        }
    }

    // ------------------------------------------------------------------

    /** Finds the {@link ETConfig.FactionDef} whose id matches {@code id} (case-insensitive). */
    private static java.util.Optional<ETConfig.FactionDef> definition(String id) {
        // A null id finds nothing. Null entries are skipped, and the first match wins.
        if (id == null) {
            return java.util.Optional.empty();
        }
        for (ETConfig.FactionDef def : SeltefenTales.config().factions.definitions) {
            if (def != null && def.id != null && def.id.equalsIgnoreCase(id)) {
                return java.util.Optional.of(def);
            }
        }
        return java.util.Optional.empty();
    }

    /** True when {@code name} parses to a vanilla-style formatting colour. */
    private static boolean isColor(String name) {
        class_124 f = class_124.method_533(name);
        return f != null && f.method_543();
    }

    /** Ids that cannot be used for a faction. */
    static final class ReservedIds {
        private ReservedIds() {
        }

        /**
         * Compared case-insensitively.
         */
        static boolean isReserved(String id) {
            return id.equalsIgnoreCase("none")
                    || id.equalsIgnoreCase("list")
                    || id.equalsIgnoreCase("create");
        }
    }
}
