/*
 * Each edge is a bearing plus the pixel size divided by the oversample.
 */
package com.mojang.blaze3d.font;

/** Stand-in for Minecraft's com.mojang.blaze3d.font.SheetGlyphInfo: a glyph's bitmap metrics on its sheet. */
public interface SheetGlyphInfo {
    int getPixelWidth();

    int getPixelHeight();

    void upload(int x, int y);

    boolean isColored();

    float getOversample();

    default float getLeft() { return getBearingLeft(); }

    default float getRight() { return getLeft() + getPixelWidth() / getOversample(); }

    default float getTop() { return getBearingTop(); }

    default float getBottom() { return getTop() + getPixelHeight() / getOversample(); }

    default float getBearingLeft() { return 0f; }

    default float getBearingTop() { return 0f; }
}
