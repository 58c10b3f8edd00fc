/** Stand-in for Minecraft 1.21.1 LanguageManager: the client's selected language code. */
package net.minecraft;

public class LanguageManager {
    private String language;

    public LanguageManager(String language) {
        this.language = language;
    }

    public String method_4669() { return language; }

    public void setLanguage(String language) { this.language = language; }
}
