/*
 * Carries the faction selection screen data: up to 16 entries, the player's current faction id and
 * three choice flags. It is built from the library's composite codecs: a five-field tuple for the
 * record, a capped list codec for entries and LINES_CODEC for each entry's text lines. Entry has
 * its own hand-written write/read pair, whose field order must match.
 */
package net.seltefen.tales.faction.net;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_1799;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Données de l'écran des factions : entrées du registre, choix courant du joueur
 * et droits de choix.
 *
 * Les textes (description/traits) sont bornés à 256 caractères ET leur nombre
 * l'est aussi (16 lignes) : le client ne reçoit jamais une valeur non bornée.
 */
public record FactionScreenPayload(
    List<Entry> entries,
    String currentId,
    boolean canChoose,
    boolean forceChoice,
    boolean allowNone
) implements class_8710 {

    /**
     * MAX_ENTRIES and MAX_LINES are passed as the maximum sizes of the list codecs, and MAX_STRING
     * as the cap of every string codec here.
     */
    public static final int MAX_ENTRIES = 16;
    public static final int MAX_STRING = 256;
    public static final int MAX_LINES = 16;

    public static final class_8710.class_9154<FactionScreenPayload> ID =
        new class_8710.class_9154<>(SeltefenTales.id("faction/screen"));

    /**
     * A string codec capped at 256 characters, turned into a list codec capped at 16 items, and
     * shared by description and traits.
     */
    private static final class_9139<ByteBuf, List<String>> LINES_CODEC =
        class_9135.method_56364(MAX_STRING).method_56433(class_9135.method_58000(MAX_LINES));

    /**
     * Wire order is entries, currentId, canChoose, forceChoice, allowNone, which is the same order
     * the constructor takes them in.
     */
    public static final class_9139<class_9129, FactionScreenPayload> CODEC =
        class_9139.method_56906(
            Entry.CODEC.method_56433(class_9135.method_58000(MAX_ENTRIES)),
            FactionScreenPayload::entries,
            class_9135.method_56364(MAX_STRING),
            FactionScreenPayload::currentId,
            class_9135.field_48547,
            FactionScreenPayload::canChoose,
            class_9135.field_48547,
            FactionScreenPayload::forceChoice,
            class_9135.field_48547,
            FactionScreenPayload::allowNone,
            FactionScreenPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Entry(
        String id,
        String displayName,
        String colorName,
        class_1799 icon,
        List<String> description,
        List<String> traits,
        String capitalLabel
    ) {
        public static final class_9139<class_9129, Entry> CODEC =
            class_9139.method_56437(Entry::write, Entry::read);

        /**
         * Field order is id, display name, colour name, icon, description, traits and capital
         * label, and read consumes them in exactly that order.
         */
        private static void write(class_9129 buf, Entry entry) {
            buf.method_10788(entry.id(), MAX_STRING);
            buf.method_10788(entry.displayName(), MAX_STRING);
            buf.method_10788(entry.colorName(), MAX_STRING);
            class_1799.field_49268.encode(buf, entry.icon());
            LINES_CODEC.encode(buf, entry.description());
            LINES_CODEC.encode(buf, entry.traits());
            buf.method_10788(entry.capitalLabel(), MAX_STRING);
        }

        /**
         * Reads the fields back in write's order. The size limit of the two line lists comes from
         * LINES_CODEC.
         */
        private static Entry read(class_9129 buf) {
            String id = buf.method_10800(MAX_STRING);
            String displayName = buf.method_10800(MAX_STRING);
            String colorName = buf.method_10800(MAX_STRING);
            class_1799 icon = class_1799.field_49268.decode(buf);
            List<String> description = LINES_CODEC.decode(buf);
            List<String> traits = LINES_CODEC.decode(buf);
            String capitalLabel = buf.method_10800(MAX_STRING);
            return new Entry(id, displayName, colorName, icon, description, traits, capitalLabel);
        }
    }
}
