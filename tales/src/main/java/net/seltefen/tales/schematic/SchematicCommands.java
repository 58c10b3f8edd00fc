package net.seltefen.tales.schematic;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Optional;

import net.seltefen.tales.core.command.ETCommands;
import net.seltefen.tales.core.net.ETNetworking;
import net.seltefen.tales.core.util.ETText;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

/**
 * Registers the {@code /schematics} command.
 *
 * <pre>
 * /schematics                        Opens the schematic list (client mod) or the vanilla menu.
 * /schematics list                   Lists the loaded schematics.
 * /schematics place <file> [rotation] Places a schematic with its origin at the targeted block.
 * /schematics rotate                 Rotates the current selection by 90 degrees clockwise.
 * /schematics confirm                Places the current selection with the current rotation.
 * /schematics cancel                 Cancels any pending selection.
 * /schematics screenshot &lt;file&gt; &lt;url&gt;  Attaches a screenshot URL to a schematic (admins).
 * /schematics reload                 Reloads schematics from disk (admins).
 * </pre>
 *
 * <p>Rotations are quarter turns (0-3) or degrees (90/180/270); without an argument, the rotation
 * is 0. Placement happens at the block the operator looks at (up to 64 blocks away).</p>
 */
public final class SchematicCommands {
    /** Reach used to find the targeted block, in blocks. */
    public static final double REACH = 64.0D;

    /**
     * Static entry point only; the class is never instantiated.
     */
    private SchematicCommands() {
    }

