/** Stand-in for Minecraft 1.21.1 BlockPosArgumentType (class_2262): three coordinates, absolute or ~relative. */
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2262 implements ArgumentType<class_2262.Pos> {
    private static final SimpleCommandExceptionType OUT_OF_WORLD =
            new SimpleCommandExceptionType(class_2561.method_43470("That position is out of this world!"));

    /** One coordinate: a value, relative to the source position when relative is set. */
    public record Coordinate(boolean relative, double value) {
        double resolve(double origin) {
            return relative ? origin + value : value;
        }
    }

    /** The three typed coordinates. */
    public record Pos(Coordinate x, Coordinate y, Coordinate z) {
        class_2338 toBlockPos(class_243 origin) {
            return class_2338.ofFloored(x.resolve(origin.field_1352), y.resolve(origin.field_1351), z.resolve(origin.field_1350));
        }
    }

    private class_2262() {
    }

    public static class_2262 method_9698() {
        return new class_2262();
    }

    /** The position, relative to the source; it must lie within the world's height. */
    public static class_2338 method_48299(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_243 origin = source.getPosition() == null ? new class_243(0, 0, 0) : source.getPosition();
        class_2338 pos = context.getArgument(name, Pos.class).toBlockPos(origin);
        class_3218 world = source.method_9225();
        if (world != null && (pos.method_10264() < world.method_31607() || pos.method_10264() >= world.method_31600())) {
            throw OUT_OF_WORLD.create();
        }
        return pos;
    }

    @Override
    public Pos parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinate x = coordinate(reader);
        Coordinate y = next(reader, start);
        Coordinate z = next(reader, start);
        return new Pos(x, y, z);
    }

    private static Coordinate next(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead(2) || reader.peek() != ' ') {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
        }
        reader.skip();
        return coordinate(reader);
    }

    private static Coordinate coordinate(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected integer");
        // Caret (^) local coordinates, which the game's argument also accepts, are not handled
        // here. A leading ^ reaches readInt and fails as a missing integer.
        if (reader.peek() == '~') {
            reader.skip();
            boolean hasOffset = reader.canRead() && reader.peek() != ' ';
            return new Coordinate(true, hasOffset ? reader.readDouble() : 0.0);
        }
        return new Coordinate(false, reader.readInt());
    }
}
