package net.minecraft.client.gui.font;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's net.minecraft.client.gui.font.FontManager: the font sets by name, and the fonts over them. */
public class FontManager implements AutoCloseable {
    private final Map<ResourceLocation, FontSet> fontSets = new HashMap<>();

    public FontManager() {}

    /**
     * Any name creates a new set here, while Minecraft's FontManager returns its missing-font set
     * for names it has not loaded.
     */
    public FontSet getFontSetCached(ResourceLocation location) {
        return fontSets.computeIfAbsent(location, FontSet::new);
    }

    public Font createFont() { return new Font(this::getFontSetCached, false); }

    public Font createFontFilterFishy() { return new Font(this::getFontSetCached, true); }

    @Override
    public void close() {}
}