    static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
            class_2170.method_9247("schematics")
                .executes(SchematicCommands::open)
                .then(class_2170.method_9247("list")
                    .executes(SchematicCommands::list))
                .then(class_2170.method_9247("reload")
                    .requires(ETCommands::isAdmin)
                    .executes(SchematicCommands::reload))
                .then(class_2170.method_9247("rotate")
                    .executes(SchematicCommands::rotate))
                .then(class_2170.method_9247("confirm")
                    .executes(SchematicCommands::confirm))
                .then(class_2170.method_9247("cancel")
                    .executes(SchematicCommands::cancel))
                .then(class_2170.method_9247("place")
                    .then(fileArgument()
                        .executes(c -> place(c, StringArgumentType.getString(c, "file"), 0))
                        .then(class_2170.method_9244("rotation", IntegerArgumentType.integer(0, 270))
                            .executes(c -> place(c, StringArgumentType.getString(c, "file"), IntegerArgumentType.getInteger(c, "rotation"))))))
                .then(fileArgument()
                    .then(class_2170.method_9247("screenshot")
                        .requires(ETCommands::isAdmin)
                        .then(class_2170.method_9244("url", StringArgumentType.greedyString())
                            .executes(SchematicCommands::screenshot))))
        ));
    }

    /** Required word argument named {@code file}, with loaded file names as suggestions. */
    private static RequiredArgumentBuilder<class_2168, String> fileArgument() {
        // word() only takes an unquoted word, so a file name with spaces cannot be typed;
        // suggestions come from the registry at completion time.
        return class_2170.method_9244("file", StringArgumentType.word())
            .suggests((c, builder) -> class_2172.method_9265(SchematicRegistry.files(), builder));
    }

    /**
     * Always returns 1 once a player is resolved. The empty-list message is only given to
     * client-mod players; the vanilla menu still opens when nothing is loaded.
     */
    private static int open(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ETCommands.player(ctx);
        if (ETNetworking.hasClientMod(player)) {
            if (SchematicRegistry.files().isEmpty()) {
                return ETCommands.info(ctx, "Aucune schématique disponible.");
            }
            if (SchematicModule.sendList(player)) {
                return 1;
            }
        }
        // No client mod, or the list could not be sent: fall back to the vanilla menu.
        SchematicGui.open(player);
        return 1;
    }

    private static int list(CommandContext<class_2168> ctx) {
        List<String> files = SchematicRegistry.files();
        if (files.isEmpty()) {
            return ETCommands.info(ctx, "Aucune schématique disponible.");
        }
        ETCommands.info(ctx, "Schématiques (" + files.size() + ") :");
        for (String file : files) {
            Optional<Schematic> schematic = SchematicRegistry.get(file);
            if (schematic.isEmpty()) {
                continue;
            }
            Schematic s = schematic.get();
            // A file whose schematic cannot be loaded is skipped here, but it is still counted in
            // the header and in the return value.
            String capture = SchematicRegistry.screenshot(file).isEmpty() ? "" : ", capture";
            ETCommands.send(ctx, ETText.muted(" - " + file + " : " + s.sizeX() + " x " + s.sizeY() + " x " + s.sizeZ()
                + ", " + ETText.number(s.blockCount()) + " blocs" + capture));
        }
        // Number of listed file names, including any skipped above.
        return files.size();
    }

    private static int reload(CommandContext<class_2168> ctx) {
        int count = SchematicRegistry.reload();
        return ETCommands.ok(ctx, count + " schématique(s) chargée(s) depuis " + SchematicRegistry.folder() + ".");
    }

    /**
     * {@code /schematics screenshot &lt;file&gt; &lt;url&gt;}: attaches a screenshot URL to a
     * schematic.
     */
    private static int screenshot(CommandContext<class_2168> ctx) {
        String file = StringArgumentType.getString(ctx, "file");
        // The greedy argument takes the rest of the input; it is trimmed before validation, so
        // surrounding spaces do not count toward the length limit.
        String url = StringArgumentType.getString(ctx, "url").trim();
        // The name is validated before exists() is asked about it; an invalid name gets the same
        // "unknown" message.
        if (!SchematicRegistry.isValidFileName(file) || !SchematicRegistry.exists(file)) {
            return ETCommands.err(ctx, "Schématique inconnue : " + file + ".");
        }
        if (!SchematicRegistry.isValidUrl(url)) {
            return ETCommands.err(ctx, "URL invalide : http(s) uniquement, 512 caractères maximum.");
        }
        if (!SchematicRegistry.setScreenshot(file, url)) {
            return ETCommands.err(ctx, "Impossible d'enregistrer la capture.");
        }
        return ETCommands.ok(ctx, "Capture enregistrée pour « " + file + " ».");
    }

    private static int rotate(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ETCommands.player(ctx);
        // rotate() returns the new quarter-turn count, which degrees() turns into 0, 90, 180 or
        // 270 for the message.
        SchematicSession session = SchematicSession.of(player);
        if (session.selected().isEmpty()) {
            return ETCommands.err(ctx, "Aucune schématique sélectionnée : utilisez /schematics.");
        }
        int rotation = session.rotate();
        return ETCommands.ok(ctx, "Rotation : " + SchematicSession.degrees(rotation) + "°. Tapez /schematics confirm pour placer.");
    }

    private static int confirm(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ETCommands.player(ctx);
        SchematicSession session = SchematicSession.of(player);
        Optional<String> selected = session.selected();
        if (selected.isEmpty()) {
            return ETCommands.err(ctx, "Aucune schématique sélectionnée : utilisez /schematics.");
        }
        // The session rotation is in quarter turns, the same unit parseRotation returns for
        // /schematics place.
        return report(ctx, placeAtTarget(player, selected.get(), session.rotation()));
    }

    private static int cancel(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ETCommands.player(ctx);
        // Read before remove below, so the message reflects whether a placement was pending.
        // find() means a player without a session counts as having none.
        boolean had = SchematicSession.find(player.method_5667()).flatMap(SchematicSession::selected).isPresent();
        SchematicSession.remove(player.method_5667());
        return had ? ETCommands.ok(ctx, "Placement annulé.") : ETCommands.info(ctx, "Aucun placement en attente.");
    }

    /** {@code /schematics place <file> [rotation]}: one-shot, at the targeted block. */
    private static int place(CommandContext<class_2168> ctx, String file, int rotationArg) throws CommandSyntaxException {
        class_3222 player = ETCommands.player(ctx);
        // The argument range is 0-270, so values such as 4 or 45 pass the parser and are rejected
        // here.
        int rotation = parseRotation(rotationArg);
        if (rotation < 0) {
            return ETCommands.err(ctx, "Rotation invalide : 0 à 3 (quarts de tour) ou 90, 180, 270 (degrés).");
        }
        return report(ctx, placeAtTarget(player, file, rotation));
    }

    private static int report(CommandContext<class_2168> ctx, SchematicPlacer.Result result) {
        return result.success() ? ETCommands.ok(ctx, result.message()) : ETCommands.err(ctx, result.message());
    }

    /**
     * Places a schematic at the block the operator looks at, with the given rotation, and clears
     * the operator's selection on success.
     */
    public static SchematicPlacer.Result placeAtTarget(class_3222 player, String file, int rotation) {
        // An invalid name is treated exactly like an unknown one and never reaches get().
        Optional<Schematic> schematic = SchematicRegistry.isValidFileName(file) ? SchematicRegistry.get(file) : Optional.empty();
        if (schematic.isEmpty()) {
            return SchematicPlacer.Result.fail("Schématique inconnue : " + file + ".");
        }
        Optional<class_2338> origin = targetOrigin(player);
        if (origin.isEmpty()) {
            return SchematicPlacer.Result.fail("Aucun bloc visé à moins de " + (int) REACH + " blocs.");
        }
        // Rotation is applied to a rotated copy before placement; the origin is the targeted
        // position regardless of rotation.
        Schematic rotated = schematic.get().rotated(SchematicSession.toBlockRotation(rotation));
        SchematicPlacer.Result result = SchematicPlacer.place(player, rotated, origin.get());
        if (result.success()) {
            // Cleared only on success, so a failed confirm keeps the selection for a retry. A
            // successful one-shot place also clears any pending selection.
            SchematicSession.remove(player.method_5667());
        }
        return result;
    }

    /** Accepts 0-3 (quarter turns) or 90/180/270 (degrees); returns the quarter-turn count, or -1. */
    static int parseRotation(int value) {
        // Examples: 2 gives 2, 180 gives 2, 270 gives 3, 45 gives -1. Zero means no rotation in
        // both notations.
        if (value >= 0 && value <= 3) {
            return value;
        }
        if (value == 90 || value == 180 || value == 270) {
            return value / 90;
        }
        return -1;
    }

    /**
     * The world position one block into the targeted face: the schematic origin. Returns empty
     * when no block is targeted within {@link #REACH} blocks, or when the target is a miss;
     * passes through fluids.
     */
    public static Optional<class_2338> targetOrigin(class_3222 player) {
        class_239 hit = player.method_5745(REACH, 0F, false);
        // Only an actual block hit counts; a miss result yields empty.
        if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332) {
            return Optional.of(blockHit.method_17777().method_10093(blockHit.method_17780()));
        }
        return Optional.empty();
    }
}
