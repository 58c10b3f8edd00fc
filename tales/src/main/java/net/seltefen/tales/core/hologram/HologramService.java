package net.seltefen.tales.core.hologram;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_1299;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_5250;
import net.minecraft.class_8113;

/**
 * Gestion des hologrammes du mod : des <em>text displays</em> stockés dans le monde.
 *
 * <h3>Identification : le <em>tag</em>, pas l'UUID</h3>
 * On ne conserve aucun UUID : on tague chaque entité {@code et_holo} et {@code et_holo:<clé>}.
 * Pour mettre à jour, on supprime les anciens (par tag) puis on en crée un nouveau.
 *
 * <h3>Format des lignes</h3>
 * Les lignes sont jointes par des sauts de ligne, puis le texte est sérialisé en JSON dans les
 * données de l'entité.
 */
public final class HologramService {
    public static final String TAG_PREFIX = "et_holo:";
    public static final String TAG_ALL = "et_holo";

    private HologramService() {
    }

    /** Sans état : rien à initialiser. */
    public static void init() {
    }

    /**
     * Crée (ou remplace) un hologramme à {@code pos} portant les lignes {@code lines}.
     * Si un hologramme de même clé existe déjà, il est supprimé d'abord.
     */
    public static void set(class_3218 world, String key, class_243 pos, List<class_2561> lines) {
        // Removing first keeps at most one hologram per key. Without it, every call would add
        // another entity under the same tag.
        remove(world, key);

        class_8113.class_8123 holo = class_1299.field_42457.method_5883(world); // EntityType.TEXT_DISPLAY
        // If creation yields null, nothing is spawned, and the old hologram for this key is
        // already gone.
        if (holo == null) return;

        // Lignes jointes par des sauts de ligne.
        class_2561 text = join(lines);

        // Données : position, rotation et propriétés du text display.
        class_2487 nbt = new class_2487();

        // Pos is written as a list of three doubles in x, y, z order.
        class_2499 posList = new class_2499();
        posList.add(class_2489.method_23241(pos.field_1352));
        posList.add(class_2489.method_23241(pos.field_1351));
        posList.add(class_2489.method_23241(pos.field_1350));
        nbt.method_10566("Pos", posList);

        class_2499 rot = new class_2499();
        rot.add(class_2494.method_23244(0f));
        rot.add(class_2494.method_23244(0f));
        nbt.method_10566("Rotation", rot);

        // Propriétés du text display ; le texte est sérialisé en JSON.
        nbt.method_10582("text", class_2561.class_2562.method_10867(text, world.method_30349()));
        nbt.method_10582("billboard", "center");          // toujours face au joueur
        nbt.method_10582("alignment", "center");
        nbt.method_10569("line_width", 220);
        nbt.method_10569("background", 0x50000000);       // fond ~31 % opaque (ARGB)
        nbt.method_10556("shadow", true);
        nbt.method_10556("see_through", false);

        holo.method_5651(nbt);
        // Position is applied again after the data is read, so the entity ends up placed at pos.
        holo.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, 0f, 0f);

        // TAG_ALL lets cleanupExcept find every hologram. The keyed tag lets remove, exists and
        // findNear target one key.
        holo.method_5780(TAG_ALL);
        holo.method_5780(TAG_PREFIX + key);

        // A failed spawn only logs a warning. The previous hologram was already removed, so the
        // key is left with none.
        if (!world.method_8649(holo)) {
            SeltefenTales.LOGGER.warn("Impossible de créer l'hologramme {}", key);
        }
    }

    /** Supprime l'hologramme de la clé donnée (no-op silencieux s'il n'existe pas). */
    public static void remove(class_3218 world, String key) {
        for (class_8113.class_8123 h : find(world, TAG_PREFIX + key)) {
            h.method_31472();
        }
    }

    /** {@code true} si au moins un hologramme portant la clé existe dans ce monde. */
    public static boolean exists(class_3218 world, String key) {
        return !find(world, TAG_PREFIX + key).isEmpty();
    }

    /**
     * Supprime tous les hologrammes du mod dans ce monde dont la clé n'est pas dans {@code keep}.
     */
    public static void cleanupExcept(class_3218 world, Set<String> keep) {
        for (class_8113.class_8123 h : find(world, TAG_ALL)) {
            boolean kept = false;
            for (String tag : h.method_5752()) {
                // TAG_ALL itself lacks the trailing colon, so it never matches here. A hologram is
                // kept if any of its keyed tags is in keep. An empty keep removes them all.
                if (tag.startsWith(TAG_PREFIX) && keep.contains(tag.substring(TAG_PREFIX.length()))) {
                    kept = true;
                    break;
                }
            }
            if (!kept) h.method_31472();
        }
    }

    private static List<class_8113.class_8123> find(class_3218 world, String tag) {
        List<class_8113.class_8123> out = new ArrayList<>();
        // Results are copied into a list so callers can discard entities while iterating, as
        // remove does.
        for (class_8113.class_8123 h : world.method_18198(class_1299.field_42457, e -> e.method_5752().contains(tag))) {
            out.add(h);
        }
        return out;
    }

    /**
     * Hologrammes de la clé donnée dans le volume {@code box} du monde.
     */
    public static List<class_8113.class_8123> findNear(class_3218 world, String key, class_238 box) {
        // Only the given box is searched, and only the keyed tag is checked.
        return world.method_8390(class_8113.class_8123.class, box, h -> h.method_5752().contains(TAG_PREFIX + key));
    }

    private static class_2561 join(List<class_2561> lines) {
        // The first line gets no separator. For example, ["A", "B"] gives "A\nB", and an empty
        // list gives empty text.
        if (lines.isEmpty()) return class_2561.method_43473();
        class_5250 out = class_2561.method_43473();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) out.method_10852(class_2561.method_43470("\n"));
            out.method_10852(lines.get(i));
        }
        return out;
    }
}
