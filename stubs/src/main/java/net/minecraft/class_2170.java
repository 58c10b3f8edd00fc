/** Stand-in for Minecraft 1.21.1 CommandManager (class_2170): the server's dispatcher and command execution. */
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("CommandManager");

    /** Stand-in for CommandManager.RegistrationEnvironment: which kind of server registers the commands. */
    public enum RegistrationEnvironment { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line (a leading "/" is dropped); errors are sent to the source in red. */
    public void method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<class_2168> parse = dispatcher.parse(line, source);
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                source.method_9213(context(e.getInput(), e.getCursor()));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }

    /** The text before the error (at most ten characters), the rest of the line, and the marker. */
    private static class_2561 context(String input, int cursor) {
        int at = Math.min(input.length(), cursor);
        // Unlike Minecraft, this text has no click action that puts the command back into the chat
        // box.
        class_5250 text = class_2561.method_43473().method_27692(class_124.field_1080);
        if (at > 10) text.method_10852(class_2561.method_43470("..."));
        text.method_10852(class_2561.method_43470(input.substring(Math.max(0, at - 10), at)));
        if (at < input.length()) {
            text.method_10852(class_2561.method_43470(input.substring(at))
                    .method_27692(class_124.field_1061).method_27692(class_124.UNDERLINE));
        }
        text.method_10852(class_2561.method_43470("<--[HERE]").method_27692(class_124.field_1061).method_27692(class_124.ITALIC));
        return text;
    }
}
