package net.minecraft.client.gui.font;

import net.minecraft.client.renderer.texture.AbstractTexture;

/** Stand-in for Minecraft's net.minecraft.client.gui.font.FontTexture: a glyph sheet texture. */
public class FontTexture extends AbstractTexture {
    public FontTexture() {}
}
