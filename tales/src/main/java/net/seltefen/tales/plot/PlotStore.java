/*
 * Holds the server's plots loaded from plots.json in an insertion-ordered map by id, with a
 * per-world list as a second index, plus per-faction counters used to issue ids of the form
 * factionId-n. load rebuilds all three from the file. add and remove keep both indexes in step and
 * set dirty, and save rewrites the file only when dirty or when the file is missing. Lookups read
 * the maps; player filters scan every plot.
 */
package net.seltefen.tales.plot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.data.JsonFiles;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.Region2D;
import net.minecraft.server.MinecraftServer;

/**
 * Stockage serveur des plots (fichier {@code plots.json}) avec index en
 * mémoire : par identifiant, par monde, et filtres par joueur. Les mutations
 * marquent l'index "sale" ; il n'est réécrit que dans ce cas.
 */
public final class PlotStore implements ServerData.Saveable {

    /**
     * Resolved through ServerData.dataFile for both reading and writing.
     */
    public static final String FILE_NAME = "plots.json";

    /**
     * Insertion order drives the order of all() and of the saved array.
     */
    private final Map<String, Plot> plots = new LinkedHashMap<>();
    /**
     * Holds the same Plot instances as plots. A world's list is dropped once it becomes empty.
     */
    private final Map<String, List<Plot>> byWorld = new HashMap<>();
    /**
     * This holds the highest number used per faction. Nothing ever lowers it, so numbers of
     * removed plots are not issued again.
     */
    private final Map<String, Integer> counters = new HashMap<>();

    /**
     * Set by every mutation and by nextId, and cleared only after a successful call to
     * JsonFiles.write.
     */
    private boolean dirty;

