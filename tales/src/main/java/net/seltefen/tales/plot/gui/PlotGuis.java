package net.seltefen.tales.plot.gui;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.faction.FactionInfo;
import net.seltefen.tales.core.gui.ChestGui;
import net.seltefen.tales.core.util.ETLang;
import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.core.util.ItemStacks;
import net.seltefen.tales.core.util.Players;
import net.seltefen.tales.core.util.TickScheduler;
import net.seltefen.tales.plot.Plot;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Helpers partagés par les onglets GUI des plots : envoi de messages, résolution des
 * infos (faction, icône, monde), lignes de description et item-tête.
 */
public final class PlotGuis {

    private PlotGuis() {}

    /**
     * Exécute l'action au tick suivant, uniquement si le joueur est toujours présent et connecté.
     */
    static void nextTick(class_3222 player, Runnable action) {
        // The action runs one tick later, outside the click that scheduled it. The player object
        // is captured as is, so both checks run again when the action fires.
        TickScheduler.runLater(1, server -> {
            if (!player.method_31481() && !player.method_14239()) {
                action.run();
            }
        });
    }

    /** Envoie au joueur un message de succès ou d'erreur. */
    static void send(class_3222 player, boolean success, String message) {
        ETText.send(player, success ? ETText.ok(message) : ETText.err(message));
    }

    /** Infos de la faction associée au plot (Optional.empty si inconnue de l'API). */
    public static Optional<FactionInfo> faction(String factionId) {
        // Any RuntimeException from the faction service becomes empty. A failing lookup therefore
        // never stops a menu from rendering; callers show the raw id or the default icon instead.
        try {
            return ETServices.factions().faction(factionId);
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    /** Nom d'affichage de la faction, ou l'identifiant brut si inconnu. */
    public static String factionLabel(String factionId) {
        return faction(factionId).map(FactionInfo::displayName).orElse(factionId);
    }

    /** Icône du plot, dérivée de la faction, ou item par défaut. */
    public static class_1799 factionIcon(Plot plot) {
        // The default item is used both when the faction is unknown and when its icon id resolves
        // to no item.
        return faction(plot.factionId())
            .flatMap(f -> ItemStacks.itemById(f.iconItem()))
            .map(class_1799::new)
            .orElseGet(() -> new class_1799(class_1802.field_8270));
    }

    /** Nom lisible du monde associé au plot. */
    public static String worldLabel(String worldId) {
        // Only the three vanilla dimension ids get a label; any other id is shown unchanged. A
        // null id throws NullPointerException, as with any switch on a String.
        return switch (worldId) {
            case "minecraft:overworld" -> "Monde principal";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "End";
            default -> worldId;
        };
    }

    /** Mot « oui » / « non » localisé. */
    static String yesNo(boolean value) {
        return ETLang.tr(value ? "oui" : "non");
    }

    /**
     * Item-tête joueur (bouton d'un onglet) : le profil n'est posé que si l'UUID est connu.
     */
    static class_1799 head(UUID uuid, String name, String title, List<String> lore) {
        class_1799 stack = new class_1799(class_1802.field_8575);
        // With a null UUID no profile is set, and the button shows the plain head item.
        if (uuid != null) {
            stack.method_57379(class_9334.field_49617, new class_9296(new GameProfile(uuid, name)));
        }
        return ChestGui.button(stack, title, lore);
    }

    /** Lignes d'information communes d'un plot (taille, faction, monde, prix/visiteurs). */
    static List<String> infoLore(MinecraftServer server, Plot plot) {
        List<String> lore = new ArrayList<>();
        lore.add("Taille : " + plot.sizeLabel() + " (" + ETText.number(plot.region().area()) + " colonnes)");
        lore.add("Faction : " + factionLabel(plot.factionId()));
        lore.add("Monde : " + worldLabel(plot.world()));
        // Owned plots show their owner and member count; unowned plots show their sale price
        // instead.
        if (plot.isOwned()) {
            // Resolving a name needs the server, so "?" is shown when there is none.
            lore.add("Propriétaire : " + (server == null ? "?" : Players.nameOf(server, plot.owner())));
            lore.add("Membres : " + plot.members().size());
        } else {
            lore.add("À vendre : " + ETText.money(plot.price(), plot.currency()));
        }
        Plot.VisitorPerms p = plot.visitorPerms();
        lore.add("Visiteurs : entrer " + yesNo(p.enter) + ", construire " + yesNo(p.build)
            + ", interagir " + yesNo(p.interact) + ", PvP " + yesNo(p.pvp));
        return lore;
    }
}
