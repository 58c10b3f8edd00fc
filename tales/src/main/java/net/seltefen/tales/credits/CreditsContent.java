/*
 * Builds the credits content as ordered, titled sections of plain strings. sections() is the
 * single source: payload() wraps it for the client screen and chatLines() renders it as chat text,
 * so both views show the same sections in the same order. Every title and line passes through
 * section() and truncate(), which keep each section within the payload's MAX_LINES and each string
 * within MAX_STRING before anything is sent.
 */
package net.seltefen.tales.credits;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.seltefen.tales.core.util.ETText;
import net.seltefen.tales.credits.net.CreditsScreenPayload;
import net.seltefen.tales.faction.OriginsBridge;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;

public final class CreditsContent {
    public static final String TITLE = "Crédits";

    private static final String MOD_NAME_FALLBACK = "Tailes";
    private static final String VERSION_FALLBACK = "inconnue";
    private static final String PLATFORM = "Minecraft 1.21.1 · Fabric";

    private static final String SECTION_DEV = "Développement";
    private static final List<String> DEV_LINES = List.of("Alex Martin");

    private static final String SECTION_CLIENT = "Édité pour";
    private static final List<String> CLIENT_LINES = List.of("Camille Durand — serveur Aurelia");

    private static final String SECTION_MODULES = "Modules";
    private static final List<String> MODULE_LINES = List.of(
            "Factions", "Plots", "Schématiques", "Économie", "Boutiques", "Baguette Empyréenne");

    private static final String SECTION_LICENSE = "Licence";
    private static final List<String> LICENSE_LINES = List.of(
            "Logiciel propriétaire — tous droits réservés.",
            "Propriété de Alex Martin jusqu'au paiement intégral.");

    private static final String SECTION_INTEGRATIONS = "Intégrations";
    private static final String ORIGINS_PRESENT = "Origins : détecté";
    private static final String ORIGINS_ABSENT = "Origins : non détecté";

    private CreditsContent() {
    }

    /**
     * Looks up the mod's own container by its id on every call; when it is absent, modName() and
     * modVersion() return the constant fallbacks instead of failing.
     */
    private static Optional<ModContainer> container() {
        return FabricLoader.getInstance().getModContainer("tailes");
    }

    public static String modName() {
        return container().map(c -> c.getMetadata().getName()).orElse(MOD_NAME_FALLBACK);
    }

    public static String modVersion() {
        return container().map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse(VERSION_FALLBACK);
    }

    /**
     * The first section is titled with the mod name and lists the version and platform. The
     * Origins line is recomputed on each call, so it reflects the loader state at the moment the
     * credits are opened.
     */
    public static List<CreditsScreenPayload.Section> sections() {
        List<CreditsScreenPayload.Section> sections = new ArrayList<>();
        sections.add(section(modName(), List.of("Version " + modVersion(), PLATFORM)));
        sections.add(section(SECTION_DEV, DEV_LINES));
        sections.add(section(SECTION_CLIENT, CLIENT_LINES));
        sections.add(section(SECTION_MODULES, MODULE_LINES));
        sections.add(section(SECTION_LICENSE, LICENSE_LINES));
        sections.add(section(SECTION_INTEGRATIONS, List.of(integrations())));
        return sections;
    }

    public static CreditsScreenPayload payload() {
        // The version is cut to MAX_STRING separately because it travels as its own payload field,
        // outside the bounded sections.
        return new CreditsScreenPayload(sections(), truncate(modVersion()));
    }

    public static List<class_2561> chatLines() {
        List<class_2561> lines = new ArrayList<>();
        // The first chat line joins the shared prefix with the title. Each section then yields its
        // title, followed by its lines indented by two spaces in the muted style.
        lines.add(ETText.prefix().method_10852(class_2561.method_43470(TITLE).method_27692(ETText.PRIMARY)));
        for (CreditsScreenPayload.Section section : sections()) {
            lines.add(class_2561.method_43470(section.title()).method_27692(ETText.PRIMARY));
            for (String line : section.lines()) {
                lines.add(ETText.muted("  " + line));
            }
        }
        return lines;
    }

    private static String integrations() {
        return OriginsBridge.isOriginsLoaded() ? ORIGINS_PRESENT : ORIGINS_ABSENT;
    }

    private static CreditsScreenPayload.Section section(String title, List<String> lines) {
        List<String> bounded = new ArrayList<>();
        for (String line : lines) {
            // Lines beyond MAX_LINES are dropped rather than rejected, and List.copyOf makes the
            // resulting section list immutable.
            if (bounded.size() >= CreditsScreenPayload.MAX_LINES) {
                break;
            }
            bounded.add(truncate(line));
        }
        return new CreditsScreenPayload.Section(truncate(title), List.copyOf(bounded));
    }

    private static String truncate(String value) {
        // A null value becomes an empty string. A longer string keeps only its first MAX_STRING
        // characters, counted in UTF-16 code units by substring.
        if (value == null) {
            return "";
        }
        return value.length() <= CreditsScreenPayload.MAX_STRING
                ? value
                : value.substring(0, CreditsScreenPayload.MAX_STRING);
    }
}
