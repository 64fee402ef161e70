package com.chad.tensuragui.client.menu.view.abilities;

import com.chad.tensuragui.client.chronicle.ChronicleSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared paint helpers for the ability tabs: panels/headers/strips/glow/hairline plumbing.
 * Several helpers switch to {@link ChronicleSkin} when that skin is active.
 */
public final class TabPaint {

    private TabPaint() {}

    // ─── shells & headers ─────────────────────────────────────────────────

    /** Well with a header + right mini-text when the section is titled; untitled wells
     *  stay the plain well. */
    public static void wellWithHeader(GuiGraphics g, Rect r, int variant, Component head, String right) {
        // Under Chronicle the section head replaces the well entirely, header and right text
        // included.
        if (ChronicleSkin.active()) { ChronicleSkin.sectionHead(g, r, head, right); return; }
        Panels.well(g, r, variant, null);
        if (head == null) return;
        // Variants 13 and up get the full section header with 6px insets; lower variants use the
        // smaller heading, nudged half a pixel lower below 11.
        if (variant >= 13) {
            Panels.sectionHeader(g, r.x() + 6, r.y() + 4, head, r.w() - 12);
            if (right != null) TextStyles.miniRight(g, right, r.right() - 6, r.y() + 6, Palette.muted());
        } else {
            TextStyles.hSection(g, head, r.x() + 6, r.y() + (variant >= 11 ? 2f : 1.5f));
            if (right != null) TextStyles.miniRight(g, right, r.right() - 6, r.y() + (variant >= 11 ? 3f : 2.5f), Palette.muted());
        }
    }

    // ─── tracked-heading plumbing (per-glyph advance) ─────────────────────

    /** Cached per-glyph sequences and advances for one text at one heading size. */
    private record Glyphs(int size, FormattedCharSequence[] seq, int[] adv) {}

    /** One entry per distinct text; cleared once it grows past 64 entries. */
    private static final Map<String, Glyphs> TRACKED = new HashMap<>();

    /**
     * The cache is keyed by text only, so the same text at alternating sizes rebuilds each time.
     */
    private static Glyphs glyphs(String text, int size) {
        Glyphs gl = TRACKED.get(text);
        if (gl == null || gl.size() != size) {
            // Wholesale clearing past 64 entries bounds memory without LRU bookkeeping.
            if (TRACKED.size() > 64) TRACKED.clear();
            Font f = TextStyles.font();
            Style st = Style.EMPTY.withFont(TextStyles.headingFont(size));
            // Split by code point, not char, so surrogate pairs stay one glyph.
            int[] cps = text.codePoints().toArray();
            FormattedCharSequence[] seq = new FormattedCharSequence[cps.length];
            int[] adv = new int[cps.length];
            for (int i = 0; i < cps.length; i++) {
                MutableComponent c =
                        Component.literal(new String(Character.toChars(cps[i]))).withStyle(st);
                seq[i] = c.getVisualOrderText();
                adv[i] = f.width(c);
            }
            gl = new Glyphs(size, seq, adv);
            TRACKED.put(text, gl);
        }
        return gl;
    }

    /** Per-glyph heading font so {@code extra}px of tracking lands BETWEEN letters. Each
     *  glyph is its own Component; we advance by its measured width + extra. Return = logical
     *  width (excl. trailing extra); colour comes from {@link TextStyles#opaqueEnough}. */
    public static float trackedHeading(GuiGraphics g, String text, float sx, float sy,
                                       int panelLevel, int size, float extra) {
        Font f = TextStyles.font();
        Glyphs gl = glyphs(text, size);
        // sy is treated as the baseline; glyphs are drawn 7px above it.
        float x = sx, baseY = sy - 7f;
        int shadow = Palette.alpha(0xFF150D02, 0.9f);
        int lit = TextStyles.opaqueEnough(panelLevel);
        for (int i = 0; i < gl.seq.length; i++) {
            // Shadow is drawn first, offset half a pixel right and one down, so the lit glyph
            // lands on top.
            g.drawString(f, gl.seq[i], Ui.snap(x + 0.5f), Ui.snap(baseY + 1f), shadow, false);
            g.drawString(f, gl.seq[i], Ui.snap(x),        Ui.snap(baseY),        lit, false);
            x += gl.adv[i] + extra;
        }
        // Subtracting one extra drops the tracking after the last glyph; e.g. advances 5,5,5 with
        // extra 2 return 19. Empty text returns -extra.
        return x - sx - extra;
    }

    // ─── seams ────────────────────────────────────────────────────────────

