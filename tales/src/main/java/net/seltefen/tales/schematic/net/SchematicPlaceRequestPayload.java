/*
 * Asks the server to place a named schematic at a block position with a rotation given as an int
 * of quarter turns; the codec does not restrict that int, while SchematicSession.toBlockRotation
 * folds any int into 0–3.
 */
package net.seltefen.tales.schematic.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → server: request to place a schematic at a world origin with a quarter-turn rotation.
 */
public record SchematicPlaceRequestPayload(String file, class_2338 origin, int rotation) implements class_8710 {
    public static final class_8710.class_9154<SchematicPlaceRequestPayload> ID = new class_8710.class_9154(SeltefenTales.id("schematic/place_request"));
    /**
     * Fields are encoded in file, origin, rotation order and passed to the constructor in that
     * same order.
     */
    public static final class_9139<class_9129, SchematicPlaceRequestPayload> CODEC = class_9139.method_56436(
        class_9135.field_48554, SchematicPlaceRequestPayload::file,
        class_2338.field_48404, SchematicPlaceRequestPayload::origin,
        class_9135.field_48550, SchematicPlaceRequestPayload::rotation,
        SchematicPlaceRequestPayload::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
