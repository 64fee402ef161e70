package net.minecraft.client.gui.font;

/** Stand-in for net.minecraft.client.gui.font.FontTexture: skeleton, to be filled from the callers. */
public class FontTexture {
}
