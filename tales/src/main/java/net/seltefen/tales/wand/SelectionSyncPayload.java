/*
 * Carries a player's selection from server to client as the mode name, a validity flag and the
 * list of selected block positions. CODEC writes and reads the three fields in declaration order
 * and rebuilds the record through its canonical constructor. method_56479 returns ID so the
 * networking layer can pair the payload with the codec registered for it.
 */
package net.seltefen.tales.wand;

import java.util.ArrayList;
import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Synchronisation de la sélection serveur → client : mode, validité et points sélectionnés.
 */
public record SelectionSyncPayload(String mode, boolean valid, List<class_2338> points)
        implements class_8710 {

    /** Nombre maximal de points décodés. */
    public static final int MAX_POINTS = 256;

    public static final class_8710.class_9154<SelectionSyncPayload> ID =
            new class_8710.class_9154<>(SeltefenTales.id("wand/selection_sync"));

    /**
     * The field order here is the wire order, so both sides must use the same layout. The list
     * codec decodes into an ArrayList and limits lists to MAX_POINTS entries.
     */
    public static final class_9139<class_9129, SelectionSyncPayload> CODEC =
            class_9139.method_56436(
                    class_9135.field_48554, SelectionSyncPayload::mode,
                    class_9135.field_48547, SelectionSyncPayload::valid,
                    class_9135.<class_9129, class_2338, List<class_2338>>method_57991(
                            ArrayList::new, class_2338.field_48404, MAX_POINTS),
                    SelectionSyncPayload::points,
                    SelectionSyncPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
