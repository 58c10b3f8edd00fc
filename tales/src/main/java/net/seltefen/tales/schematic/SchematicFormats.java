package net.seltefen.tales.schematic;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;

/**
 * Formats de fichier de schématique reconnus : le NBT compressé (gzip) du mod, tel que l'écrivent
 * {@link Schematic#toNbt()} et le lit {@link Schematic#fromNbt(class_2487)}, avec l'extension
 * {@code .nbt}.
 */
public final class SchematicFormats {

    /** Extension des fichiers pris en charge. */
    public static final String EXTENSION = ".nbt";

    private SchematicFormats() {
    }

    /** Le fichier porte-t-il une extension prise en charge (insensible à la casse) ? */
    public static boolean isSupported(String fileName) {
        return fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(EXTENSION)
            && fileName.length() > EXTENSION.length();
    }

    /**
     * Charge une schématique depuis un fichier. Une version de format plus récente que
     * {@link Schematic#FORMAT_VERSION} ou un volume supérieur à {@code maxBlocks} est refusé
     * avant la lecture de la grille.
     *
     * @throws IOException fichier illisible, format inconnu ou schématique trop grande
     */
    public static Schematic load(Path file, long maxBlocks) throws IOException {
        class_2487 nbt = class_2507.method_30613(file, class_2505.method_53898());
        int format = nbt.method_10550("format");
        if (format > Schematic.FORMAT_VERSION) {
            throw new IOException("Version de format non prise en charge : " + format
                + " (maximum " + Schematic.FORMAT_VERSION + ")");
        }
        // Long product, so a forged size cannot wrap around and slip under the limit.
        long volume = (long) nbt.method_10550("sizeX") * nbt.method_10550("sizeY") * nbt.method_10550("sizeZ");
        if (volume > maxBlocks) {
            throw new IOException("Schématique trop grande : " + volume + " blocs, maximum " + maxBlocks);
        }
        // fromNbt validates sizes, palette and indices, and throws IllegalArgumentException.
        return Schematic.fromNbt(nbt);
    }

    /**
     * Nom d'affichage d'un fichier : le nom enregistré dans la schématique chargée s'il n'est pas
     * vide, sinon le nom du fichier sans son extension ("maison.nbt" -> "maison").
     */
    public static String displayName(String fileName) {
        if (fileName == null) return "";
        Optional<Schematic> loaded = SchematicRegistry.get(fileName);
        if (loaded.isPresent() && !loaded.get().name().isBlank()) {
            return loaded.get().name();
        }
        return isSupported(fileName)
            ? fileName.substring(0, fileName.length() - EXTENSION.length())
            : fileName;
    }
}
