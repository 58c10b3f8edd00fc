/*
 * Registers two command trees each time the command registration event fires. /wand, with info
 * (also the bare default), clear and mode plot|poly, acts on the calling player's selection
 * through WandModule.selection(). A "wand" child under ETCommands.admin() gives a new wand to the
 * caller or to a named player. The handlers return 1 or the result of ETCommands.ok.
 */
package net.seltefen.tales.wand;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.seltefen.tales.api.selection.SelectionMode;
import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Commandes de la baguette : info, clear, mode, et don de la baguette. */
public final class WandCommands {

    private WandCommands() {
    }

    static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The isAdmin requirement sits on the root node, so every /wand subcommand is
            // unreachable for anyone who fails it.
            dispatcher.register(class_2170.method_9247("wand")
                    .requires(ETCommands::isAdmin)
                    .executes(WandCommands::info)
                    .then(class_2170.method_9247("info").executes(WandCommands::info))
                    .then(class_2170.method_9247("clear").executes(WandCommands::clear))
                    .then(class_2170.method_9247("mode")
                            .then(class_2170.method_9247("plot").executes(ctx -> setMode(ctx, SelectionMode.PLOT)))
                            .then(class_2170.method_9247("poly").executes(ctx -> setMode(ctx, SelectionMode.POLY)))));

            // With no argument the wand goes to the executing player; with the "player" argument
            // it goes to the single player that the entity selector resolves to.
            dispatcher.register(ETCommands.admin().then(class_2170.method_9247("wand")
                    .executes(ctx -> give(ctx, ETCommands.player(ctx)))
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> give(ctx, class_2186.method_9315(ctx, "player"))))));
        });
    }

    private static int info(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        // Declared to throw CommandSyntaxException, which Brigadier reports back to the command
        // source instead of running the handler body.
        class_3222 player = ETCommands.player(ctx);
        for (class_2561 line : WandModule.selection().describe(player)) {
            ETCommands.send(ctx, line);
        }
        return 1;
    }

    private static int clear(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ETCommands.player(ctx);
        WandModule.selection().clear(player);
        return ETCommands.ok(ctx, "Sélection effacée.");
    }

    private static int setMode(CommandContext<class_2168> ctx, SelectionMode mode) throws CommandSyntaxException {
        class_3222 player = ETCommands.player(ctx);
        WandModule.selection().setMode(player, mode);
        return 1; // le message est envoyé par SelectionManager.setMode (succès)
    }

    private static int give(CommandContext<class_2168> ctx, class_3222 target) {
        ItemStacks.give(target, WandModule.newWand());
        // Compares the source's player, which is null for a non-player source, to the target by
        // reference. The target gets a separate notice only when someone else ran the command.
        if (ctx.getSource().method_44023() != target) {
            ETText.send(target, ETText.ok("Vous avez reçu la Baguette Empyréenne."));
        }
        return ETCommands.ok(ctx, "Baguette Empyréenne donnée à " + target.method_7334().getName() + ".");
    }
}