    /** A sprite line at whole-pixel position, the fractional remainder carried by a translate. */
    public static void hairline(GuiGraphics g, float x, float y, float w, float h, Sprite s) {
        g.pose().pushPose();
        // The sprite lands on whole pixels and the sub-pixel offset is carried by the translate,
        // so it samples 1:1.
        float fx = (float) Math.floor(x), fy = (float) Math.floor(y);
        g.pose().translate(x - fx, y - fy, 0);
        // Sizes round to at least 1px so a thin line never vanishes.
        Draw.sprite(g, s, (int) fx, (int) fy, Math.max(1, Math.round(w)), Math.max(1, Math.round(h)));
        g.pose().popPose();
    }

    /** Light seam: a 1px sprite strip, or under Chronicle a tinted hairline rule. */
    public static void rule(GuiGraphics g, float x, float y, float w, Sprite banner, float a) {
        if (ChronicleSkin.active()) {
            Draw.hline(g, x, y, w,
                    ChronicleSkin.hair(g),
                    Palette.alpha(0xFF7D9AB8, 0.3f * a));
            return;
        }
        g.pose().pushPose();
        // Only y is split; x is rounded straight to the nearest pixel.
        float frac = (float) Math.floor(y);
        g.pose().translate(0, y - frac, 0);
        Draw.sprite(g, banner, Math.round(x), (int) frac, Math.max(1, Math.round(w)), 1, a);
        g.pose().popPose();
    }

    /** Tinted texture icon at a whole-pixel position with a subpixel translate; skipped when
     *  the texture is null or missing. */
    public static void icon(GuiGraphics g, ResourceLocation tex, float x, float y, int w, int h, int tint) {
        if (tex == null || !Draw.textureExists(tex)) return;
        g.pose().pushPose();
        float fx = (float) Math.floor(x), fy = (float) Math.floor(y);
        g.pose().translate(x - fx, y - fy, 0);
        Draw.texture(g, tex, (int) fx, (int) fy, w, w, h, h, tint);
        g.pose().popPose();
    }

    /** A sprite drawn to a whole-pixel destination (fractional part via translate), so it
     *  samples 1:1 instead of resampling across a fractional rect. */
    public static void sprite(GuiGraphics g, Sprite s, float x, float y, int w, int h, float a) {
        g.pose().pushPose();
        float fx = (float) Math.floor(x), fy = (float) Math.floor(y);
        g.pose().translate(x - fx, y - fy, 0);
        Draw.sprite(g, s, (int) fx, (int) fy, w, h, a);
        g.pose().popPose();
    }

    /** Dark ink fill of the rect grown by half a pixel on each side — an edge just outside
     *  whatever is drawn over it. */
    public static void inkRing(GuiGraphics g, float x, float y, float w, float h) {
        Draw.fill(g, x - 0.5f, y - 0.5f, x + w + 0.5f, y + h + 0.5f, 0xFF05040C);
    }

    /** Sprite strip filled to {@code frac} over a {@code fallback}-coloured background.
     *  Chronicle draws its own strip in the sprite's ramp colour. */
    public static void strip(GuiGraphics g, float x, float y, int w, int h,
                             double frac, Sprite sprite, int fallback) {
        if (ChronicleSkin.active()) {
            ChronicleSkin.strip(g, x, y, w, h, frac,
                    ChronicleSkin.rampColor(sprite));
            return;
        }
        Draw.fill(g, x, y, x + w, y + h, fallback);
        // frac is clamped to 0–1 before scaling, so out-of-range progress never overdraws the
        // strip.
        int fw = (int) Math.round(w * Math.max(0, Math.min(1, frac)));
        if (fw > 0) sprite(g, sprite, x, y, fw, h, 1f);
    }

    /** Deferred Tensura-styled tooltip. */
    public static void tooltip(List<Component> lines, int mx, int my) {
        if (lines != null && !lines.isEmpty()) ThemedTooltip.defer(lines, mx, my);
    }

    /** The active marker: cyan glow + a bright centre dot. */
    public static void toggledDot(GuiGraphics g, float cx, float cy) {
        Glow.CYAN.draw(g, cx, cy, 3.2f, 0.6f);
        Draw.disc(g, cx, cy, 1.7f, 0xFF3FE6FF); // bright cyan centre
    }

    /** Strip the name colour so the caller's colour owns the tint. */
    public static Component plain(Component c) { return Component.literal(c == null ? "" : c.getString()); }

    /** Tab icon paths, in one place. */
    public static final ResourceLocation SKILL_TAB =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/skill/skill_tab_icon.png");
    public static final ResourceLocation MAGIC_TAB =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/magic/magic_tab_icon.png");
    public static final ResourceLocation BATTLEWILL_TAB =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/battlewill/battlewill_tab_icon.png");

    /** First sprite when present, else the fallback. */
    public static Sprite or(Sprite atlas, Sprite fallback) { return atlas != null ? atlas : fallback; }

    public static final Sprite RULE   = Sprites.Menu.DIVIDER_RULE;
    public static final Sprite RULE_SAGE = Sprites.Menu.DIVIDER_RULE_SAGE;
}
