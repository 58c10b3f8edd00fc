/*
 * Carries a button action from the faction info screen as an action name, two string arguments and
 * an x/y/z position. The action field holds one of the constants declared below, and the meaning
 * of arg1, arg2 and the coordinates depends on which one it is. Every field is encoded whatever
 * the action, through one six-field tuple codec in declaration order.
 */
package net.seltefen.tales.faction.net;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Action déclenchée depuis l'écran d'infos de faction (boutons admin, choix de faction).
 * {@code arg1}/{@code arg2} dépendent de l'action (id de faction, nom d'un joueur).
 */
public record FactionInfoActionPayload(String action, String arg1, String arg2, int x, int y, int z) implements class_8710 {

    /**
     * Cap applied to action, arg1 and arg2. The longest action constant here, such as
     * admin_allow_change, is 18 characters, well inside it.
     */
    public static final int MAX_STRING = 64;

    /**
     * Action names are plain strings. The codec only checks their length, so a value outside this
     * set still decodes.
     */
    public static final String REFRESH = "refresh";
    public static final String CAPITAL = "capital";
    public static final String VISIT = "visit";
    public static final String CHOOSE = "choose";
    public static final String ADMIN_CAPITAL_HERE = "admin_capital_here";
    public static final String ADMIN_CAPITAL_ZONE = "admin_capital_zone";
    public static final String ADMIN_PLOT_CREATE = "admin_plot_create";
    public static final String ADMIN_SET_FACTION = "admin_set_faction";
    public static final String ADMIN_ALLOW_CHANGE = "admin_allow_change";
    public static final String ADMIN_TP_PLAYER = "admin_tp_player";

    public static final class_8710.class_9154<FactionInfoActionPayload> ID =
        new class_8710.class_9154<>(SeltefenTales.id("faction/info_action"));

    /**
     * Three length-capped strings followed by three integers, decoded in the same order and passed
     * straight to the canonical constructor.
     */
    public static final class_9139<class_9129, FactionInfoActionPayload> CODEC =
        class_9139.method_58025(
            class_9135.method_56364(MAX_STRING),
            FactionInfoActionPayload::action,
            class_9135.method_56364(MAX_STRING),
            FactionInfoActionPayload::arg1,
            class_9135.method_56364(MAX_STRING),
            FactionInfoActionPayload::arg2,
            class_9135.field_48550,
            FactionInfoActionPayload::x,
            class_9135.field_48550,
            FactionInfoActionPayload::y,
            class_9135.field_48550,
            FactionInfoActionPayload::z,
        FactionInfoActionPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
