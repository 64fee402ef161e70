package net.minecraft.client.resources.language;

/** Stand-in for Minecraft's LanguageManager: only the selected language code, always en_us here. */
public class LanguageManager {

    public String getSelected() {
        return "en_us";
    }
}