    /**
     * Clears everything first, so reloading never duplicates entries.
     */
    @Override
    public void load(MinecraftServer server) {
        plots.clear();
        byWorld.clear();
        counters.clear();
        dirty = false;

        Path file = ServerData.dataFile(server, FILE_NAME);
        Optional<JsonElement> root = JsonFiles.read(file);
        // With no file or a non-object root, the store stays empty. The next save then writes a
        // file because none exists.
        if (root.isEmpty() || !root.get().isJsonObject()) {
            SeltefenTales.LOGGER.info("Aucun plot chargé ({} absent).", FILE_NAME);
            return;
        }

        JsonObject o = root.get().getAsJsonObject();
        if (o.has("counters") && o.get("counters").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("counters").entrySet()) {
                try {
                    // Bad counter values are skipped one by one; the rest still load.
                    counters.put(e.getKey(), e.getValue().getAsInt());
                } catch (RuntimeException ex) {
                    SeltefenTales.LOGGER.warn("Compteur de plots invalide pour {}", e.getKey());
                }
            }
        }
        if (o.has("plots") && o.get("plots").isJsonArray()) {
            for (JsonElement el : o.getAsJsonArray("plots")) {
                try {
                    Plot plot = Plot.fromJson(el.getAsJsonObject());
                    index(plot);
                    // Raises a counter stored too low. With counter north=2 and a plot "north-5",
                    // the counter becomes 5.
                    bumpCounter(plot.factionId(), plot.id());
                } catch (RuntimeException ex) {
                    SeltefenTales.LOGGER.error("Plot ignoré (JSON invalide) : {}", ex.toString());
                }
            }
        }
        SeltefenTales.LOGGER.info("{} plot(s) chargé(s).", plots.size());
    }

    @Override
    public void save(MinecraftServer server) {
        Path file = ServerData.dataFile(server, FILE_NAME);
        // Skips only when nothing changed and the file is already there. Otherwise the whole file
        // is rebuilt as {"counters":{...},"plots":[...]}.
        if (!dirty && Files.exists(file)) {
            return;
        }
        JsonObject o = new JsonObject();
        JsonObject c = new JsonObject();
        for (Map.Entry<String, Integer> e : counters.entrySet()) {
            c.addProperty(e.getKey(), e.getValue());
        }
        o.add("counters", c);
        JsonArray arr = new JsonArray();
        for (Plot p : plots.values()) {
            arr.add(p.toJson());
        }
        o.add("plots", arr);
        JsonFiles.write(file, o);
        dirty = false;
    }

    /** Écriture immédiate si un serveur est disponible. */
    public void saveNow() {
        // Without a server nothing is written and dirty stays set.
        MinecraftServer server = ServerData.server();
        if (server != null) {
            save(server);
        }
    }

    /**
     * Changes made directly on a Plot are invisible to the store. They reach the file only after
     * this call, or with another mutation.
     */
    public void markDirty() {
        dirty = true;
    }

    // ------------------------------------------------------------- consultation

    public Optional<Plot> get(String id) {
        // A null id gives an empty result instead of a map lookup.
        return id == null ? Optional.empty() : Optional.ofNullable(plots.get(id));
    }

    public Collection<Plot> all() {
        // Read-only live view; it reflects later adds and removes.
        return Collections.unmodifiableCollection(plots.values());
    }

    public List<Plot> inWorld(String worldId) {
        List<Plot> list = byWorld.get(worldId);
        // Unknown worlds get an empty immutable list; known worlds get a live read-only view.
        return list == null ? List.of() : Collections.unmodifiableList(list);
    }

    /** Plots dont le joueur est propriétaire ou membre. */
    public List<Plot> plotsOf(UUID player) {
        // Builds a new list on every call by scanning all plots.
        List<Plot> list = new ArrayList<>();
        for (Plot p : plots.values()) {
            if (p.isOwnerOrMember(player)) {
                list.add(p);
            }
        }
        return list;
    }

    /** Plots dont le joueur est propriétaire exactement. */
    public List<Plot> ownedBy(UUID player) {
        List<Plot> list = new ArrayList<>();
        for (Plot p : plots.values()) {
            if (p.isOwner(player)) {
                list.add(p);
            }
        }
        return list;
    }

    public Optional<Plot> plotAt(String worldId, int x, int z) {
        List<Plot> list = byWorld.get(worldId);
        if (list == null) {
            return Optional.empty();
        }
        for (Plot p : list) {
            Region2D r = p.region();
            // The cheap bounding-box test runs before contains on the exact shape. The first match
            // in the world's insertion order wins.
            if (x >= r.minX() && x <= r.maxX() && z >= r.minZ() && z <= r.maxZ() && r.contains(x, z)) {
                return Optional.of(p);
            }
        }
        return Optional.empty();
    }

    /** Premier plot (même monde) dont la région intersecte {@code region}. */
    public Optional<Plot> intersecting(String worldId, Region2D region) {
        // Returns only the first overlap found, in insertion order.
        for (Plot p : inWorld(worldId)) {
            if (p.region().intersects(region)) {
                return Optional.of(p);
            }
        }
        return Optional.empty();
    }

    // ---------------------------------------------------------------- mutations

    /** Prochain identifiant libre d'une faction : {@code <factionId>-<n>}. */
    public String nextId(String factionId) {
        // A missing counter starts at 1. Taken ids are skipped: with counter 3 and "north-4"
        // present, the result is "north-5" and the counter is 5. The counter advances even if the
        // id is never added, and dirty keeps that reservation for the next save.
        int n = counters.merge(factionId, 1, Integer::sum);
        String id = factionId + "-" + n;
        while (plots.containsKey(id)) {
            n = counters.merge(factionId, 1, Integer::sum);
            id = factionId + "-" + n;
        }
        dirty = true;
        return id;
    }

    public void add(Plot plot) {
        // A duplicate id throws before any index or counter changes.
        if (plots.containsKey(plot.id())) {
            throw new IllegalArgumentException("Plot déjà existant : " + plot.id());
        }
        index(plot);
        // Ids not produced by nextId still advance the counter.
        bumpCounter(plot.factionId(), plot.id());
        dirty = true;
    }

    public Optional<Plot> remove(String id) {
        Plot p = plots.remove(id);
        if (p == null) {
            return Optional.empty();
        }
        // The Plot is removed from its world list by equality, using the world stored on the Plot.
        List<Plot> list = byWorld.get(p.world());
        if (list != null) {
            list.remove(p);
            if (list.isEmpty()) byWorld.remove(p.world());
        }
        dirty = true;
        return Optional.of(p);
    }

    public int size() {
        return plots.size();
    }

    private void index(Plot plot) {
        plots.put(plot.id(), plot);
        byWorld.computeIfAbsent(plot.world(), k -> new ArrayList<>()).add(plot);
    }

    /**
     * Only ids of the form factionId-<integer> count. For faction "north", "north-12" raises the
     * counter to at least 12, while "north-x" or "south-3" leave it unchanged. Math::max never
     * lowers it.
     */
    private void bumpCounter(String factionId, String id) {
        String prefix = factionId + "-";
        if (!id.startsWith(prefix)) {
            return;
        }
        try {
            int n = Integer.parseInt(id.substring(prefix.length()));
            counters.merge(factionId, n, Math::max);
        } catch (NumberFormatException ignored) {
            // identifiant hors format : pas de compteur
        }
    }
}
