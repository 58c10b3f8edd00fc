package net.seltefen.tales.wand;

import java.util.Objects;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.core.command.ETCommands;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

/**
 * Module « baguette de sélection » : l’item, le clic gauche, le gestionnaire de sélection 2D,
 * l’enregistrement de l’API de sélection et les commandes.
 */
public final class WandModule {

    public static final class_2960 WAND_ID = SeltefenTales.id("empyrean_wand");

    public static final EmpyreanWandItem EMPYREAN_WAND = new EmpyreanWandItem(
            new class_1792.class_1793().method_7889(1));

    private static SelectionManager selection;

    private WandModule() {
    }

    public static void init() {
        // Registers the item in the item registry. This is why init() must run during mod
        // initialization.
        class_2378.method_10230(class_7923.field_41178, WAND_ID, EMPYREAN_WAND);
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
                .register(entries -> entries.method_45421(EMPYREAN_WAND));

        // Synchronisation de la sélection vers le client.
        PayloadTypeRegistry.playS2C().register(SelectionSyncPayload.ID, SelectionSyncPayload.CODEC);

        // Assigned before the callbacks and commands that read it are registered.
        selection = new SelectionManager();
        ETServices.registerSelection(selection);

        // Clic gauche : point 1 / sommet. Un admin tenant la baguette en main principale voit le geste
        // annulé (FAIL) ; sinon on laisse passer (PASS).
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // Only server-side, main-hand attacks are handled. Anything else passes through
            // untouched.
            if (world.field_9236 || hand != class_1268.field_5808) {
                return class_1269.field_5811;
            }
            if (player instanceof class_3222 serverPlayer && isWand(player.method_6047()) && ETCommands.isAdmin(serverPlayer)) {
                selection.onLeftClick(serverPlayer, world, pos);
                // A non-PASS result cancels the attack, so clicking with the wand does not start
                // breaking the block.
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            // Guards against a handler that has no player attached.
            if (player != null) {
                selection.remove(player.method_5667());
            }
        });

        WandCommands.register();
        SeltefenTales.LOGGER.info("Module baguette initialisé ({}).", WAND_ID);
    }

    public static SelectionManager selection() {
        // Fails fast with a clear message if called before init().
        return Objects.requireNonNull(selection, "WandModule non initialisé");
    }

    /** Vrai si la stack est l’item baguette. */
    public static boolean isWand(class_1799 stack) {
        // Null and empty stacks are never the wand.
        return stack != null && !stack.method_7960() && stack.method_31574(EMPYREAN_WAND);
    }

    /** Nouvelle stack contenant une baguette. */
    public static class_1799 newWand() {
        return new class_1799(EMPYREAN_WAND);
    }
}
