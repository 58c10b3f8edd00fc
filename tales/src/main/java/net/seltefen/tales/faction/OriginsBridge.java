package net.seltefen.tales.faction;

import java.util.regex.Pattern;

import net.seltefen.tales.SeltefenTales;
import net.seltefen.tales.api.faction.FactionInfo;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

/**
 * Apposition de l'Origin du mod Origins à un membre de faction.
 *
 * L'Origin est appliquée en exécutant une commande (par défaut {@code /origin set}) sur le
 * gestionnaire de commandes du serveur, avec la source de commande du serveur.
 *
 * L'id de l'Origin par faction, l'Origin par défaut, la layer, le modèle de commande et le
 * drapeau de forçage viennent de la config des factions.
 */
public final class OriginsBridge {

    public static final String ORIGINS_MOD_ID = "origins";

    /** Pseudos Minecraft valides (avant d'interpoler dans une commande). */
    private static final Pattern PLAYER_NAME = Pattern.compile("^[A-Za-z0-9_]{1,16}$");

    private OriginsBridge() {
    }

    /** Vrai si l'un des identifiants de mods configurés est chargé. */
    public static boolean isOriginsLoaded() {
        for (String id : SeltefenTales.config().factions.originsModIds) {
            // Ids are trimmed and blank entries skipped. One loaded id is enough.
            if (id != null && !id.isBlank() && FabricLoader.getInstance().isModLoaded(id.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Activation effective : case cochée dans la config ET (Origins présent, ou intégration
     * forcée).
     */
    public static boolean isEnabled() {
        // originsForce only bypasses the loaded-mod check. applyOrigins must still be on.
        return SeltefenTales.config().factions.applyOrigins
                && (isOriginsLoaded() || SeltefenTales.config().factions.originsForce);
    }

    /**
     * Applique l'Origin de la faction au joueur. Sans Origin nommée pour cette faction, on
     * applique {@code defaultOriginId} s'il est configuré. Sans effet si l'intégration est
     * désactivée.
     */
    public static void apply(MinecraftServer server, String playerName, FactionInfo faction) {
        String originId = faction.originId();
        // A blank faction origin falls back to the default. If the default is also blank, nothing
        // happens.
        if (originId == null || originId.isBlank()) {
            applyDefault(server, playerName);
            return;
        }
        run(server, playerName, originId);
    }

    /**
     * Applique l'Origin par défaut ({@code factions.defaultOriginId}). N'agit que si une
     * Origin par défaut est configurée et que l'intégration est active.
     */
    public static void applyDefault(MinecraftServer server, String playerName) {
        String originId = SeltefenTales.config().factions.defaultOriginId;
        if (originId == null || originId.isBlank()) {
            return;
        }
        run(server, playerName, originId);
    }

    /** Exécute la commande d'apposition de l'Origin donnée. */
    private static void run(MinecraftServer server, String playerName, String originId) {
        // The enablement check sits here, so both apply and applyDefault are gated.
        if (!isEnabled()) {
            return;
        }
        if (playerName == null || !PLAYER_NAME.matcher(playerName).matches()) {
            SeltefenTales.LOGGER.warn("Origins : pseudo invalide « {} », Origin non appliquée.", playerName);
            return;
        }

        String layer = SeltefenTales.config().factions.originLayer;
        if (layer == null || layer.isBlank()) {
            layer = "origins:origin";
        }
        // A null result means the id does not parse as a resource identifier, so nothing is run.
        if (class_2960.method_12829(originId) == null || class_2960.method_12829(layer) == null) {
            SeltefenTales.LOGGER.warn("Origins : identifiant invalide (layer « {} », origin « {} »).",
                    layer, originId);
            return;
        }

        String template = SeltefenTales.config().factions.originsCommand;
        if (template == null || template.isBlank()) {
            template = "origin set {player} {layer} {origin}";
        }
        // The name and ids are validated beforehand, so none can contain braces and a later
        // replace cannot hit text inserted by an earlier one.
        String command = template
                .replace("{player}", playerName)
                .replace("{layer}", layer)
                .replace("{origin}", originId);
        // Only one leading slash is removed.
        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        try {
            // The command runs with the server's own command source, not the player's permissions.
            server.method_3734().method_44252(server.method_3739().method_9217(), command);
            SeltefenTales.LOGGER.debug("Origins : « /{} » exécuté.", command);
        } catch (RuntimeException e) {
            // L'échec est journalisé sans être propagé.
            SeltefenTales.LOGGER.warn("Origins : échec de « /{} » : {}", command, e.toString());
        }
    }
}
