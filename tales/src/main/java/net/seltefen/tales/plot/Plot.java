/*
 * Holds the mutable state of one faction plot: a fixed identity (id, world, faction, Region2D),
 * ownership and members, sale state, visitor permissions and stored class_2338 positions. toJson
 * writes this state to a Gson JsonObject, and fromJson rebuilds a Plot from one. fromJson fails
 * only when id, world, faction or region is missing, and falls back to defaults for every other
 * field. toInfo copies a subset into a PlotInfo whose member set is a separate copy. members,
 * borderBlocks and visitorPerms are returned as the live objects, so callers change them in place.
 */
package net.seltefen.tales.plot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.seltefen.tales.api.plot.PlotInfo;
import net.seltefen.tales.core.util.Region2D;
import net.minecraft.class_2338;

/**
 * Terrain d'une faction, pouvant être mis en vente.
 *
 * <p>Instance mutable.</p>
 */
public final class Plot {

    /** Sentinelle : groundY non encore déterminé. */
    public static final int UNKNOWN_Y = Integer.MIN_VALUE;

    /**
     * These are the four keys that VisitorPerms.get and set recognise; any other key reads as
     * false and is refused by set.
     */
    public static final List<String> PERM_KEYS = List.of("enter", "build", "interact", "pvp");

    // -- Identité (immuable) --
    private final String id;
    private final String world;
    private final String factionId;
    private final Region2D region;

    // -- État --
    private UUID owner;                       // null = à vendre
    /**
     * The LinkedHashSet keeps members unique and in insertion order, and toJson writes the
     * "members" array in that same order.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    /**
     * The constructor and setPrice clamp this to zero or above, so setPrice(-50) stores 0.
     */
    private long price;
    private String currency;
    private boolean forSale = true;
    private UUID seller;                      // vendeur de la vente en cours
    /**
     * The field is final, so fromJson copies the loaded flags into it one by one rather than
     * replacing the object.
     */
    private final VisitorPerms visitorPerms = new VisitorPerms();

    // -- Géométrie --
    private class_2338 signPos;
    private class_2338 entrance;
    private final long createdAt;
    /**
     * groundY stays UNKNOWN_Y until setGroundY is called or a stored "groundY" is loaded; toJson
     * leaves the key out while it holds the sentinel.
     */
    private int groundY = UNKNOWN_Y;
    /**
     * borderBlocks() returns this list as it is; fromJson appends only entries that posFromJson
     * accepts.
     */
    private final List<class_2338> borderBlocks = new ArrayList<>();

    // ---------------------------------------------------------------
    // Permissions visiteur
    // ---------------------------------------------------------------

    public static final class VisitorPerms {
        // Défauts : entrée libre, tout le reste fermé.
        public boolean enter = true;
        public boolean build = false;
        public boolean interact = false;
        public boolean pvp = false;

        /**
         * An unknown key returns false, so a misspelt key reads as a denied permission instead of
         * throwing.
         */
        public boolean get(String key) {
            return switch (key) {
                case "enter" -> enter;
                case "build" -> build;
                case "interact" -> interact;
                case "pvp" -> pvp;
                default -> false;
            };
        }

        /**
         * Returns true when the key matched and the flag was assigned; it returns false and leaves
         * every flag unchanged otherwise.
         */
        public boolean set(String key, boolean value) {
            switch (key) {
                case "enter" -> enter = value;
                case "build" -> build = value;
                case "interact" -> interact = value;
                case "pvp" -> pvp = value;
                default -> { return false; }
            }
            return true;
        }

        /**
         * Restores the same defaults that the field initialisers give.
         */
        public void reset() {
            enter = true;
            build = false;
            interact = false;
            pvp = false;
        }

        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("enter", enter);
            o.addProperty("build", build);
            o.addProperty("interact", interact);
            o.addProperty("pvp", pvp);
            return o;
        }

        /**
         * A null object gives the defaults. Each missing or null key falls back to its own
         * default, so {"build":true} yields enter true, build true, interact false and pvp false.
         */
        public static VisitorPerms fromJson(JsonObject o) {
            VisitorPerms p = new VisitorPerms();
            if (o == null) return p;
            p.enter = bool(o, "enter", true);
            p.build = bool(o, "build", false);
            p.interact = bool(o, "interact", false);
            p.pvp = bool(o, "pvp", false);
            return p;
        }

