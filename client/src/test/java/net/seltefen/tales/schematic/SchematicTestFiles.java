/*
 * Builds a schematic one block wide, two high and one deep, and saves it as borne.nbt in the given
 * folder through Schematic.toNbt. The upper cell carries a sign tag whose front text reads Borne
 * and Nord.
 */
package net.seltefen.tales.schematic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.NbtString;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;

/** La seconde schématique des tests : une borne (briques, panneau avec son texte), écrite par Schematic.toNbt. */
final class SchematicTestFiles {
    private SchematicTestFiles() {
    }

    static void writeBorne(Path folder) throws Exception {
        class_2499 messages = new class_2499();
        // Each line is written as a JSON text string, which is why it has inner quotes. The last
        // two lines are empty, so the list still has the four lines a sign face holds.
        for (String line : new String[]{"\"Borne\"", "\"Nord\"", "\"\"", "\"\""}) messages.add(NbtString.of(line));
        class_2487 front = new class_2487();
        front.method_10566("messages", messages);
        class_2487 sign = new class_2487();
        sign.method_10582("id", "minecraft:sign");
        sign.method_10566("front_text", front);
        // The two palette indices pick the state for each of the two cells. The sign tag is keyed
        // to (0, 1, 0), the upper cell.
        Schematic borne = new Schematic("Borne", 1, 2, 1,
                List.of(class_2246.STONE_BRICKS.method_9564(), class_2246.field_10121.method_9564()),
                new int[]{0, 1}, Map.of(new class_2338(0, 1, 0), sign));
        // The directories are created first so the write succeeds when the folder does not exist
        // yet.
        Files.createDirectories(folder);
        class_2507.method_30614(borne.toNbt(), folder.resolve("borne.nbt"));
    }
}
