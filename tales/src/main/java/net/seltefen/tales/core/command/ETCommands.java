package net.seltefen.tales.core.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.core.data.ServerData;
import net.seltefen.tales.core.util.ETLang;
import net.seltefen.tales.core.util.ETText;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Admin command-tree root ({@code /tailes ...}); features attach branches via {@link #register}. */
public final class ETCommands {

    private ETCommands() {}

    /**
     * Runs on every command registration event. reload and save are attached to the root before it
     * is registered, so they exist under whatever name rootName returns at that moment.
     */
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<class_2168> root = admin();
            root.then(class_2170.method_9247("reload").executes(ctx -> {
                SeltefenTales.reloadConfig();
                return ok(ctx, "Configuration rechargée.");
            }));
            root.then(class_2170.method_9247("save").executes(ctx -> {
                ServerData.saveAll(ctx.getSource().method_9211());
                return ok(ctx, "Données sauvegardées.");
            }));
            dispatcher.register(root);
        });
    }

    /**
     * Alias réels de la commande racine : redirige d'autres noms vers le même arbre
     * ({@code general.adminCommandAliases}), avec les mêmes exigences de permission.
     */
    public static void registerAliases() {
        // The root is looked up from the dispatcher, so this listener must run after the one added
        // by init. Fabric invokes listeners in registration order, so call this after init.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            CommandNode<class_2168> root = dispatcher.getRoot().getChild(rootName());
            // Without a registered root there is nothing to redirect to, and no alias is added.
            if (root == null) return;
            for (String alias : SeltefenTales.config().general.adminCommandAliases) {
                // Ignore les alias vides ou égaux au nom de la racine.
                if (alias == null || alias.isBlank() || alias.equals(rootName())) continue;
                // A redirect sends parsing of everything after the alias to the root's children.
                // The alias node needs its own requires, because the root's requirement is not
                // checked on this path.
                dispatcher.register(class_2170.method_9247(alias)
                        .requires(ETCommands::isAdmin)
                        .redirect(root));
            }
        });
    }

    /** Nom effectif de la racine admin. */
    public static String rootName() {
        String c = SeltefenTales.config().general.adminCommand;
        // A null or blank name falls back to "tailes", so the tree always has a usable literal.
        // The value is read from the current config on each call.
        return c == null || c.isBlank() ? "tailes" : c;
    }

    /** Root literal; defaults to {@code /tailes}, renommable via {@code adminCommand}. Attach admin branches to it. */
    public static LiteralArgumentBuilder<class_2168> admin() {
        return class_2170.method_9247(rootName())
                .requires(ETCommands::isAdmin);
    }

    public static boolean isAdmin(class_2168 source) {
        // The level is read from the config on every check, so a reloaded value applies without
        // re-registering the nodes.
        return source.method_9259(SeltefenTales.config().general.adminPermissionLevel);
    }

    public static boolean isAdmin(class_3222 player) {
        return player.method_5687(SeltefenTales.config().general.adminPermissionLevel);
    }

    // ----- helpers shared by the feature command classes -----

    public static class_3222 player(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        return ctx.getSource().method_9207();
    }

    /** Success message (not broadcast to ops). */
    public static int ok(CommandContext<class_2168> ctx, String message) {
        // The message is wrapped in a supplier, so the text is built only if the source actually
        // receives feedback. False keeps it out of the op broadcast.
        ctx.getSource().method_9226(() -> ETText.ok(message), false);
        // 1 is the success count returned to Brigadier.
        return 1;
    }

    /** Neutral information (not broadcast to ops). */
    public static int info(CommandContext<class_2168> ctx, String message) {
        ctx.getSource().method_9226(() -> ETText.info(message), false);
        return 1;
    }

    /** Send an already-built component (not broadcast to ops). */
    public static int send(CommandContext<class_2168> ctx, class_2561 text) {
        ctx.getSource().method_9226(() -> text, false);
        return 1;
    }

    /**
     * Failure message sent to the source without throwing. Returns 0 = "didn't work".
     */
    public static int err(CommandContext<class_2168> ctx, String message) {
        ctx.getSource().method_9213(ETText.err(message));
        // 0 tells Brigadier the command did nothing, while the source still sees the error text.
        // Nothing is thrown.
        return 0;
    }

    /** Builds a command exception carrying the translated message. */
    public static CommandSyntaxException fail(String message) {
        // The message goes through ETLang.tr before it is wrapped. The exception is only created
        // here, and the caller has to throw it.
        return new SimpleCommandExceptionType(
                class_2561.method_43470(ETLang.tr(message))).create();
    }

    /** Attach a branch and return the dispatcher for chaining. */
    public static CommandDispatcher<class_2168> register(
            CommandDispatcher<class_2168> dispatcher, LiteralArgumentBuilder<class_2168> node) {
        dispatcher.register(node);
        return dispatcher;
    }
}
