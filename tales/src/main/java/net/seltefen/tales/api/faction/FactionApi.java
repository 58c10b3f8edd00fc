package net.seltefen.tales.api.faction;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * API partagée des factions, consommée par d'autres fonctionnalités et
 * enregistrée via
 * {@link net.seltefen.tales.api.ETServices#registerFactions}.
 */
public interface FactionApi {

    /** Toutes les factions définies. */
    List<FactionInfo> factions();

    /** Faction par identifiant. */
    Optional<FactionInfo> faction(String id);

    /** Faction d'un joueur. */
    Optional<FactionInfo> factionOf(UUID player);

    /** Vrai si la position est dans la Zone Capitale d'une faction. */
    boolean isInCapitalZone(class_3218 level, class_2338 pos);

    /** Faction propriétaire de la zone capitale en ce point, s'il y en a une. */
    Optional<FactionInfo> capitalZoneAt(class_3218 level, class_2338 pos);
}
