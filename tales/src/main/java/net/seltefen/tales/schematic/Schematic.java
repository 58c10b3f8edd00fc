package net.seltefen.tales.schematic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_7871;
import net.minecraft.class_7923;

/**
 * Une maquette de base : une grille de {@code sizeX x sizeY x sizeZ} blocs (axe X est-ouest, Y
 * haut, Z nord-sud ; l'origine est le coin min-min-min). {@link #indices} aplatit la grille selon
 * l'ordre {@code y, puis z, puis x}, et chaque case indexe {@link #palette}.
 *
 * <p>Les entrées de palette sont des états de bloc : l'orientation d'un escalier ou l'axe d'un
 * rondin voyagent donc avec la maquette, et sont tournés avec elle.
 *
 * <p>{@link #rotated(class_2470)} renvoie un nouvel objet. La palette et les entités de bloc passées
 * au constructeur sont copiées ; le tableau d'indices ne l'est pas.
 */
public final class Schematic {

    /** Version du format NBT, écrite par {@link #toNbt}. */
    public static final int FORMAT_VERSION = 1;

    private final String name;
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final List<class_2680> palette;
    /** Indice de palette par case, aplati selon {@code y -> z -> x}. */
    private final int[] indices;
    /** Entités de bloc : position relative dans la grille, NBT du bloc. */
    private final Map<class_2338, class_2487> blockEntities;

    /** Mis en cache à la première demande. */
    private int blockCount = -1;
    private Map<class_1792, Integer> requirements;

