/*
 * Holds faction records keyed by faction id and player records keyed by UUID in two in-memory
 * maps, and persists both to one JSON file through the ServerData.Saveable hooks. load clears the
 * maps and rebuilds them from the file, skipping and logging any entry that fails to parse, so one
 * bad record does not block the rest. Callers get or create entries through the accessors and
 * change their public fields directly. They must then call markDirty, because save does not write
 * when the flag is clear and the file already exists. readFaction and writeFaction convert one
 * FactionEntry, including its running election, to and from a JSON object, leaving out fields that
 * hold their empty value.
 */
package net.seltefen.tales.faction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.data.JsonFiles;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.Region2D;
import net.minecraft.class_2338;
import net.minecraft.server.MinecraftServer;

/**
 * Données persistées des factions (factions.json) :
 * <ul>
 *   <li>enregistrements de chaque faction (capitale, zone de capitale, maire,
 *       élection en cours, message du jour) ;</li>
 *   <li>fiche de chaque joueur (faction choisie, accord d'arrivée, refus).</li>
 * </ul>
 */
public final class FactionData implements ServerData.Saveable {
    /**
     * Both load and save resolve this name through ServerData.dataFile, so they read and write the
     * same file.
     */
    public static final String FILE_NAME = "factions.json";

    /** État persistant d'une faction. */
    public static final class FactionEntry {
        /** Dimension de la capitale ({@code minecraft:overworld}, …), `null` si non définie. */
        public String capitalWorld;
        /** Point de retour de la capitale ({@code /capital}), `null` si non défini. */
        public class_2338 capital;
        /** Zone protégée autour de la capitale ; `null` = pas de zone. */
        public Region2D capitalZone;
        /** Maire actuel ; `null` = aucun. */
        public UUID mayor;
        /** Dernier nom affiché du maire ; `null` si inconnu. */
        public String mayorName;
        /** Epoch-millis du début du mandat actuel ; `0` si aucun maire. */
        public long mayorSince;
        /** Prochaines élections municipales (epoch-millis) ; `0` = non programmées. */
        public long nextElectionAt;
        /** Message du jour (MOTD) ; `null` si vide. */
        public String motd;
        /** Élection municipale en cours ; `null` si aucune. */
        public Election election;
    }

    /** Une élection municipale en cours. */
    public static final class Election {
        /** Epoch-millis de clôture du vote. */
        public long endsAt;
        /** Candidats déclarés : uuid → nom affiché (insertion ordonnée). */
        public final Map<UUID, String> candidates = new LinkedHashMap<>();
        /** Votes : uuid de l'électeur → uuid du candidat choisi. */
        public final Map<UUID, UUID> votes = new HashMap<>();
    }

    /** Fiche persistante d'un joueur. */
    public static final class PlayerEntry {
        /** Faction choisie ; `null` = n'a encore jamais choisi. */
        public String faction;
        /** Accord d'arrivée direct dans la capitale. */
        public boolean joinAllowed;
        /** Le joueur a décliné ; persisté seulement s'il est posé. */
        public boolean declined;
    }

    /**
     * Keyed by the faction id exactly as given, so lookups are case-sensitive; on load, the object
     * keys under "factions" become these keys.
     */
    private final Map<String, FactionEntry> factions = new HashMap<>();
    /**
     * Stored in JSON under each UUID's string form and parsed back with UUID.fromString, so an
     * entry whose key is not a valid UUID is dropped on load.
     */
    private final Map<UUID, PlayerEntry> players = new HashMap<>();
    /**
     * Set only by markDirty, and cleared by load and by save after it writes; changing an entry's
     * fields does not set it.
     */
    private boolean dirty;

