package com.mojang.blaze3d.font;

import java.util.function.Function;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;

/** Stand-in for Minecraft's com.mojang.blaze3d.font.GlyphInfo: a glyph's advance and its baking onto a sheet. */
public interface GlyphInfo {
    float getAdvance();

    default float getAdvance(boolean bold) { return getAdvance() + (bold ? getBoldOffset() : 0f); }

    default float getBoldOffset() { return 1f; }

    default float getShadowOffset() { return 1f; }

    BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> baker);
}
