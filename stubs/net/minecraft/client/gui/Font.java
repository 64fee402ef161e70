package net.minecraft.client.gui;

import com.chad.tensuragui.mixin.client.FontAccessor;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

import org.joml.Matrix4f;

/**
 * Stand-in for Minecraft's net.minecraft.client.gui.Font: measures text plainly, every character (code point) 6
 * pixels wide, lines 9 high; formatting codes ({@code §x}) take no width. Drawing a text emits one quad for the
 * whole text through a {@link GlyphRun} render type carrying the plain string and colour, which GuiGraphics'
 * buffer source records (see GuiGraphics#drawnTexts). Implements the mod's FontAccessor, as the applied accessor
 * mixin would.
 */
public class Font implements FontAccessor {
    /** The advance of every character. */
    public static final int CHAR_WIDTH = 6;
    public static final int ALPHA_CUTOFF = 8;

    public final int lineHeight = 9;
    private final Function<ResourceLocation, FontSet> fonts;
    private final boolean filterFishyGlyphs;
    private final StringSplitter splitter;

    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) {
        this.fonts = fonts;
        this.filterFishyGlyphs = filterFishyGlyphs;
        // Every code point measures 6 here, unlike the game, which takes each glyph's advance from
        // its font set; the font sets are never consulted.
        this.splitter = new StringSplitter((codePoint, style) -> CHAR_WIDTH);
    }

    /** Stand-in-internal: a font over its own font sets, one per face name. */
    public Font() {
        this(faces(), false);
    }

    private static Function<ResourceLocation, FontSet> faces() {
        Map<ResourceLocation, FontSet> sets = new HashMap<>();
        return id -> sets.computeIfAbsent(id, FontSet::new);
    }

    @Override
    public Function<ResourceLocation, FontSet> tensuragui$fontSets() { return fonts; }

    FontSet getFontSet(ResourceLocation id) { return fonts.apply(id); }

    public StringSplitter getSplitter() { return splitter; }

    public boolean isBidirectional() { return false; }

    /**
     * The text is returned unchanged, unlike the game, which reorders right-to-left runs here.
     */
    public String bidirectionalShaping(String text) { return text; }

    // ---------------------------------------------------------------- measuring

    public int width(String text) {
        return text == null ? 0 : (int) Math.ceil(splitter.stringWidth(text));
    }

    public int width(FormattedText text) {
        return text == null ? 0 : (int) Math.ceil(splitter.stringWidth(text));
    }

    public int width(FormattedCharSequence text) {
        return text == null ? 0 : (int) Math.ceil(splitter.stringWidth(text));
    }

    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        return tail ? splitter.plainTailByWidth(text, maxWidth, Style.EMPTY)
                : splitter.plainHeadByWidth(text, maxWidth, Style.EMPTY);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return splitter.plainHeadByWidth(text, maxWidth, Style.EMPTY);
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return splitter.headByWidth(text, maxWidth, Style.EMPTY);
    }

    public FormattedText ellipsize(FormattedText text, int maxWidth) {
        if (width(text) <= maxWidth) return text;
        FormattedText dots = FormattedText.of("...");
        return FormattedText.composite(substrByWidth(text, maxWidth - width(dots)), dots);
    }

    public int wordWrapHeight(String text, int maxWidth) {
        return lineHeight * splitter.splitLines(text, maxWidth, Style.EMPTY).size();
    }

    public int wordWrapHeight(FormattedText text, int maxWidth) {
        return lineHeight * splitter.splitLines(text, maxWidth, Style.EMPTY).size();
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (FormattedText line : splitter.splitLines(text, maxWidth, Style.EMPTY)) {
            lines.add(sequence(line));
        }
        return lines;
    }

    /** A formatted text as a sequence of its styled characters. */
    static FormattedCharSequence sequence(FormattedText text) {
        return sink -> StringDecomposer.iterateFormatted(text, Style.EMPTY, sink);
    }

    /** The characters a sequence shows, as a string. */
    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    /** The characters a string shows, as a string (formatting codes left out). */
    static String plain(String text) {
        StringBuilder out = new StringBuilder();
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    // ---------------------------------------------------------------- drawing

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return drawInBatch(text, x, y, color, dropShadow, pose, buffers, mode, backgroundColor, packedLight, isBidirectional());
    }

    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight,
                           boolean bidirectional) {
        if (text == null) return (int) x;
        // The display mode, background colour and bidirectional flag are ignored, and no shadow
        // copy is drawn, unlike the game, which draws the shadow as a second, offset pass.
        return emit(plain(text), x, y, color, dropShadow, pose, buffers, packedLight);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return emit(plain(sequence(text)), x, y, color, dropShadow, pose, buffers, packedLight);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return emit(plain(text), x, y, color, dropShadow, pose, buffers, packedLight);
    }

    public void drawInBatch8xOutline(FormattedCharSequence text, float x, float y, int color, int outlineColor,
                                     Matrix4f pose, MultiBufferSource buffers, int packedLight) {
        // Only the text itself is drawn; the game first draws eight offset copies in outlineColor.
        emit(plain(text), x, y, color, false, pose, buffers, packedLight);
    }

    /**
     * Emits the text as one quad (top-left, bottom-left, bottom-right, top-right) of the render type
     * {@link GlyphRun}; returns the x after the text, plus 1 with a shadow, as the game does.
     */
    private int emit(String plain, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                     MultiBufferSource buffers, int packedLight) {
        int width = plain.codePointCount(0, plain.length()) * CHAR_WIDTH;
        if (!plain.isEmpty()) {
            int argb = adjustColor(color);
            float a = (argb >>> 24) / 255f;
            float r = (argb >> 16 & 255) / 255f;
            float g = (argb >> 8 & 255) / 255f;
            float b = (argb & 255) / 255f;
            VertexConsumer consumer = buffers.getBuffer(new GlyphRun(plain, color, width, lineHeight));
            consumer.addVertex(pose, x, y, 0f).setColor(r, g, b, a).setUv(0f, 0f).setLight(packedLight);
            consumer.addVertex(pose, x, y + lineHeight, 0f).setColor(r, g, b, a).setUv(0f, 1f).setLight(packedLight);
            consumer.addVertex(pose, x + width, y + lineHeight, 0f).setColor(r, g, b, a).setUv(1f, 1f).setLight(packedLight);
            consumer.addVertex(pose, x + width, y, 0f).setColor(r, g, b, a).setUv(1f, 0f).setLight(packedLight);
        }
        return (int) (x + width) + (dropShadow ? 1 : 0);
    }

    /** As the game: a colour with no alpha bits is drawn opaque. */
    private static int adjustColor(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    /** How text is drawn over the scene. */
    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    /**
     * Stand-in-internal: the render type of one drawn text, carrying its plain string, the colour it was drawn
     * with and its size; its quad's first vertex is the text's top-left corner.
     */
    public static final class GlyphRun extends RenderType {
        private final String text;
        private final int color;
        private final int width;
        private final int height;

        public GlyphRun(String text, int color, int width, int height) {
            super("text_run", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, 256, false, false,
                    () -> {}, () -> {});
            this.text = text;
            this.color = color;
            this.width = width;
            this.height = height;
        }

        public String text() { return text; }

        public int color() { return color; }

        public int width() { return width; }

        public int height() { return height; }
    }
}
