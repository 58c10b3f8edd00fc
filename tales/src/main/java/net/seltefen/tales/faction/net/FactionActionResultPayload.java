/*
 * Carries the outcome of a faction action as a success flag plus a message under the
 * "faction/action_result" id. The codec writes the flag first and then the message, and it decodes
 * them in that same order.
 */
package net.seltefen.tales.faction.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Résultat d'une action faction (succès + message). */
public record FactionActionResultPayload(boolean ok, String message) implements class_8710 {

    public static final class_8710.class_9154<FactionActionResultPayload> ID =
        new class_8710.class_9154<>(SeltefenTales.id("faction/action_result"));

    /**
     * Two-field tuple codec: each field's codec is paired with its record accessor, and the
     * canonical constructor rebuilds the record on decode.
     */
    public static final class_9139<class_9129, FactionActionResultPayload> CODEC =
        class_9139.method_56435(
            class_9135.field_48547, FactionActionResultPayload::ok,
            class_9135.field_48554, FactionActionResultPayload::message,
            FactionActionResultPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
