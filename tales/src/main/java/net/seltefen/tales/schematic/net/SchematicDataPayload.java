package net.seltefen.tales.schematic.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * One chunk of a schematic's compressed (gzip) NBT data, sent server → client. Schematics larger
 * than the {@link #MAX_CHUNK_BYTES} budget are split into {@link #chunkCount} payloads.
 */
public record SchematicDataPayload(String file, int chunkIndex, int chunkCount, byte[] data) implements class_8710 {
    /** Per-packet data budget. */
    public static final int MAX_CHUNK_BYTES = 900_000;
    /** Upper bound on the chunk count for one schematic (≈ 57 MB). */
    public static final int MAX_CHUNKS = 64;

    public static final class_8710.class_9154<SchematicDataPayload> ID = new class_8710.class_9154(SeltefenTales.id("schematic/data"));
    public static final class_9139<class_9129, SchematicDataPayload> CODEC = class_9139.method_56905(
        class_9135.field_48554, SchematicDataPayload::file,
        class_9135.field_48550, SchematicDataPayload::chunkIndex,
        class_9135.field_48550, SchematicDataPayload::chunkCount,
        class_9135.field_48987, SchematicDataPayload::data,
        SchematicDataPayload::new
    );

    /** Splits a schematic's data into ordered chunk payloads sharing the same totals. */
    public static List<SchematicDataPayload> split(String file, byte[] data) {
        // Ceiling division, with at least one chunk so an empty array still sends one empty
        // payload. For example, 2,000,000 bytes become 3 chunks of 900,000, 900,000 and 200,000.
        int count = Math.max(1, (data.length + MAX_CHUNK_BYTES - 1) / MAX_CHUNK_BYTES);
        List<SchematicDataPayload> chunks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int from = i * MAX_CHUNK_BYTES;
            int to = Math.min(data.length, from + MAX_CHUNK_BYTES);
            // Each chunk holds its own copy of its slice. Only the last chunk can be shorter than
            // the budget.
            chunks.add(new SchematicDataPayload(file, i, count, Arrays.copyOfRange(data, from, to)));
        }
        return chunks;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