        private static boolean bool(JsonObject o, String key, boolean def) {
            JsonElement el = o.get(key);
            // A present, non-null value is converted with Gson's getAsBoolean.
            return el == null || el.isJsonNull() ? def : el.getAsBoolean();
        }
    }

    // ---------------------------------------------------------------
    // Cycle de vie
    // ---------------------------------------------------------------

    public Plot(String id, String world, String factionId, Region2D region,
                long price, String currency, long createdAt) {
        this.id = id;
        this.world = world;
        this.factionId = factionId;
        this.region = region;
        // A negative price is clamped to 0 here as well as in setPrice.
        this.price = Math.max(0, price);
        // currency is stored as given. fromJson passes "" when the key is absent or null.
        this.currency = currency;
        this.createdAt = createdAt;
    }

    // ---------------------------------------------------------------
    // Accesseurs
    // ---------------------------------------------------------------

    public String id() { return id; }

    public String world() { return world; }

    public String factionId() { return factionId; }

    public Region2D region() { return region; }

    public UUID owner() { return owner; }

    /**
     * setOwner does not change forSale or seller. fromJson forces forSale to match owner only when
     * loading.
     */
    public void setOwner(UUID owner) { this.owner = owner; }

    public boolean isOwned() { return owner != null; }

    /**
     * This is false when the plot has no owner, so it never throws on an unowned plot.
     */
    public boolean isOwner(UUID player) { return owner != null && owner.equals(player); }

    /**
     * Returns the live set, so adding or removing here changes the plot directly.
     */
    public Set<UUID> members() { return members; }

    public boolean isOwnerOrMember(UUID player) {
        return isOwner(player) || members.contains(player);
    }

    public long price() { return price; }

    public void setPrice(long price) { this.price = Math.max(0, price); }

    public String currency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    public boolean forSale() { return forSale; }

    public void setForSale(boolean forSale) { this.forSale = forSale; }

    public UUID seller() { return seller; }

    public void setSeller(UUID seller) { this.seller = seller; }

    public VisitorPerms visitorPerms() { return visitorPerms; }

    public class_2338 signPos() { return signPos; }

    public void setSignPos(class_2338 signPos) { this.signPos = signPos; }

    public class_2338 entrance() { return entrance; }

    public void setEntrance(class_2338 entrance) { this.entrance = entrance; }

    public long createdAt() { return createdAt; }

    public int groundY() { return groundY; }

    public void setGroundY(int groundY) { this.groundY = groundY; }

    public List<class_2338> borderBlocks() { return borderBlocks; }

    /**
     * For example, sizeX 16 and sizeZ 24 give "16 x 24".
     */
    public String sizeLabel() { return region.sizeX() + " x " + region.sizeZ(); }

    /** DTO read-only pour l'API publique. */
    public PlotInfo toInfo() {
        // members is copied and then wrapped as unmodifiable, so later changes to the plot do not
        // show in the PlotInfo. A null owner or seller becomes Optional.empty(). Visitor
        // permissions and positions are left out.
        return new PlotInfo(id, world, factionId, region, Optional.ofNullable(owner),
                Collections.unmodifiableSet(new LinkedHashSet<>(members)),
                price, currency, forSale, Optional.ofNullable(seller));
    }

    // ---------------------------------------------------------------
    // Sérialisation
    // ---------------------------------------------------------------

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("world", world);
        o.addProperty("faction", factionId);
        o.add("region", region.toJson());
        // Gson writes a null String as JSON null, and uuidOrNull reads that back as null.
        o.addProperty("owner", owner == null ? null : owner.toString());
        JsonArray mem = new JsonArray();
        for (UUID m : members) mem.add(m.toString());
        o.add("members", mem);
        o.addProperty("price", price);
        o.addProperty("currency", currency);
        o.addProperty("forSale", forSale);
        o.addProperty("seller", seller == null ? null : seller.toString());
        o.add("visitorPerms", visitorPerms.toJson());
        // A null signPos or entrance is written as JSON null by posToJson and read back as null.
        o.add("signPos", posToJson(signPos));
        o.add("entrance", posToJson(entrance));
        o.addProperty("createdAt", createdAt);
        if (groundY != UNKNOWN_Y) o.addProperty("groundY", groundY);
        JsonArray border = new JsonArray();
        for (class_2338 p : borderBlocks) border.add(posToJson(p));
        o.add("borderBlocks", border);
        return o;
    }

    public static Plot fromJson(JsonObject o) {
        String id = requireString(o, "id");
        String world = requireString(o, "world");
        String faction = requireString(o, "faction");
        // region must be a JSON object. The error names the plot id, which requireString has
        // already checked above.
        if (!o.has("region") || !o.get("region").isJsonObject()) {
            throw new IllegalArgumentException("Plot " + id + " : région manquante");
        }
        Region2D region = Region2D.fromJson(o.getAsJsonObject("region"));
        // An absent or null price gives 0, and the constructor then clamps any negative stored
        // value to 0.
        long price = o.has("price") && !o.get("price").isJsonNull() ? o.get("price").getAsLong() : 0L;
        String currency = o.has("currency") && !o.get("currency").isJsonNull()
                ? o.get("currency").getAsString() : "";
        long createdAt = o.has("createdAt") && !o.get("createdAt").isJsonNull()
                ? o.get("createdAt").getAsLong() : 0L;

        Plot plot = new Plot(id, world, faction, region, price, currency, createdAt);

        // A malformed or missing owner string becomes null, which leaves the plot unowned.
        plot.owner = uuidOrNull(o.get("owner"));
        if (o.has("members") && o.get("members").isJsonArray()) {
            for (JsonElement el : o.getAsJsonArray("members")) {
                UUID u = uuidOrNull(el);
                // Null or malformed member entries are dropped without an error.
                if (u != null) plot.members.add(u);
            }
        }
        plot.forSale = !o.has("forSale") || o.get("forSale").isJsonNull()
                || o.get("forSale").getAsBoolean();
        plot.seller = uuidOrNull(o.get("seller"));

        // The loaded flags are copied because visitorPerms is final; an absent or non-object
        // "visitorPerms" gives the defaults.
        VisitorPerms perms = VisitorPerms.fromJson(o.has("visitorPerms") && o.get("visitorPerms").isJsonObject()
                ? o.getAsJsonObject("visitorPerms") : null);
        plot.visitorPerms.enter = perms.enter;
        plot.visitorPerms.build = perms.build;
        plot.visitorPerms.interact = perms.interact;
        plot.visitorPerms.pvp = perms.pvp;

        plot.signPos = posFromJson(o.get("signPos"));
        plot.entrance = posFromJson(o.get("entrance"));
        // When the key is absent, groundY keeps UNKNOWN_Y, which matches toJson leaving the key
        // out.
        if (o.has("groundY") && !o.get("groundY").isJsonNull()) {
            plot.groundY = o.get("groundY").getAsInt();
        }
        if (o.has("borderBlocks") && o.get("borderBlocks").isJsonArray()) {
            for (JsonElement el : o.getAsJsonArray("borderBlocks")) {
                class_2338 p = posFromJson(el);
                if (p != null) plot.borderBlocks.add(p);
            }
        }
        // Cohérence : un terrain avec propriétaire n'est jamais "à vendre".
        if (plot.owner != null) plot.forSale = false; else plot.forSale = true;
        return plot;
    }

    // -- Helpers JSON ---------------------------------------------------

    public static JsonElement posToJson(class_2338 pos) {
        // Null is written as JsonNull, and posFromJson turns that back into null.
        if (pos == null) return JsonNull.INSTANCE;
        JsonArray a = new JsonArray();
        // The three ints are written in the order method_10263, method_10264, method_10260.
        // posFromJson passes them back to the class_2338 constructor in that same order.
        a.add(pos.method_10263());
        a.add(pos.method_10264());
        a.add(pos.method_10260());
        return a;
    }

    public static class_2338 posFromJson(JsonElement el) {
        if (el == null || !el.isJsonArray()) return null;
        JsonArray a = el.getAsJsonArray();
        // An array of any other length gives null, which drops a border entry or leaves signPos or
        // entrance null.
        if (a.size() != 3) return null;
        return new class_2338(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
    }

    /**
     * An absent or JSON-null key throws IllegalArgumentException naming that key. A present value
     * is read with getAsString.
     */
    private static String requireString(JsonObject o, String key) {
        JsonElement el = o.get(key);
        if (el == null || el.isJsonNull()) {
            throw new IllegalArgumentException("Champ manquant : " + key);
        }
        return el.getAsString();
    }

    private static UUID uuidOrNull(JsonElement el) {
        if (el == null || el.isJsonNull()) return null;
        try {
            // UUID.fromString throws IllegalArgumentException on a badly formed string. That
            // exception is caught here, so the result is null instead.
            return UUID.fromString(el.getAsString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Only id, world and region are included; ownership and sale state are left out.
        return "Plot[" + id + " " + world + " " + region + "]";
    }
}
