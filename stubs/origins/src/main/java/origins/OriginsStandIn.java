/** Stand-in for the Origins mod (id "origins"): only its "origin set <player> <layer> <origin>" command, which records and prints the origin set. */
package origins;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OriginsStandIn implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Origins");
    /** Origin set per player name, then per layer id. */
    private static final Map<String, Map<String, String>> ORIGINS = new LinkedHashMap<>();

    /** An identifier argument ("namespace:path"), as the layer and origin arguments read them. */
    private static final ArgumentType<class_2960> ID = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        class_2960 id = class_2960.method_12829(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid identifier");
        }
        return id;
    };

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) ->
            dispatcher.register(class_2170.method_9247("origin")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("layer", ID)
                            .then(class_2170.method_9244("origin", ID)
                                .executes(ctx -> {
                                    class_3222 player = class_2186.method_9315(ctx, "player");
                                    String name = player.method_7334().getName();
                                    String layer = ctx.getArgument("layer", class_2960.class).toString();
                                    String origin = ctx.getArgument("origin", class_2960.class).toString();
                                    // Any layer and origin identifier is accepted, then only
                                    // stored and echoed; the Origins mod itself rejects layers and
                                    // origins it has not registered and actually changes the
                                    // player's origin.
                                    ORIGINS.computeIfAbsent(name, k -> new LinkedHashMap<>()).put(layer, origin);
                                    LOGGER.info("Origin of {} in layer {} set to {}", name, layer, origin);
                                    ctx.getSource().method_9226(() -> class_2561.method_43470(
                                        "Set " + name + "'s origin in layer " + layer + " to " + origin), true);
                                    return 1;
                                })))))));
    }
}
