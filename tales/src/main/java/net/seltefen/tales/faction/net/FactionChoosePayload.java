/*
 * Names the faction a player picks as a single string id, sent under the "faction/choose" id. The
 * reserved value NONE stands for choosing no faction at all.
 */
package net.seltefen.tales.faction.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record FactionChoosePayload(String factionId) implements class_8710 {

    /** Identifiant spécial signifiant « aucune faction ». */
    public static final String NONE = "none";
    /**
     * Length cap handed to the string codec for factionId on both encode and decode. Nothing here
     * truncates, so ids must already fit within it.
     */
    public static final int MAX_ID = 64;

    public static final class_8710.class_9154<FactionChoosePayload> ID =
        new class_8710.class_9154<>(SeltefenTales.id("faction/choose"));

    public static final class_9139<class_9129, FactionChoosePayload> CODEC =
        class_9139.method_56434(
            class_9135.method_56364(MAX_ID),
            FactionChoosePayload::factionId,
            FactionChoosePayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
