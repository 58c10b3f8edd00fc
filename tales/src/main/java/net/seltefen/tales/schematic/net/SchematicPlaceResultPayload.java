/*
 * Reports to the client whether a placement attempt succeeded, along with a message string.
 */
package net.seltefen.tales.schematic.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server → client: outcome of a placement attempt. */
public record SchematicPlaceResultPayload(boolean success, String message) implements class_8710 {
    public static final class_8710.class_9154<SchematicPlaceResultPayload> ID = new class_8710.class_9154(SeltefenTales.id("schematic/place_result"));
    /**
     * Encodes the success flag first, then the message; decoding reads them in the same order and
     * passes both to the constructor.
     */
    public static final class_9139<class_9129, SchematicPlaceResultPayload> CODEC = class_9139.method_56435(
        class_9135.field_48547, SchematicPlaceResultPayload::success,
        class_9135.field_48554, SchematicPlaceResultPayload::message,
        SchematicPlaceResultPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
