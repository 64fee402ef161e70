package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.rebirth.TempestReincarnationScreen;
import com.chad.tensuragui.client.rebirth.layout.Tier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public final class TextStyles {
    private TextStyles() {
    }

    public static final ResourceLocation MINI = rl("mini");
    public static final ResourceLocation HEADING = rl("heading");
    public static final ResourceLocation HEADING_8 = rl("heading_8");
    public static final ResourceLocation HEADING_10 = rl("heading_10");
    public static final ResourceLocation HEADING_L = rl("heading_l");
    public static final ResourceLocation HEADING_14 = rl("heading_14");
    /** Style for the pixel small-caps caption font. */
    public static final Style MINI_STYLE = Style.EMPTY.withFont(MINI);
    /** Sans body font sizes. */
    public static final ResourceLocation SANS_10 = rl("sans_10");
    public static final ResourceLocation SANS_12 = rl("sans_12");

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_gui", path);
    }

    /**
     * Face stack for pushFace/popFace. Depth keeps counting past the array length so pops stay
     * balanced; reads clamp to the last slot, so pushes beyond 8 reuse the face at index 7.
     */
    private static final ResourceLocation[] FACES = new ResourceLocation[8];
    private static int faceDepth;

    /** Route text draws to {@code face} until {@link #popFace}. Pushes beyond
     *  the stack capacity reuse the deepest stored face. */
    public static void pushFace(@Nullable ResourceLocation face) {
        if (faceDepth < FACES.length) FACES[faceDepth] = face;
        faceDepth++;
    }

    public static void popFace() {
        if (faceDepth > 0) faceDepth--;
    }

    /** Whether a non-pixel face is active for the current draw. */
    public static boolean smooth() {
        return face() != null;
    }

    /** Active draw face, or null for the pixel default. */
    @Nullable
    private static ResourceLocation face() {
        if (faceDepth > 0) {
            // Clamp the index for over-capacity depths, e.g. depth 10 reads FACES[7].
            ResourceLocation pushed = FACES[Math.min(faceDepth, FACES.length) - 1];
            if (pushed != null) return pushed;
            // null push = use the chosen body font
            return UiFonts.body();
        }
        // Chronicle skin defaults to its own body face
        if (ChronicleSkin.active()) return ChronicleSkin.body();
        // the rebirth screen keeps the pixel default
        return Minecraft.getInstance().screen instanceof TempestReincarnationScreen ? null : UiFonts.body();
    }

    /** Outline ring offset: one physical pixel, at least half a GUI pixel. */
    private static float outlineStep() {
        return Math.max(Ui.px(), 0.5f);
    }

    /** Draws the text with an eight-direction outline ring, ring and core in one batch. */
    private static void ring(GuiGraphics g, Font f, FormattedCharSequence seq,
                             float x, float y, int color, int outline, float step) {
        // All nine draws sit in one managed batch, so the ring is drawn before the core and stays
        // under it.
        SpriteBatch.managed(g, () -> {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // The centre cell is skipped so that the core is drawn last in the text
                    // colour, not the outline colour.
                    if (dx == 0 && dy == 0) continue;
                    g.drawString(f, seq, x + dx * step, y + dy * step, outline, false);
                }
            }
            g.drawString(f, seq, x, y, color, false);
        });
    }

    /** Active face scaled to {@code size}; null under the pixel default. */
    @Nullable
    public static ResourceLocation sizedFace(float size) {
        ResourceLocation base = face();
        return base == null ? null : UiFonts.Family.scaled(base, size);
    }

    /** Sized component (null w/o a face; scale the draw matrix instead). */
    @Nullable
    public static MutableComponent sized(String s, float size) {
        ResourceLocation f = sizedFace(size);
        return f == null ? null : Component.literal(s)
                .withStyle(net.minecraft.network.chat.Style.EMPTY.withFont(f));
    }

    /** Text in the display family nearest {@code 10 * size}; null under the
     *  pixel default so callers keep the outlined numeral path. */
    @Nullable
    public static MutableComponent display(String s, float size) {
        if (face() == null) return null;
        return Component.literal(s).withStyle(net.minecraft.network.chat.Style.EMPTY.withFont(
                UiFonts.Family.DISPLAY.nearest(10f * size)));
    }

    /** Smallest bold offset in GUI units that lands on a whole physical pixel. */
    public static float boldOffset() {
        // Example: at gui scale 3, round(1.5) = 2 physical pixels, so 2/3 GUI units; at scale 1,
        // max(1, 1) / 1 gives 1.
        float s = (float) Ui.guiScale();
        return Math.max(1, Math.round(s / 2f)) / s;
    }

    /** Render width of {@code s} at a fractional size. */
    public static float scaledWidth(String s, float size) {
        ResourceLocation f = sizedFace(size);
        if (f != null) {
            return font().width(Component.literal(s).withStyle(
                    net.minecraft.network.chat.Style.EMPTY.withFont(f)));
        }
        // pixel default: the scaled base width
        return (size) * (font().width(s) - 1);
    }

    /** Outlined text at a fractional size: a sized face when one is active,
     *  otherwise a scaled pose around the base outline. Returns the drawn width. */
    public static int scaledOutlined(GuiGraphics g, String s, float x, float y,
                                     float size, int textColor, int outlineColor) {
        ResourceLocation sf = sizedFace(size);
        if (sf != null) {
            Font f = font();
            MutableComponent c = Component.literal(s).withStyle(
                    net.minecraft.network.chat.Style.EMPTY.withFont(sf));
            float cX = Ui.snap(x);
            // keep the bottom edge where the scaled pixel draw would put it
            float off = Ui.snap(y + 7f * size - 7f);
            ring(g, f, c.getVisualOrderText(), cX, off, opaqueEnough(textColor),
                    outlineColor, size >= 1.5f ? 1f : outlineStep());
            return f.width(c);
        }
        g.pose().pushPose();
        g.pose().translate(Ui.snap(x), Ui.snap(y), 0f);
        g.pose().scale(size, size, 1f);
        outlined(g, Component.literal(s), 0, 0, textColor, outlineColor);
        g.pose().popPose();
        // Matches scaledWidth's pixel path rounded to int, so centering and the returned width
        // agree.
        return Math.round(size * (font().width(s) - 1));
    }

    /** Centered fractional-size outlined number. */
    public static void numOutlineScaledCentered(GuiGraphics g, String s, float cx, float y,
                                                float size, int color) {
        scaledOutlined(g, s, cx - scaledWidth(s, size) / 2f, y, size, color, 0xFF05040C);
    }

    public static Font font() {
        Minecraft mc = Minecraft.getInstance();
        // Mirrors face(): a pushed face wins, then the Chronicle skin, then the rebirth screen,
        // then the chosen body font. A null entry here means the vanilla font, while face() maps a
        // null push to UiFonts.body().
        if (faceDepth > 0) {
            ResourceLocation face = FACES[Math.min(faceDepth, FACES.length) - 1];
            return face != null ? FontFaces.body(mc.font, face) : mc.font;
        }
        if (ChronicleSkin.active()) {
            ResourceLocation skinFace = ChronicleSkin.body();
            return skinFace != null ? FontFaces.body(mc.font, skinFace) : mc.font;
        }
        if (mc.screen instanceof TempestReincarnationScreen trs) {
            // larger sans on the grand layout tier
            return FontFaces.body(mc.font,
                    rl("sans_" + (Tier.pick(trs.width, trs.height) == Tier.GRAND ? 12 : 9)));
        }
        ResourceLocation body = UiFonts.body();
        return body != null ? FontFaces.body(mc.font, body) : mc.font;
    }

    // (top, bottom) of a reference cap glyph per font, read back from the baked
    // glyph. Keyed by font instance, font id, gui scale and font choice.
    private static final java.util.Map<String, float[]> CAP_BANDS = new java.util.concurrent.ConcurrentHashMap<>();

    public static float[] capBand(Font f, ResourceLocation body) {
        Minecraft mc = Minecraft.getInstance();
        // The key includes the font identity, face, gui scale and font choice, so a change to any
        // of them measures again rather than reusing a stale band.
        String key = System.identityHashCode(f) + "|" + body + "|"
                + (mc.getWindow() == null ? 0 : mc.getWindow().getGuiScale())
                + "|" + UiFonts.choice().ordinal();
        return CAP_BANDS.computeIfAbsent(key, k -> {
            // Defaults to 0..7, the pixel cap band, which is used when the glyph cannot be baked.
            float[] t = {0f, 7f};
            try {
                // bake() hands the sheet glyph info to the callback synchronously
                net.minecraft.client.gui.font.FontSet set = ((com.chad.tensuragui.mixin.client.FontAccessor) f)
                        .tensuragui$fontSets().apply(body);
                // 'H' is the reference cap glyph. The band is read back inside the bake callback,
                // and the writes to t must land before computeIfAbsent returns.
                set.getGlyphInfo('H', false).bake(info -> {
                    t[0] = info.getTop();
                    t[1] = info.getBottom();
                    return null;
                });
            } catch (RuntimeException | LinkageError ignored) {
                // fall back to the default band
                t[0] = 0f;
                t[1] = 7f;
            }
            return t;
        });
    }

    /** Draw y for centering cap letters inside a box, from the measured cap band. */
    public static float centerY(ResourceLocation body, float boxTop, float boxHeight) {
        float[] t = capBand(font(), body);
        // Centres the cap height in the box, then subtracts the top offset. Example: band 1..8 in
        // a 12-unit box at 0 gives 0 + (12 - 7)/2 - 1 = 1.5.
        return boxTop + (boxHeight - (t[1] - t[0])) / 2f - t[0];
    }

    /** Measured ink band [top, bottom] of {@code s} rendered in {@code body},
     *  in the same units as {@link #capBand}. Falls back to the cap band when
     *  nothing could be measured. */
    public static float[] inkBand(Font f, ResourceLocation body, String s) {
        // Starts at the infinities so min/max work on the first glyph. A string that is empty or
        // only whitespace leaves them non-finite and falls back to the cap band.
        float[] t = {Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY};
        try {
            net.minecraft.client.gui.font.FontSet set = ((com.chad.tensuragui.mixin.client.FontAccessor) f)
                    .tensuragui$fontSets().apply(body);
            s.codePoints().filter(cp -> !Character.isWhitespace(cp)).forEach(cp ->
                    set.getGlyphInfo(cp, false).bake(info -> {
                        t[0] = Math.min(t[0], info.getTop());
                        t[1] = Math.max(t[1], info.getBottom());
                        return null;
                    }));
        } catch (RuntimeException | LinkageError ignored) {
        }
        if (!Float.isFinite(t[0]) || !Float.isFinite(t[1])) return capBand(f, body);
        return t;
    }

    /** Line step from the measured cap band, at least 10. */
    public static int lineStep() {
        float[] t = capBand(font(), Style.DEFAULT_FONT);
        // 1.5 times the cap height, never under 10. Example: a band of 0..7 rounds 10.5 to 11.
        return Math.max(10, Math.round((t[1] - t[0]) * 1.5f));
    }

    public static float centerY(float boxTop, float boxHeight) {
        return centerY(Style.DEFAULT_FONT, boxTop, boxHeight);
    }

    /** Heading font for a size step (8/10/12/14); other sizes use the base heading. */
    public static ResourceLocation headingFont(int size) {
        return switch (size) {
            case 10 -> HEADING_10;
            case 12 -> HEADING_L;
            case 14 -> HEADING_14;
            case 8 -> HEADING_8;
            default -> HEADING;
        };
    }

    public static MutableComponent miniText(String s) {
        // Under the PIXEL choice the mini font is kept even with the Chronicle skin active.
        if (ChronicleSkin.active() && UiFonts.choice() != UiFonts.Choice.PIXEL) {
            // Chronicle: uppercased serif instead of the pixel mini font
            return Component.literal(s.toUpperCase(java.util.Locale.ROOT))
                    .withStyle(Style.EMPTY.withFont(rl("serif_12")));
        }
        return Component.literal(miniSafe(s)).withStyle(MINI_STYLE);
    }

    /** Uppercase and map anything outside the mini alphabet to '?'. */
    public static String miniSafe(String s) {
        String upper = s.toUpperCase(java.util.Locale.ROOT);
        StringBuilder sb = new StringBuilder(upper.length());
        for (int i = 0; i < upper.length(); i++) {
            char c = upper.charAt(i);
            // Looked up after uppercasing, so lower-case letters map to their capitals instead of
            // '?'.
            sb.append(MINI_GLYPHS.indexOf(c) >= 0 ? c : '?');
        }
        return sb.toString();
    }

    /** Characters the mini font provides. */
    public static final String MINI_GLYPHS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:/-+%'!?[]()<>x·#_=*~` ";

    public static MutableComponent headingText(Component c, int sizeStep) {
        // copy() keeps the caller's component unchanged; only the font is replaced in the style.
        return c.copy().withStyle(s -> s.withFont(headingFont(sizeStep)));
    }

    public static MutableComponent headingText(String s, int sizeStep) {
        return headingText(Component.literal(s), sizeStep);
    }

    public static int width(Component c) {
        return font().width(c);
    }

    public static int width(String s) {
        return font().width(s);
    }

    public static int miniWidth(String s) {
        return font().width(miniText(s));
    }

    public static int headingWidth(String s, int sizeStep) {
        return font().width(headingText(s, sizeStep));
    }

    public static int body(GuiGraphics g, Component c, float x, float y) {
        return draw(g, c, x, y, 0xFFEFE6CF, true);
    }

    public static int body(GuiGraphics g, String s, float x, float y) {
        return draw(g, Component.literal(s), x, y, 0xFFEFE6CF, true);
    }

    /** Readable label used by dense panels: one dark offset shadow under the text. */
    public static int readable(GuiGraphics g, Component c, float x, float y, int bright) {
        float sx = Ui.snap(x), sy = Ui.snap(y);
        float off = Math.max(Ui.px(), 0.5f);
        FormattedCharSequence seq = c.getVisualOrderText();
        Font f = font();
        SpriteBatch.managed(g, () -> {
            g.drawString(f, seq, sx + off, sy + off,
                    Palette.alpha(0xFF020A18, ((opaqueEnough(bright) >>> 24) / 255f)), false);
            g.drawString(f, seq, sx, sy, opaqueEnough(Palette.readableText(bright)), false);
        });
        // The returned end x uses the snapped start.
        return Math.round(sx + f.width(c));
    }

    /** Draws text at snapped coordinates. */
    public static int draw(GuiGraphics g, Component c, float x, float y, int color, boolean shadow) {
        FormattedCharSequence seq = c.getVisualOrderText();
        return g.drawString(font(), seq, Ui.snap(x), Ui.snap(y), opaqueEnough(color), shadow);
    }

    public static int draw(GuiGraphics g, String s, float x, float y, int color, boolean shadow) {
        return g.drawString(font(), s, Ui.snap(x), Ui.snap(y), opaqueEnough(color), shadow);
    }

    /** Muted label text. */
    public static int label(GuiGraphics g, Component c, float x, float y) {
        return draw(g, c, x, y, Palette.muted(), true);
    }

    /** Secondary note, no shadow. */
    public static int sub(GuiGraphics g, Component c, float x, float y) {
        return draw(g, c, x, y, Palette.muted(), false);
    }

    /** Section label: the skin's own label under Chronicle, otherwise uppercased with shadow. */
    public static int hSection(GuiGraphics g, Component c, float x, float y) {
        if (ChronicleSkin.active()) return ChronicleSkin.sectionLabel(g, c, x, y);
        return draw(g, Component.literal(c.getString().toUpperCase(java.util.Locale.ROOT))
                .withStyle(c.getStyle()), x, y, 0xFFF0CC6E, true);
    }

    public static void right(GuiGraphics g, Component c, float rightX, float y, int color, boolean shadow) {
        draw(g, c, rightX - (font().width(c) - 1), y, color, shadow);
    }

    public static void centered(GuiGraphics g, @Nullable Component c, float cx, float y, int color, boolean shadow) {
        // Null or empty text draws nothing.
        if (c == null || c.getString().isEmpty()) return;
        draw(g, c, cx - (font().width(c) - 1) / 2f, y, color, shadow);
    }

    /** Outlined numeral with the dark default outline. */
    public static void numOutline(GuiGraphics g, String s, float x, float y, int color) {
        outlined(g, Component.literal(s), x, y, color, 0xFF05040C);
    }

    /** Centred outlined numeral at {@code col - (width - 1) / 2}. */
    public static void numOutlineCentered(GuiGraphics g, String s, float col, float y, int color) {
        numOutline(g, s, col - (font().width(s) - 1) / 2f, y, color);
    }

    /** Right-aligned twin of {@link #numOutlineCentered}. */
    public static void numOutlineRight(GuiGraphics g, String s, float edge, float y, int color) {
        numOutline(g, s, edge - (font().width(s) - 1), y, color);
    }

    /** Font-aware outline: the eight-direction ring under smooth faces, a
     *  four-neighbour 1px outline under the pixel default. */
    public static void outlined(GuiGraphics g, Component c, float x, float y, int color, int outline) {
        FormattedCharSequence seq = c.getVisualOrderText();
        Font f = font();
        float sx = Ui.snap(x), sy = Ui.snap(y);
        int bright = opaqueEnough(color);
        if (smooth()) {
            ring(g, f, seq, sx, sy, bright, outline, outlineStep());
            return;
        }
        SpriteBatch.managed(g, () -> {
            g.drawString(f, seq, sx - 1, sy, outline, false);
            g.drawString(f, seq, sx + 1, sy, outline, false);
            g.drawString(f, seq, sx, sy - 1, outline, false);
            g.drawString(f, seq, sx, sy + 1, outline, false);
            g.drawString(f, seq, sx, sy, bright, false);
        });
    }

    /** Outlined text at double size (delegates to {@link #scaledOutlined}). */
    public static int hero(GuiGraphics g, String s, float x, float topY,
                           int color, int outline) {
        return scaledOutlined(g, s, x, topY, 2f, color, outline);
    }

    /** Centered {@link #hero}. */
    public static int heroCentered(GuiGraphics g, String s, float cx, float topY,
                                   int color, int outline) {
        return hero(g, s, cx - scaledWidth(s, 2f) / 2f, topY, color, outline);
    }

    /** Could {@link #hero} draw {@code s} within {@code maxWidth}? */
    public static boolean heroFits(String s, int maxWidth) {
        return scaledWidth(s, 2f) <= maxWidth;
    }

    public static int mini(GuiGraphics g, String s, float x, float y, int color) {
        return mini(g, s, x, y, color, null);
    }

    /** {@link #mini} with an optional cache slot: a matching cached draw is
     *  replayed and the stored width returned without re-measuring. */
    public static int mini(GuiGraphics g, String s, float x, float topY, int color,
                           @Nullable TextCache.Slot slot) {
        float sx = Ui.snap(x);
        // mini glyphs sit lower in their boxes; lift them 2px to line up with other captions
        float sy = Ui.snap(topY - 2f);
        int bright = opaqueEnough(color);
        // When a replay succeeds, the slot is non-null and slot.aux holds the width stored on a
        // prior call.
        if (TextCache.tryReplay(g, slot, s, sx, sy, bright, false)) return slot.aux;
        MutableComponent c = miniText(s);
        TextCache.drawKeyed(g, font(), s, c.getVisualOrderText(), sx, sy, bright, false, slot);
        // The width is measured and stored for later replays from this slot.
        int w = font().width(c);
        if (slot != null) slot.aux = w;
        return w;
    }

    /** Outlined mini caption. Returns the drawn width. */
    public static int miniOutlined(GuiGraphics g, String s, float x, float y, int color) {
        MutableComponent c = miniText(s);
        FormattedCharSequence seq = c.getVisualOrderText();
        Font f = font();
        ring(g, f, seq, Ui.snap(x), Ui.snap(y - 2f), opaqueEnough(color),
                0xFF05040C, smooth() ? outlineStep() : 1f);
        return f.width(c);
    }

    public static void miniRight(GuiGraphics g, String s, float rightX, float y, int color) {
        mini(g, s, rightX - (miniWidth(s) - 1), y, color);
    }

    /** Centered mini caption. */
    public static void miniCentered(GuiGraphics g, String s, float cx, float y, int color) {
        mini(g, s, cx - (miniWidth(s) - 1) / 2f, y, color);
    }

    /** Heading text in the font for {@code sizeStep}, optionally with a dark
     *  drop shadow. Returns the drawn width. */
    public static int heading(GuiGraphics g, Component c, float x, float y, int color, int sizeStep, boolean shadow) {
        MutableComponent h = headingText(c, sizeStep);
        FormattedCharSequence seq = h.getVisualOrderText();
        Font f = font();
        // The y argument is treated as a baseline 7 units below the draw top.
        float sx = Ui.snap(x), sy = Ui.snap(y - 7f);
        if (shadow) {
            // shadow and text in one batch so the shadow stays underneath
            SpriteBatch.managed(g, () -> {
                g.drawString(f, seq, Ui.snap(sx + 0.5f), sy + 1f,
                        Palette.alpha(0xFF150D02, 0.90f), false);
                g.drawString(f, seq, sx, sy, opaqueEnough(color), false);
            });
        } else {
            g.drawString(f, seq, sx, sy, opaqueEnough(color), false);
        }
        return f.width(h);
    }

    public static int heading(GuiGraphics g, String s, float x, float y, int color, int sizeStep) {
        return heading(g, Component.literal(s), x, y, color, sizeStep, true);
    }

    /** Gold heading gradient colors and their stop positions, top to bottom. */
    public static final int[] TITLE_GOLD = {0xFFFFF6D0, 0xFFF3CF6A, 0xFFD59E36, 0xFFF6D980};
    public static final float[] TITLE_GOLD_STOPS = {0f, 0.35f, 0.72f, 1f};

    /** Gold gradient heading: a drop shadow, then the text redrawn once per
     *  pixel row through a one-row clip, each row tinted from the gradient.
     *  Returns the drawn width. */
    public static float goldHeading(GuiGraphics g, String s, float x, float topY, int sizeStep,
                                    float letterSpacing) {
        ResourceLocation font = headingFont(sizeStep);
        // approximate text height for this size step
        float th = sizeStep * 0.72f;
        // The gradient's top edge. Rows run downward from here in physical-pixel steps.
        float bot = topY - th - 0.5f;
        float px = Ui.px();
        float[] w = new float[1];
        SpriteBatch.managed(g, () -> {
            // The shadow is drawn first, one pixel right and one unit down, and its width is
            // reused for the clip rectangle.
            w[0] = drawTracked(g, s, x + px, topY - 7f + 1f, font, letterSpacing, 0xE6120A00);
            // Extra 1.5 units of rows cover glyph overhang. Example: th 7.2 at px 0.5 gives
            // ceil(17.4) = 18 rows.
            int lines = (int) Math.ceil((th + 1.5f) / px);
            for (int k = 0; k < lines; k++) {
                float rowY = bot + k * px;
                // Row position normalised to 0..1 across the text height, with overhang rows
                // clamped to the end colours.
                float t = Math.max(0f, Math.min(1f, (rowY - bot) / th));
                int c = Palette.stop(TITLE_GOLD, TITLE_GOLD_STOPS, t);
                // Clip to a single physical row, padded horizontally so the glyph edges are not
                // cut.
                Draw.clip(g, x - 2f, rowY, x + w[0] + 4f, rowY + px);
                drawTracked(g, s, x, topY - 7f, font, letterSpacing, c);
                Draw.unclip(g);
            }
        });
        return w[0];
    }

    /** Tracked heading width at {@code sizeStep}, without a trailing gap. */
    public static float trackedWidth(String s, int sizeStep, float letterSpacing) {
        Font f = font();
        Style style = Style.EMPTY.withFont(headingFont(sizeStep));
        float w = 0f;
        int[] cps = s.codePoints().toArray();
        for (int k = 0; k < cps.length; k++) {
            // Each codepoint is measured separately so the sum matches what drawTracked places.
            // Spacing is added between glyphs only.
            w += f.width(Component.literal(new String(Character.toChars(cps[k])))
                    .withStyle(style)) + (k < cps.length - 1 ? letterSpacing : 0f);
        }
        return w;
    }

    /** One tracked line in {@code font}; {@code letterSpacing} is added after
     *  every glyph. Zero spacing draws the whole string in one call.
     *  @return drawn width, excluding the final trailing gap. */
    private static float drawTracked(GuiGraphics g, String s, float x, float topY,
                                     ResourceLocation font, float letterSpacing, int color) {
        Font f = font();
        Style style = Style.EMPTY.withFont(font);
        if (letterSpacing == 0f) {
            MutableComponent c = Component.literal(s).withStyle(style);
            g.drawString(f, c.getVisualOrderText(), Ui.snap(x), Ui.snap(topY), color, false);
            return f.width(c);
        }
        // per-codepoint draws for the spacing path
        float[] cx = {x};
        SpriteBatch.managed(g, () -> {
            for (int cp : s.codePoints().toArray()) {
                MutableComponent g2 = Component.literal(new String(Character.toChars(cp))).withStyle(style);
                g.drawString(f, g2.getVisualOrderText(), Ui.snap(cx[0]), Ui.snap(topY), color, false);
                cx[0] += f.width(g2) + letterSpacing;
            }
        });
        // The spacing added after the last glyph is taken back off. An empty string gives
        // -letterSpacing.
        return cx[0] - x - letterSpacing;
    }

    /** Heading centered on {@code cx}. */
    public static void headingCentered(GuiGraphics g, Component c, float cx, float y, int color, int sizeStep) {
        heading(g, c, cx - font().width(headingText(c, sizeStep)) / 2f, y, color, sizeStep, true);
    }

    /** Label and value on one row, no shadows. @return end x. */
    public static int sage(GuiGraphics g, Component label, Component value, float x, float y) {
        draw(g, label, x, y, 0xFF8FF3FF, false);
        float vx = x + font().width(label) + 3f;
        draw(g, value, vx, y, 0xFFEFE6CF, false);
        return (int) (vx + font().width(value));
    }

    /** Draws the text, clipping it to {@code maxWidth} only when it is wider. */
    public static void clipped(GuiGraphics g, Component c, float x, float y, int maxWidth, int color, boolean shadow) {
        // A zero or negative width, or null text, draws nothing.
        if (maxWidth <= 0 || c == null) return;
        if (font().width(c) <= maxWidth) {
            draw(g, c, x, y, color, shadow);
            return;
        }
        // The vertical clip from y-4 to y+13 leaves room for the ascent and the shadow; only the
        // width is limited.
        Draw.clip(g, x, y - 4, x + maxWidth, y + 13);
        draw(g, c, x, y, color, shadow);
        Draw.unclip(g);
    }

    /** Trim {@code s} with a trailing "…" so it fits {@code maxWidth}.
     *  Returns {@code s} unchanged when it already fits. */
    public static String ellipsize(String s, int maxWidth) {
        Font f = font();
        if (f.width(s) <= maxWidth) return s;
        String el = "…";
        // Room for the ellipsis is reserved first. With a very small maxWidth the result is just
        // "…", which can still exceed maxWidth.
        return f.plainSubstrByWidth(s, Math.max(0, maxWidth - f.width(el))) + el;
    }

    /** Zero alpha becomes opaque; alpha 1-3 is raised to 4. */
    public static int opaqueEnough(int color) {
        // A colour passed without alpha, such as 0xRRGGBB, would draw invisibly, so alpha 0 is
        // treated as opaque.
        int a = color >>> 24 & 0xff;
        if (a == 0) return color | 0xff000000;
        // Alphas 1-3 become 4, keeping barely-visible text in the non-zero range; all other alphas
        // pass through.
        return a < 4 ? (color & 0x00ffffff) | 0x04000000 : color;
    }
}
