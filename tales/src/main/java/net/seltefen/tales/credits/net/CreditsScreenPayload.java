/*
 * Carries the credits screen content as a record of titled sections plus a mod version string.
 * CODEC chains Section.CODEC for the section list, then the version string, and passes each
 * record's accessors and constructor so fields are written and read back in the same order.
 */
package net.seltefen.tales.credits.net;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Contenu de l'écran des crédits : des sections (titre et lignes) et la version de la mod.
 */
public record CreditsScreenPayload(List<Section> sections, String modVersion) implements class_8710 {

    /** Limites appliquées à l'encodage du payload. */
    public static final int MAX_SECTIONS = 16;
    /**
     * MAX_STRING is passed to method_56364 for every title, line and version string. MAX_LINES
     * bounds each section's line list and MAX_SECTIONS bounds the section list, both through
     * method_58000.
     */
    public static final int MAX_LINES = 32;
    public static final int MAX_STRING = 128;

    /**
     * Built from SeltefenTales.id("credits/screen") and returned by method_56479, so every
     * instance of this payload reports the same ID.
     */
    public static final class_8710.class_9154<CreditsScreenPayload> ID =
            new class_8710.class_9154<>(SeltefenTales.id("credits/screen"));

    /** Une section : un titre et ses lignes. */
    public record Section(String title, List<String> lines) {
        private static final class_9139<ByteBuf, List<String>> LINES_CODEC =
                class_9135.method_56364(MAX_STRING).method_56433(class_9135.method_58000(MAX_LINES));

        public static final class_9139<class_9129, Section> CODEC =
                class_9139.method_56435(
                        class_9135.method_56364(MAX_STRING), Section::title,
                        LINES_CODEC, Section::lines,
                        Section::new);
    }

    public static final class_9139<class_9129, CreditsScreenPayload> CODEC =
            class_9139.method_56435(
                    Section.CODEC.method_56433(class_9135.method_58000(MAX_SECTIONS)), CreditsScreenPayload::sections,
                    class_9135.method_56364(MAX_STRING), CreditsScreenPayload::modVersion,
                    CreditsScreenPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
