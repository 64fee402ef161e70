package com.mojang.blaze3d.font;

/** Stand-in for com.mojang.blaze3d.font.SheetGlyphInfo: skeleton, to be filled from the callers. */
public class SheetGlyphInfo {
}
