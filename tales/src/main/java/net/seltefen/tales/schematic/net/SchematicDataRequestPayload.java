/*
 * Carries only a schematic file name from client to server; the codec writes and reads that single
 * string, and ID identifies the packet type.
 */
package net.seltefen.tales.schematic.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Client → server: request for the compressed block data of a schematic. */
public record SchematicDataRequestPayload(String file) implements class_8710 {
    public static final class_8710.class_9154<SchematicDataRequestPayload> ID = new class_8710.class_9154(SeltefenTales.id("schematic/data_request"));
    /**
     * One-field codec: the file accessor supplies the string when encoding, and the decoded string
     * is the sole constructor argument.
     */
    public static final class_9139<class_9129, SchematicDataRequestPayload> CODEC = class_9139.method_56434(
        class_9135.field_48554, SchematicDataRequestPayload::file, SchematicDataRequestPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
