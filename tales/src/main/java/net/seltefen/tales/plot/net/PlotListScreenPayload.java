/*
 * Bundles the plots visible to one player, two flags, the current faction filter and the faction
 * list into one payload. The compact constructor replaces nulls and copies the lists. write emits
 * entries, flags, filter and factions in that order, each list behind a capped count. read replays
 * the same order and checks each count before it allocates. Entry has its own codec, reused for
 * each list element, while each Faction is written inline as three strings.
 */
package net.seltefen.tales.plot.net;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Serveur → client : liste des plots et des factions pour l'écran client, avec le filtre
 *  de faction courant ({@code factionFilter}). */
public record PlotListScreenPayload(List<Entry> entries, boolean isAdmin, boolean allPlots,
                                    String factionFilter,
                                    List<Faction> factions) implements class_8710 {

    /**
     * Each side applies these bounds differently: write truncates the lists to them, while read
     * throws when a received count goes past them.
     */
    public static final int MAX_ENTRIES = 1024;
    public static final int MAX_FACTIONS = 64;
    public static final int MAX_STRING = 256;

    public static final class_8710.class_9154<PlotListScreenPayload> ID =
            new class_8710.class_9154<>(SeltefenTales.id("plot/list_screen"));

    public static final class_9139<class_9129, PlotListScreenPayload> CODEC =
            class_9139.method_56437(PlotListScreenPayload::write, PlotListScreenPayload::read);

    /**
     * Null lists become empty and a null filter becomes an empty string, so write never meets a
     * null list or filter. List.copyOf gives immutable copies, so later changes to the caller's
     * list do not alter the payload, and it also rejects null elements.
     */
    public PlotListScreenPayload {
        entries = entries == null ? List.of() : List.copyOf(entries);
        factionFilter = factionFilter == null ? "" : factionFilter;
        factions = factions == null ? List.of() : List.copyOf(factions);
    }

    /** Un plot vu par le joueur destinataire. */
    public record Entry(
            String id,
            String factionId, String factionName, String colorName,
            int sizeX, int sizeZ,
            String world,
            boolean owner, boolean member,
            boolean forSale,
            long price, String currency) {

        public static final class_9139<class_9129, Entry> CODEC =
                class_9139.method_56437(Entry::write, Entry::read);

        /**
         * The field order here is the wire format, and read must take the same fields in the same
         * order and with the same types.
         */
        private static void write(class_9129 buf, Entry e) {
            buf.method_10788(e.id(), MAX_STRING);
            buf.method_10788(e.factionId(), MAX_STRING);
            buf.method_10788(e.factionName(), MAX_STRING);
            buf.method_10788(e.colorName(), MAX_STRING);
            buf.method_10804(e.sizeX());
            buf.method_10804(e.sizeZ());
            buf.method_10788(e.world(), MAX_STRING);
            buf.method_52964(e.owner());
            buf.method_52964(e.member());
            buf.method_52964(e.forSale());
            buf.method_10791(e.price());
            buf.method_10788(e.currency(), MAX_STRING);
        }

        /**
         * Mirrors write field by field, so a change to one side must be made on the other.
         */
        private static Entry read(class_9129 buf) {
            String id = buf.method_10800(MAX_STRING);
            String factionId = buf.method_10800(MAX_STRING);
            String factionName = buf.method_10800(MAX_STRING);
            String colorName = buf.method_10800(MAX_STRING);
            int sizeX = buf.method_10816();
            int sizeZ = buf.method_10816();
            String world = buf.method_10800(MAX_STRING);
            boolean owner = buf.readBoolean();
            boolean member = buf.readBoolean();
            boolean forSale = buf.readBoolean();
            long price = buf.method_10792();
            String currency = buf.method_10800(MAX_STRING);
            return new Entry(id, factionId, factionName, colorName, sizeX, sizeZ, world,
                    owner, member, forSale, price, currency);
        }
    }

    /** Faction exposée pour le filtre côté screen. */
    public record Faction(String id, String name, String colorName) {}

    private static void write(class_9129 buf, PlotListScreenPayload p) {
        List<Entry> entries = p.entries();
        // Entries beyond MAX_ENTRIES are dropped without notice. With 1500 entries, count is 1024
        // and only the first 1024 are encoded, so the receiver's range check still passes.
        int count = Math.min(entries.size(), MAX_ENTRIES);
        buf.method_10804(count);
        for (int i = 0; i < count; i++) Entry.CODEC.encode(buf, entries.get(i));
        buf.method_52964(p.isAdmin());
        buf.method_52964(p.allPlots());
        // Never null here, because the constructor replaced a null filter with an empty string.
        buf.method_10788(p.factionFilter(), MAX_STRING);
        List<Faction> factions = p.factions();
        // Truncated the same way as the entries, so 80 factions give a factionCount of 64.
        int factionCount = Math.min(factions.size(), MAX_FACTIONS);
        buf.method_10804(factionCount);
        for (int i = 0; i < factionCount; i++) {
            Faction f = factions.get(i);
            buf.method_10788(f.id(), MAX_STRING);
            buf.method_10788(f.name(), MAX_STRING);
            buf.method_10788(f.colorName(), MAX_STRING);
        }
    }

    private static PlotListScreenPayload read(class_9129 buf) {
        // The count comes from the sender, so it is checked before it sizes the list. A negative
        // or too large value aborts decoding instead of allocating.
        int count = buf.method_10816();
        if (count < 0 || count > MAX_ENTRIES)
            throw new IllegalArgumentException("Nombre de plots invalide : " + count);
        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) entries.add(Entry.CODEC.decode(buf));
        boolean isAdmin = buf.readBoolean();
        boolean allPlots = buf.readBoolean();
        String factionFilter = buf.method_10800(MAX_STRING);
        // Checked the same way, against MAX_FACTIONS.
        int factionCount = buf.method_10816();
        if (factionCount < 0 || factionCount > MAX_FACTIONS)
            throw new IllegalArgumentException("Nombre de factions invalide : " + factionCount);
        List<Faction> factions = new ArrayList<>(factionCount);
        for (int i = 0; i < factionCount; i++) {
            factions.add(new Faction(buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING), buf.method_10800(MAX_STRING)));
        }
        // Going through the constructor copies the decoded lists into immutable ones.
        return new PlotListScreenPayload(entries, isAdmin, allPlots, factionFilter, factions);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
