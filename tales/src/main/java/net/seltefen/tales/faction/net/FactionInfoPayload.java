/*
 * Serializes the detailed faction sheet by hand: write emits fields in a fixed order and read
 * consumes them in exactly that order, so a new field must go at the same position in both. write
 * tolerates nulls, turning null strings and lists into empty ones and clipping strings and list
 * sizes to the caps. read instead throws IllegalArgumentException when a received list count is
 * outside its cap. Member and OtherFaction entries are written inline as fixed field groups after
 * their counts.
 */
package net.seltefen.tales.faction.net;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_1799;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Fiche détaillée d'une faction : présentation + membres + capitale + terrains.
 *
 * Les chaînes sont plafonnées (256 car.) ET leur nombre l'est aussi
 * (description/traits 16 lignes, membres 200, factions 16) : le client ne
 * reçoit jamais une valeur non bornée.
 */
public record FactionInfoPayload(
    String factionId,
    String displayName,
    String colorName,
    class_1799 icon,
    List<String> description,
    List<String> traits,
    String capitalWorld,
    int capitalX,
    int capitalY,
    int capitalZ,
    /** Faux si la faction n'a pas de capitale définie. */
    boolean capitalDefined,
    int memberCount,
    int onlineCount,
    int plotCount,
    List<Member> members,
    /** Le viewer peut-il choisir sa faction ici ? */
    boolean canChangeFaction,
    /** Le viewer a accès aux outils d'administration des factions. */
    boolean isAdmin,
    /** Les autres factions. */
    List<OtherFaction> otherFactions,
    /** Pseudo du maire en titre (vide = aucun maire élu). */
    String mayorName,
    /** Libellé de la période d'élection, vide si hors élection. */
    String electionLabel
) implements class_8710 {

    /**
     * Caps used on both ends: truncate and writeLines clip to them when writing, while read and
     * readLines reject counts beyond them.
     */
    public static final int MAX_STRING = 256;
    public static final int MAX_LINES = 16;
    public static final int MAX_MEMBERS = 200;
    public static final int MAX_FACTIONS = 16;

    /** Une autre faction. */
    public record OtherFaction(String id, String displayName, String colorName, boolean capitalDefined) {}

    /** Un membre de la faction et son état de connexion. */
    public record Member(String name, boolean online) {}

    public static final class_8710.class_9154<FactionInfoPayload> ID =
        new class_8710.class_9154<>(SeltefenTales.id("faction/info"));

    /**
     * Delegates to the private write and read methods, which must stay mirror images of each
     * other.
     */
    public static final class_9139<class_9129, FactionInfoPayload> CODEC =
        class_9139.method_56437(
            (buf, p) -> FactionInfoPayload.write(buf, p),
            buf -> FactionInfoPayload.read(buf)
        );

    private static void write(class_9129 buf, FactionInfoPayload p) {
        buf.method_10788(truncate(p.factionId()), MAX_STRING);
        buf.method_10788(truncate(p.displayName()), MAX_STRING);
        buf.method_10788(truncate(p.colorName()), MAX_STRING);
        // A null icon is replaced by the class_1799.field_8037 constant, so the item codec is
        // never handed null.
        class_1799.field_49268.encode(buf, p.icon() == null ? class_1799.field_8037 : p.icon());
        writeLines(buf, p.description());
        writeLines(buf, p.traits());
        buf.method_10788(truncate(p.capitalWorld()), MAX_STRING);
        buf.method_10804(p.capitalX());
        buf.method_10804(p.capitalY());
        buf.method_10804(p.capitalZ());
        buf.method_52964(p.capitalDefined());
        // memberCount, onlineCount and plotCount are totals sent apart from the member list.
        // memberCount can therefore exceed the entries listed once that list is capped.
        buf.method_10804(p.memberCount());
        buf.method_10804(p.onlineCount());
        buf.method_10804(p.plotCount());
        // A null list is sent as zero entries. A list of 250 members sends only its first 200, in
        // list order.
        List<Member> members = p.members() == null ? List.of() : p.members();
        int memberCount = Math.min(members.size(), MAX_MEMBERS);
        buf.method_10804(memberCount);
        for (int i = 0; i < memberCount; i++) {
            buf.method_10788(truncate(members.get(i).name()), MAX_STRING);
            buf.method_52964(members.get(i).online());
        }
        buf.method_52964(p.canChangeFaction());
        buf.method_52964(p.isAdmin());
        // Other factions are clipped the same way, to the first 16. Each one is written as id,
        // display name, colour name, then the capital flag.
        List<OtherFaction> others = p.otherFactions() == null ? List.of() : p.otherFactions();
        int factionCount = Math.min(others.size(), MAX_FACTIONS);
        buf.method_10804(factionCount);
        for (int i = 0; i < factionCount; i++) {
            buf.method_10788(truncate(others.get(i).id()), MAX_STRING);
            buf.method_10788(truncate(others.get(i).displayName()), MAX_STRING);
            buf.method_10788(truncate(others.get(i).colorName()), MAX_STRING);
            buf.method_52964(others.get(i).capitalDefined());
        }
        // A null mayor name or election label is written as an empty string, so the reader gets
        // back an empty string, not null.
        buf.method_10788(truncate(p.mayorName() == null ? "" : p.mayorName()), MAX_STRING);
        buf.method_10788(truncate(p.electionLabel() == null ? "" : p.electionLabel()), MAX_STRING);
    }

    private static FactionInfoPayload read(class_9129 buf) {
        String factionId = buf.method_10800(MAX_STRING);
        String displayName = buf.method_10800(MAX_STRING);
        String colorName = buf.method_10800(MAX_STRING);
        class_1799 icon = class_1799.field_49268.decode(buf);
        var description = readLines(buf);
        var traits = readLines(buf);
        String capitalWorld = buf.method_10800(MAX_STRING);
        int capitalX = buf.method_10816();
        int capitalY = buf.method_10816();
        int capitalZ = buf.method_10816();
        boolean capitalDefined = buf.readBoolean();
        int memberCount = buf.method_10816();
        int onlineCount = buf.method_10816();
        int plotCount = buf.method_10816();
        // Number of member entries actually listed. It is checked before allocating, so a negative
        // or oversized value throws here instead of sizing the ArrayList.
        int listed = buf.method_10816();
        if (listed < 0 || listed > MAX_MEMBERS) {
            throw new IllegalArgumentException("Nombre de membres invalide : " + listed);
        }
        var members = new ArrayList<Member>(listed);
        for (int i = 0; i < listed; i++) {
            // Java evaluates arguments left to right, so the name is read before the online flag,
            // matching write.
            members.add(new Member(buf.method_10800(MAX_STRING), buf.readBoolean()));
        }
        boolean canChangeFaction = buf.readBoolean();
        boolean isAdmin = buf.readBoolean();
        int factionCount = buf.method_10816();
        if (factionCount < 0 || factionCount > MAX_FACTIONS) {
            throw new IllegalArgumentException("Nombre de factions invalide : " + factionCount);
        }
        var others = new ArrayList<OtherFaction>(factionCount);
        for (int i = 0; i < factionCount; i++) {
            // Arguments are read left to right as id, display name, colour name and capital flag,
            // the order write used.
            others.add(new OtherFaction(buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING), buf.readBoolean()));
        }
        String mayorName = buf.method_10800(MAX_STRING);
        String electionLabel = buf.method_10800(MAX_STRING);
        // The member and faction lists are handed out as immutable copies.
        return new FactionInfoPayload(factionId, displayName, colorName, icon, description, traits,
            capitalWorld, capitalX, capitalY, capitalZ, capitalDefined, memberCount, onlineCount, plotCount,
            List.copyOf(members), canChangeFaction, isAdmin, List.copyOf(others), mayorName, electionLabel);
    }

    /**
     * Writes the clipped count, then each line truncated. For example, 20 description lines send n
     * = 16 and the last four lines are dropped.
     */
    private static void writeLines(class_9129 buf, List<String> lines) {
        List<String> l = lines == null ? List.of() : lines;
        int n = Math.min(l.size(), MAX_LINES);
        buf.method_10804(n);
        for (int i = 0; i < n; i++) {
            buf.method_10788(truncate(l.get(i)), MAX_STRING);
        }
    }

    /**
     * Maps null to "" and keeps at most the first 256 characters as counted by String.length. A
     * 300-character name, for instance, is sent as its first 256.
     */
    private static String truncate(String s) {
        String safe = s == null ? "" : s;
        return safe.length() > MAX_STRING ? safe.substring(0, MAX_STRING) : safe;
    }

    /**
     * Inverse of writeLines: rejects a count outside 0..16 before allocating, then reads that many
     * capped strings into an immutable list.
     */
    private static List<String> readLines(class_9129 buf) {
        int n = buf.method_10816();
        if (n < 0 || n > MAX_LINES) {
            throw new IllegalArgumentException("Nombre de lignes invalide : " + n);
        }
        var out = new ArrayList<String>(n);
        for (int i = 0; i < n; i++) {
            out.add(buf.method_10800(MAX_STRING));
        }
        return List.copyOf(out);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
