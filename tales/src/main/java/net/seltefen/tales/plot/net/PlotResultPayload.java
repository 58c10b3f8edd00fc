/*
 * Pairs a success flag with a message and serialises them through a two-field codec built from the
 * record accessors.
 */
package net.seltefen.tales.plot.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Serveur → client : résultat d'une action sur un plot (succès ou échec, avec un message). */
public record PlotResultPayload(boolean ok, String message) implements class_8710 {

    public static final class_8710.class_9154<PlotResultPayload> ID =
            new class_8710.class_9154<>(SeltefenTales.id("plot/result"));

    /**
     * On the wire the flag comes first, then the message. Decoding passes them to the canonical
     * constructor in that same order, so the pairs here must follow the order of the record
     * components.
     */
    public static final class_9139<class_9129, PlotResultPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48547, PlotResultPayload::ok,
                    class_9135.field_48554, PlotResultPayload::message,
                    PlotResultPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
