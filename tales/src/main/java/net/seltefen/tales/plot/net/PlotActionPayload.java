/*
 * Carries a plot id, an action name and one argument as a network payload. write emits the three
 * strings in that fixed order, each under its own cap, and read takes them back in the same order
 * into a new record.
 */
package net.seltefen.tales.plot.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client → serveur : action sur un plot, avec un argument contextuel. */
public record PlotActionPayload(String plotId, String action, String arg) implements class_8710 {

    /**
     * The same caps are passed to both write and read, so both sides agree on the longest string
     * allowed for each field.
     */
    public static final int MAX_ID = 64;
    public static final int MAX_ACTION = 16;
    public static final int MAX_ARG = 64;

    public static final class_8710.class_9154<PlotActionPayload> ID =
            new class_8710.class_9154<>(SeltefenTales.id("plot/action"));

    public static final class_9139<class_9129, PlotActionPayload> CODEC =
            class_9139.method_56437(PlotActionPayload::write, PlotActionPayload::read);

    private static void write(class_9129 buf, PlotActionPayload p) {
        // Null fields are sent as empty strings, so the receiver never gets null but cannot tell
        // null from empty.
        buf.method_10788(p.plotId() == null ? "" : p.plotId(), MAX_ID);
        buf.method_10788(p.action() == null ? "" : p.action(), MAX_ACTION);
        buf.method_10788(p.arg() == null ? "" : p.arg(), MAX_ARG);
    }

    private static PlotActionPayload read(class_9129 buf) {
        // The read order must match write, or the action text would land in plotId.
        return new PlotActionPayload(buf.method_10800(MAX_ID), buf.method_10800(MAX_ACTION), buf.method_10800(MAX_ARG));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
