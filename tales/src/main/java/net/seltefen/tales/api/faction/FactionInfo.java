package net.seltefen.tales.api.faction;

import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2338;

/** Description publique d'une faction (configuration), sans l'état dynamique. */
public record FactionInfo(String id, String displayName, class_124 color, String originId,
        String borderBlock, String iconItem,
        Optional<String> capitalWorld, Optional<class_2338> capital) {
}
