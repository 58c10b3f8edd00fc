/*
 * Sends the schematic catalog to the client as a list of entries, each holding three strings
 * (file, display name, screenshot URL) and four ints (three sizes and a block count). Entry's
 * codec handles one entry, and the payload codec wraps it in a list codec given MAX_ENTRIES.
 */
package net.seltefen.tales.schematic.net;

import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server → client: the schematic catalog. Each entry carries the file name, display name,
 * screenshot URL, the bounding box and the block count.
 */
public record SchematicListPayload(List<SchematicListPayload.Entry> entries) implements class_8710 {
    public static final int MAX_ENTRIES = 512;
    /**
     * The same limit is passed on both write and read, so it bounds each of the three strings on
     * both sides.
     */
    public static final int MAX_STRING = 1024;

    public static final class_8710.class_9154<SchematicListPayload> ID = new class_8710.class_9154(SeltefenTales.id("schematic/list"));
    public static final class_9139<class_9129, SchematicListPayload> CODEC = class_9139.method_56434(
        Entry.CODEC.method_56433(class_9135.method_58000(MAX_ENTRIES)), SchematicListPayload::entries, SchematicListPayload::new
    );

    public record Entry(String file, String name, String screenshotUrl, int sizeX, int sizeY, int sizeZ, int blockCount) {
        public static final class_9139<class_9129, Entry> CODEC = class_9139.method_56437(Entry::write, Entry::read);

        /**
         * Field order here must match read exactly: three strings, then sizeX, sizeY, sizeZ and
         * blockCount; reordering one side alone shifts every later field.
         */
        private static void write(class_9129 buf, Entry entry) {
            buf.method_10788(entry.file(), MAX_STRING);
            buf.method_10788(entry.name(), MAX_STRING);
            buf.method_10788(entry.screenshotUrl(), MAX_STRING);
            buf.method_10804(entry.sizeX());
            buf.method_10804(entry.sizeY());
            buf.method_10804(entry.sizeZ());
            buf.method_10804(entry.blockCount());
        }

        /**
         * Reads back in write's order, using MAX_STRING as the limit for each string.
         */
        private static Entry read(class_9129 buf) {
            String file = buf.method_10800(MAX_STRING);
            String name = buf.method_10800(MAX_STRING);
            String screenshotUrl = buf.method_10800(MAX_STRING);
            int sizeX = buf.method_10816();
            int sizeY = buf.method_10816();
            int sizeZ = buf.method_10816();
            int blockCount = buf.method_10816();
            return new Entry(file, name, screenshotUrl, sizeX, sizeY, sizeZ, blockCount);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
