package net.minecraft.client.gui.font;

/** Stand-in for net.minecraft.client.gui.font.FontManager: skeleton, to be filled from the callers. */
public class FontManager {
}
