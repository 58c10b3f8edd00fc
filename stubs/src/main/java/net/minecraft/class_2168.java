/** Stand-in for Minecraft 1.21.1 ServerCommandSource (class_2168): who runs a command, where, with which rights, and where replies go. */
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here"));

    private final class_2165 output;
    private final class_243 position;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final MinecraftServer server;
    private final class_1297 entity;
    private final boolean silent;

    /** entity is the player (or other entity) running the command, null for the console. */
    public class_2168(class_2165 output, class_243 position, class_3218 world, int level, String name,
                      MinecraftServer server, class_1297 entity) {
        this(output, position, world, level, name, server, entity, false);
    }

    private class_2168(class_2165 output, class_243 position, class_3218 world, int level, String name,
                       MinecraftServer server, class_1297 entity, boolean silent) {
        this.output = output;
        this.position = position;
        this.world = world;
        this.level = level;
        this.name = name;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public class_2168 method_9217() {
        return silent ? this : new class_2168(output, position, world, level, name, server, entity, true);
    }

    public class_2168 method_36321(class_2165 newOutput) {
        return newOutput == output ? this : new class_2168(newOutput, position, world, level, name, server, entity, silent);
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_243 getPosition() {
        return position;
    }

    public String method_9214() {
        return name;
    }

    @Override
    public boolean method_9259(int required) {
        return level >= required;
    }

    public boolean method_43737() {
        return entity instanceof class_3222;
    }

    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) return player;
        throw REQUIRES_PLAYER.create();
    }

    /** Sends the text (built only when it will be shown) unless silent or the output ignores feedback. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here; Minecraft also sends the text to operators when it is
        // set.
        if (!silent && output.method_9200()) {
            output.method_43496(feedback.get());
        }
    }

    /** Sends the text in red unless silent or the output does not track errors. */
    public void method_9213(class_2561 message) {
        if (!silent && output.method_9202()) {
            output.method_43496(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
        }
    }

    @Override
    public Collection<String> method_9262() {
        List<String> names = new ArrayList<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            names.add(player.method_7334().getName());
        }
        return names;
    }
}
