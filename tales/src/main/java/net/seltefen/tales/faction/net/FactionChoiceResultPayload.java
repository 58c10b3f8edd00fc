/*
 * Holds the same flag-plus-message shape as the action result, but under its own
 * "faction/choice_result" id. The two replies therefore stay separate payload types even though
 * their wire layout is identical.
 */
package net.seltefen.tales.faction.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record FactionChoiceResultPayload(boolean ok, String message) implements class_8710 {

    public static final class_8710.class_9154<FactionChoiceResultPayload> ID =
        new class_8710.class_9154<>(SeltefenTales.id("faction/choice_result"));

    /**
     * The flag is encoded before the message, and the decoder reads them back in that order into
     * the constructor.
     */
    public static final class_9139<class_9129, FactionChoiceResultPayload> CODEC =
        class_9139.method_56435(
            class_9135.field_48547, FactionChoiceResultPayload::ok,
            class_9135.field_48554, FactionChoiceResultPayload::message,
            FactionChoiceResultPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
