package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.SheetGlyphInfo;

import java.util.function.Function;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.font.FontSet: a font face by name. Every code point has the
 * plain glyph of the stand-in font: advance 6 (Font's fixed width), a 5 x 7 bitmap at the top of the line.
 */
public class FontSet implements AutoCloseable {
    /** The one glyph shape: 5 x 7 pixels, no bearing, oversample 1. */
    private static final SheetGlyphInfo SHEET = new SheetGlyphInfo() {
        @Override public int getPixelWidth() { return 5; }
        @Override public int getPixelHeight() { return 7; }
        @Override public void upload(int x, int y) {}
        @Override public boolean isColored() { return false; }
        @Override public float getOversample() { return 1f; }
    };

    private static final GlyphInfo GLYPH = new GlyphInfo() {
        @Override
        public float getAdvance() { return 6f; }

        @Override
        public BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> baker) { return baker.apply(SHEET); }
    };

    private final ResourceLocation name;

    public FontSet(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }

    /**
     * Both arguments are ignored here: every code point gets the one glyph, unlike Minecraft's
     * per-provider lookup.
     */
    public GlyphInfo getGlyphInfo(int codePoint, boolean filterFishyGlyphs) { return GLYPH; }

    public BakedGlyph getGlyph(int codePoint) {
        return GLYPH.bake(this::stitch);
    }

    /** Places a glyph's bitmap on a sheet; the stand-in keeps no sheets, only the glyph's bounds. */
    private BakedGlyph stitch(SheetGlyphInfo info) {
        return new BakedGlyph(info.getLeft(), info.getRight(), info.getTop(), info.getBottom());
    }

    @Override
    public void close() {}
}
