package net.seltefen.tales.core.util;

import java.util.Optional;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Aides sur les mondes, pour les modules qui persistent une position de
 * monde : la clé du monde se stocke sous la forme de son identifiant texte.
 */
public final class Worlds {

    private Worlds() {}

    /** Identifiant d'un monde, tel qu'il se stocke dans un JSON. */
    public static String idOf(class_1937 world) {
        return world.method_27983().method_29177().toString();
    }

    /** Retrouve le monde correspondant à un identifiant, si le monde est chargé. */
    public static Optional<class_3218> byId(MinecraftServer server, String id) {
        // An id that does not parse yields empty instead of throwing.
        class_2960 location = class_2960.method_12829(id);
        if (location == null) return Optional.empty();
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, location);
        // Empty when no world is loaded for that key.
        return Optional.ofNullable(server.method_3847(key));
    }
}
