package net.seltefen.tales.api.plot;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.seltefen.tales.core.util.Region2D;

/**
 * Description publique d'un plot.
 *
 * @param owner    propriétaire ; vide = sans propriétaire
 * @param members  membres autorisés
 * @param forSale  vrai si le plot est en vente
 * @param seller   vendeur listé
 */
public record PlotInfo(String id, String world, String factionId, Region2D region,
        Optional<UUID> owner, Set<UUID> members, long price, String currency,
        boolean forSale, Optional<UUID> seller) {

    /**
     * An empty owner means unowned. Having members does not make a plot owned.
     */
    public boolean isOwned() {
        return owner.isPresent();
    }

    /**
     * True for the owner or any listed member. With no owner, only membership counts.
     */
    public boolean isOwnerOrMember(UUID player) {
        return owner.map(player::equals).orElse(false) || members.contains(player);
    }
}