    @Override
    public void load(MinecraftServer server) {
        // Clearing first makes load a full replace: records held in memory but absent from the
        // file do not survive a reload.
        factions.clear();
        players.clear();
        // A freshly loaded state matches the file, so nothing needs writing until a caller marks
        // it dirty.
        dirty = false;
        Path file = ServerData.dataFile(server, FILE_NAME);
        JsonElement root = JsonFiles.read(file).orElse(null);
        // An empty result from JsonFiles.read, or a root that is not a JSON object, leaves both
        // maps empty.
        if (root == null || !root.isJsonObject()) {
            SeltefenTales.LOGGER.info("Aucune donnée de factions ({}), démarrage à vide.", file.getFileName());
            return;
        }
        JsonObject obj = root.getAsJsonObject();
        if (obj.has("factions") && obj.get("factions").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : obj.getAsJsonObject("factions").entrySet()) {
                // Non-object values such as strings or arrays are skipped without a log line,
                // unlike the parse failures caught below.
                if (!e.getValue().isJsonObject()) {
                    continue;
                }
                // The try covers one entry at a time, so a bad coordinate or zone in one faction
                // drops only that faction.
                try {
                    factions.put(e.getKey(), readFaction(e.getValue().getAsJsonObject()));
                } catch (RuntimeException ex) {
                    SeltefenTales.LOGGER.warn("Entrée de faction « {} » illisible : {}", e.getKey(), ex.toString());
                }
            }
        }
        if (obj.has("players") && obj.get("players").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : obj.getAsJsonObject("players").entrySet()) {
                if (!e.getValue().isJsonObject()) {
                    continue;
                }
                try {
                    // A key that is not a valid UUID throws IllegalArgumentException, which the
                    // RuntimeException handler below catches, dropping this player.
                    UUID uuid = UUID.fromString(e.getKey());
                    JsonObject p = e.getValue().getAsJsonObject();
                    PlayerEntry entry = new PlayerEntry();
                    entry.faction = p.has("faction") && !p.get("faction").isJsonNull()
                            ? p.get("faction").getAsString() : null;
                    // An absent boolean defaults to false; a present value that getAsBoolean
                    // cannot read throws and drops the whole player entry.
                    entry.joinAllowed = p.has("joinAllowed") && p.get("joinAllowed").getAsBoolean();
                    entry.declined = p.has("declined") && p.get("declined").getAsBoolean();
                    players.put(uuid, entry);
                } catch (RuntimeException ex) {
                    SeltefenTales.LOGGER.warn("Entrée de joueur « {} » illisible : {}", e.getKey(), ex.toString());
                }
            }
        }
        SeltefenTales.LOGGER.info("Factions chargées : {} faction(s) configurée(s), {} joueur(s).",
                factions.size(), players.size());
    }

    @Override
    public void save(MinecraftServer server) {
        Path file = ServerData.dataFile(server, FILE_NAME);
        // The write is skipped only when nothing was marked and the file exists, so a missing file
        // is written even when nothing is dirty, creating it with empty maps after a fresh start.
        if (!dirty && Files.exists(file)) {
            return;
        }
        // The whole document is rebuilt from memory, so JSON keys not produced here are lost on
        // the next write.
        JsonObject root = new JsonObject();

        JsonObject f = new JsonObject();
        for (Map.Entry<String, FactionEntry> e : factions.entrySet()) {
            f.add(e.getKey(), writeFaction(e.getValue()));
        }
        root.add("factions", f);

        JsonObject p = new JsonObject();
        for (Map.Entry<UUID, PlayerEntry> e : players.entrySet()) {
            JsonObject o = new JsonObject();
            if (e.getValue().faction != null) {
                o.addProperty("faction", e.getValue().faction);
            }
            // joinAllowed is written even when false, declined only when true and faction only
            // when set; load reads absent values as false or null, so each player entry comes back
            // unchanged.
            o.addProperty("joinAllowed", e.getValue().joinAllowed);
            if (e.getValue().declined) {
                o.addProperty("declined", true);
            }
            p.add(e.getKey().toString(), o);
        }
        root.add("players", p);

        JsonFiles.write(file, root);
        // Cleared only after JsonFiles.write returns; if that call throws, the flag stays set and
        // the next save tries again.
        dirty = false;
    }

    // --- sérialisation ---

    private static FactionEntry readFaction(JsonObject o) {
        // Fields missing from the object keep the FactionEntry defaults (null or 0), which matches
        // writeFaction leaving empty fields out.
        FactionEntry entry = new FactionEntry();
        if (o.has("capitalWorld") && !o.get("capitalWorld").isJsonNull()) {
            entry.capitalWorld = o.get("capitalWorld").getAsString();
        }
        if (o.has("capital") && o.get("capital").isJsonObject()) {
            JsonObject c = o.getAsJsonObject("capital");
            // x, y and z must all be present; a missing coordinate throws and load drops the whole
            // faction.
            entry.capital = new class_2338(c.get("x").getAsInt(), c.get("y").getAsInt(), c.get("z").getAsInt());
        }
        if (o.has("capitalZone") && o.get("capitalZone").isJsonObject()) {
            entry.capitalZone = Region2D.fromJson(o.getAsJsonObject("capitalZone"));
        }
        if (o.has("mayor") && !o.get("mayor").isJsonNull()) {
            // A mayor string that is not a valid UUID leaves no mayor instead of failing the
            // faction; mayorName and mayorSince are still read below.
            try {
                entry.mayor = UUID.fromString(o.get("mayor").getAsString());
            } catch (IllegalArgumentException ignored) {
                entry.mayor = null;
            }
        }
        entry.mayorName = o.has("mayorName") && !o.get("mayorName").isJsonNull()
                ? o.get("mayorName").getAsString() : null;
        // Unlike the string fields just above, these two longs are read without a JSON-null check;
        // an absent key gives 0.
        entry.mayorSince = o.has("mayorSince") ? o.get("mayorSince").getAsLong() : 0L;
        entry.nextElectionAt = o.has("nextElectionAt") ? o.get("nextElectionAt").getAsLong() : 0L;
        entry.motd = o.has("motd") && !o.get("motd").isJsonNull() ? o.get("motd").getAsString() : null;

        if (o.has("election") && o.get("election").isJsonObject()) {
            JsonObject e = o.getAsJsonObject("election");
            Election election = new Election();
            // An election without endsAt gets 0.
            election.endsAt = e.has("endsAt") ? e.get("endsAt").getAsLong() : 0L;
            if (e.has("candidates") && e.get("candidates").isJsonObject()) {
                for (Map.Entry<String, JsonElement> c : e.getAsJsonObject("candidates").entrySet()) {
                    try {
                        // Only an IllegalArgumentException from a malformed UUID key is caught,
                        // skipping that one candidate; the others keep their file order in the
                        // LinkedHashMap.
                        election.candidates.put(UUID.fromString(c.getKey()), c.getValue().getAsString());
                    } catch (IllegalArgumentException ignored) {
                        // entrée ignorée
                    }
                }
            }
            if (e.has("votes") && e.get("votes").isJsonObject()) {
                for (Map.Entry<String, JsonElement> v : e.getAsJsonObject("votes").entrySet()) {
                    try {
                        // Both the voter key and the chosen candidate value must parse as UUIDs;
                        // if either fails, only that vote is skipped.
                        election.votes.put(UUID.fromString(v.getKey()), UUID.fromString(v.getValue().getAsString()));
                    } catch (IllegalArgumentException ignored) {
                        // entrée ignorée
                    }
                }
            }
            entry.election = election;
        }
        return entry;
    }

    private static JsonObject writeFaction(FactionEntry entry) {
        // Only non-empty fields are written, so a faction with nothing set becomes an empty object
        // that is still stored under its id.
        JsonObject o = new JsonObject();
        if (entry.capitalWorld != null) {
            o.addProperty("capitalWorld", entry.capitalWorld);
        }
        if (entry.capital != null) {
            JsonObject c = new JsonObject();
            c.addProperty("x", entry.capital.method_10263());
            c.addProperty("y", entry.capital.method_10264());
            c.addProperty("z", entry.capital.method_10260());
            o.add("capital", c);
        }
        if (entry.capitalZone != null) {
            o.add("capitalZone", entry.capitalZone.toJson());
        }
        if (entry.mayor != null) {
            o.addProperty("mayor", entry.mayor.toString());
            // mayorName and mayorSince are written only alongside mayor; a null name is stored as
            // "", which readFaction then loads as "" rather than null.
            o.addProperty("mayorName", entry.mayorName == null ? "" : entry.mayorName);
            o.addProperty("mayorSince", entry.mayorSince);
        }
        // A zero or negative value counts as unscheduled and is left out, so it reloads as 0.
        if (entry.nextElectionAt > 0) {
            o.addProperty("nextElectionAt", entry.nextElectionAt);
        }
        // A blank MOTD such as "   " is left out and reloads as null.
        if (entry.motd != null && !entry.motd.isBlank()) {
            o.addProperty("motd", entry.motd);
        }
        if (entry.election != null) {
            JsonObject e = new JsonObject();
            // The election object carries endsAt, candidates and votes even when both maps are
            // empty.
            e.addProperty("endsAt", entry.election.endsAt);
            JsonObject candidates = new JsonObject();
            for (Map.Entry<UUID, String> c : entry.election.candidates.entrySet()) {
                // A null candidate name is stored as "".
                candidates.addProperty(c.getKey().toString(), c.getValue() == null ? "" : c.getValue());
            }
            e.add("candidates", candidates);
            JsonObject votes = new JsonObject();
            for (Map.Entry<UUID, UUID> v : entry.election.votes.entrySet()) {
                votes.addProperty(v.getKey().toString(), v.getValue().toString());
            }
            e.add("votes", votes);
            o.add("election", e);
        }
        return o;
    }

    // --- accesseurs ---

    /** Enregistrement d'une faction (créé au besoin). */
    public FactionEntry faction(String id) {
        // An unknown id inserts a new empty entry. That entry is written on the next save once the
        // data is marked dirty; factionIfPresent looks up without creating.
        return factions.computeIfAbsent(id, k -> new FactionEntry());
    }

    /**
     * Returns null for an unknown id and, unlike faction, inserts nothing.
     */
    public FactionEntry factionIfPresent(String id) {
        return factions.get(id);
    }

    public Map<String, FactionEntry> factions() {
        // A read-only view of the live map: callers see later changes but must use faction and
        // removeFaction to alter it.
        return Collections.unmodifiableMap(factions);
    }

    public void removeFaction(String id) {
        // Removing does not set the dirty flag; callers must call markDirty for the removal to
        // reach the file.
        factions.remove(id);
    }

    /** Fiche d'un joueur (créée au besoin). */
    public PlayerEntry player(UUID uuid) {
        // An unknown UUID inserts a new default entry (no faction, both flags false);
        // playerIfPresent looks up without creating.
        return players.computeIfAbsent(uuid, k -> new PlayerEntry());
    }

    public PlayerEntry playerIfPresent(UUID uuid) {
        return players.get(uuid);
    }

    public Map<UUID, PlayerEntry> players() {
        // A read-only view of the live player map, reflecting later inserts.
        return Collections.unmodifiableMap(players);
    }

    public void markDirty() {
        // Needed after any change to an entry or a map; otherwise save returns without writing
        // while the file exists.
        dirty = true;
    }
}