    public Schematic(String name, int sizeX, int sizeY, int sizeZ,
                     List<class_2680> palette, int[] indices,
                     Map<class_2338, class_2487> blockEntities) {
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            throw new IllegalArgumentException("Dimensions invalides : " + sizeX + "x" + sizeY + "x" + sizeZ);
        }
        long volume = (long) sizeX * sizeY * sizeZ;
        // The product is taken in long so oversized grids are caught instead of wrapping: 2000 x
        // 2000 x 1000 is 4,000,000,000, beyond the int range.
        if (volume > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Schématique trop grande : " + volume + " blocs");
        }
        if (palette == null || palette.isEmpty()) {
            throw new IllegalArgumentException("Palette vide");
        }
        if (indices == null || indices.length != volume) {
            throw new IllegalArgumentException("Tableau d'indices incohérent avec les dimensions");
        }
        // After this check every palette.get(indices[i]) in the class stays in range, as long as
        // the shared array is not changed afterwards.
        for (int idx : indices) {
            if (idx < 0 || idx >= palette.size()) {
                throw new IllegalArgumentException("Indice de palette hors limites : " + idx);
            }
        }
        this.name = name == null ? "" : name;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.palette = Collections.unmodifiableList(new ArrayList<>(palette));
        this.indices = indices;
        this.blockEntities = Collections.unmodifiableMap(
            new HashMap<>(blockEntities == null ? Map.of() : blockEntities));
    }

    /** Indice aplati d'une case dans {@link #indices} (ordre {@code y -> z -> x}). */
    public static int index(int x, int y, int z, int sizeX, int sizeZ) {
        // Example with sizeX = 4, sizeZ = 3: cell (x=1, y=2, z=1) gives (2*3 + 1)*4 + 1 = 29.
        return (y * sizeZ + z) * sizeX + x;
    }

    public String name() {
        return name;
    }

    public int sizeX() {
        return sizeX;
    }

    public int sizeY() {
        return sizeY;
    }

    public int sizeZ() {
        return sizeZ;
    }

    public List<class_2680> palette() {
        return palette;
    }

    /** Tableau d'indices aplati ({@code y -> z -> x}) ; à ne pas muter. */
    public int[] indices() {
        return indices;
    }

    public Map<class_2338, class_2487> blockEntities() {
        return blockEntities;
    }

    /** Nombre total de cases, air compris. */
    public int volume() {
        return indices.length;
    }

    public int index(int x, int y, int z) {
        return index(x, y, z, sizeX, sizeZ);
    }

    public boolean contains(int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < sizeX && y < sizeY && z < sizeZ;
    }

    public class_2680 stateAt(int x, int y, int z) {
        return palette.get(indices[index(x, y, z)]);
    }

    public class_2680 stateAtIndex(int index) {
        return palette.get(indices[index]);
    }

    /** Position relative (origine au coin min-min-min) de l'indice aplati. */
    public class_2338 posOf(int index) {
        // Inverse of index(): with sizeX = 4, sizeZ = 3, index 29 gives x = 29 % 4 = 1, z = (29 /
        // 4) % 3 = 1, y = 29 / 12 = 2.
        int x = index % sizeX;
        int z = (index / sizeX) % sizeZ;
        int y = index / (sizeX * sizeZ);
        return new class_2338(x, y, z);
    }

    /** Nombre de cases qui ne sont pas de l'air. */
    public int blockCount() {
        // -1 means not yet computed; a real count is never negative, so the scan happens once.
        if (blockCount < 0) {
            int[] perPalette = countPerPalette();
            int count = 0;
            for (int i = 0; i < palette.size(); i++) {
                if (!palette.get(i).method_26215()) count += perPalette[i];
            }
            this.blockCount = count;
        }
        return blockCount;
    }

    private int[] countPerPalette() {
        int[] perPalette = new int[palette.size()];
        for (int idx : indices) perPalette[idx]++;
        return perPalette;
    }

    /**
     * Matériaux à fournir pour bâtir la maquette : item par item, quantités sommées, dans l'ordre de
     * la palette. Les blocs ignorés par {@link #countsForRequirements} n'y figurent pas.
     */
    public Map<class_1792, Integer> requirements() {
        if (requirements == null) {
            int[] perPalette = countPerPalette();
            Map<class_1792, Integer> map = new LinkedHashMap<>();
            for (int i = 0; i < palette.size(); i++) {
                class_2680 state = palette.get(i);
                if (perPalette[i] == 0 || !countsForRequirements(state)) continue;
                // Different states of the same block, such as two orientations, map to one item
                // and their counts are summed into a single entry.
                map.merge(state.method_26204().method_8389(), perPalette[i], Integer::sum);
            }
            this.requirements = Collections.unmodifiableMap(map);
        }
        return requirements;
    }

    /**
     * Ce bloc entre-t-il dans la demande de matériaux ? L'air et les blocs sans item n'y comptent
     * pas ; pour les blocs à deux moitiés (bloc double, lit), une seule des deux moitiés compte.
     */
    public static boolean countsForRequirements(class_2680 state) {
        if (state.method_26215()) return false;
        // Only requirements() drops the second half of two-part blocks; blockCount() still counts
        // both cells.
        if (state.method_28498(class_2741.field_12533)
            && state.method_11654(class_2741.field_12533) != class_2756.field_12607) return false;
        if (state.method_28498(class_2741.field_12483)
            && state.method_11654(class_2741.field_12483) != class_2742.field_12560) return false;
        return state.method_26204().method_8389() != class_1802.field_8162;
    }

    /** Item de l'aperçu : l'item du premier bloc non-air de la grille qui en a un. */
    public Optional<class_1792> iconItem() {
        // Scanning in flattened order means the first match is at the lowest y, then lowest z,
        // then lowest x.
        for (int idx : indices) {
            class_2680 state = palette.get(idx);
            if (state.method_26215()) continue;
            class_1792 item = state.method_26204().method_8389();
            if (item != class_1802.field_8162) return Optional.of(item);
        }
        return Optional.empty();
    }

    /**
     * Nouvelle maquette tournée de {@code rotation} autour de l'axe vertical. Les états de la palette
     * sont tournés eux aussi.
     */
    public Schematic rotated(class_2470 rotation) {
        // A null or identity rotation returns this same instance, not a copy.
        if (rotation == null || rotation == class_2470.field_11467) return this;
        // Only a half turn keeps the footprint; quarter turns swap X and Z, so a 5x2x3 grid
        // becomes 3x2x5.
        boolean swap = rotation != class_2470.field_11464;
        int newSizeX = swap ? sizeZ : sizeX;
        int newSizeZ = swap ? sizeX : sizeZ;

        List<class_2680> newPalette = new ArrayList<>(palette.size());
        // Rotating each state in place keeps palette positions, so the index values copy across
        // unchanged.
        for (class_2680 state : palette) newPalette.add(state.method_26186(rotation));

        int[] newIndices = new int[indices.length];
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    // rotatedX and rotatedZ use this grid's sizes, not the new ones, because they
                    // map source cells.
                    int nx = rotatedX(x, z, rotation);
                    int nz = rotatedZ(x, z, rotation);
                    newIndices[index(nx, y, nz, newSizeX, newSizeZ)] = indices[index(x, y, z)];
                }
            }
        }

        Map<class_2338, class_2487> newBlockEntities = new HashMap<>();
        for (Map.Entry<class_2338, class_2487> e : blockEntities.entrySet()) {
            class_2338 p = e.getKey();
            newBlockEntities.put(new class_2338(
                rotatedX(p.method_10263(), p.method_10260(), rotation), p.method_10264(),
                rotatedZ(p.method_10263(), p.method_10260(), rotation)),
                e.getValue());
        }

        // The constructor re-validates the new grid and copies the new palette and block-entity
        // map.
        return new Schematic(name, newSizeX, sizeY, newSizeZ, newPalette, newIndices, newBlockEntities);
    }

    private int rotatedX(int x, int z, class_2470 rotation) {
        return switch (rotation) {
            // Example with sizeX = 5, sizeZ = 3: under field_11463, (x=4, z=2) maps to (0, 4),
            // inside the new 3-wide, 5-deep grid.
            case field_11463 -> sizeZ - 1 - z;
            case field_11464 -> sizeX - 1 - x;
            case field_11465 -> z;
            default -> x;
        };
    }

    private int rotatedZ(int x, int z, class_2470 rotation) {
        return switch (rotation) {
            case field_11463 -> x;
            case field_11464 -> sizeZ - 1 - z;
            case field_11465 -> sizeX - 1 - x;
            default -> z;
        };
    }

    /** Sérialise la maquette en NBT. */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("format", FORMAT_VERSION);
        nbt.method_10582("name", name);
        nbt.method_10569("sizeX", sizeX);
        nbt.method_10569("sizeY", sizeY);
        nbt.method_10569("sizeZ", sizeZ);

        class_2499 paletteList = new class_2499();
        for (class_2680 state : palette) paletteList.add(class_2512.method_10686(state));
        nbt.method_10566("palette", paletteList);
        nbt.method_10539("indices", indices);

        class_2499 beList = new class_2499();
        for (Map.Entry<class_2338, class_2487> e : blockEntities.entrySet()) {
            class_2487 entry = new class_2487();
            entry.method_10569("x", e.getKey().method_10263());
            entry.method_10569("y", e.getKey().method_10264());
            entry.method_10569("z", e.getKey().method_10260());
            entry.method_10566("nbt", e.getValue().method_10553());
            beList.add(entry);
        }
        nbt.method_10566("blockEntities", beList);
        return nbt;
    }

    /** Lit une maquette NBT avec le registre de blocs du jeu. */
    public static Schematic fromNbt(class_2487 nbt) {
        return fromNbt(nbt, class_7923.field_41175.method_46771());
    }

    /** Lit une maquette NBT ; les états de la palette sont résolus via {@code blocks}. */
    public static Schematic fromNbt(class_2487 nbt, class_7871<class_2248> blocks) {
        String name = nbt.method_10558("name");
        int sizeX = nbt.method_10550("sizeX");
        int sizeY = nbt.method_10550("sizeY");
        int sizeZ = nbt.method_10550("sizeZ");

        // 10 is the NBT compound tag type, so every palette and block-entity element is read as a
        // compound.
        class_2499 paletteList = nbt.method_10554("palette", 10);
        List<class_2680> palette = new ArrayList<>(paletteList.size());
        for (int i = 0; i < paletteList.size(); i++) {
            palette.add(class_2512.method_10681(blocks, paletteList.method_10602(i)));
        }
        int[] indices = nbt.method_10561("indices");

        class_2499 beList = nbt.method_10554("blockEntities", 10);
        Map<class_2338, class_2487> blockEntities = new HashMap<>();
        for (int i = 0; i < beList.size(); i++) {
            class_2487 entry = beList.method_10602(i);
            // When two entries share a position, the later one overwrites the earlier.
            blockEntities.put(new class_2338(entry.method_10550("x"), entry.method_10550("y"), entry.method_10550("z")),
                entry.method_10562("nbt"));
        }
        // Sizes, palette and indices are only checked here, and any mismatch throws
        // IllegalArgumentException.
        return new Schematic(name, sizeX, sizeY, sizeZ, palette, indices, blockEntities);
    }

    @Override
    public String toString() {
        return "Schematic[" + name + " " + sizeX + "x" + sizeY + "x" + sizeZ + "]";
    }

}
