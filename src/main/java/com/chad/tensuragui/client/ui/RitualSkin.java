/*
 * Paints the ritual screen's decorations from values the caller passes in, with no state kept
 * between calls: a spinning rune circle, a race medallion, a charge dial, an unfolding panel,
 * scroll and inscription marks and buttons. Most methods take an opacity that scales every alpha,
 * and several return early when it is nearly zero. circle and ellipse emit segments through
 * Draw.smoothLineGeom and finish with Draw.endGeom. progress reuses circle, and the other methods
 * layer Glow, RunicSkin and RacePortraits.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.art.RacePortraits;
import com.chad.tensuragui.client.rebirth.awakening.RunicSkin;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Ritual compositions; screens keep ownership of time, input, and content. */
public final class RitualSkin {
    private RitualSkin() {}
    private static final double TAU = Math.PI * 2d;

    public static void circle(GuiGraphics graphics, float cx, float cy, float radiusX, float radiusY, float opacity, float elapsed, float charge, float burst) {
        if (opacity < 0.003f || radiusX <= 0 || radiusY <= 0) return;
        // Spin is frozen under reduced motion, so the ticks, runes and star stay still while
        // everything else still draws.
        float spin = Ui.reducedMotion() ? 0 : elapsed * 0.035f;
        // Shapes are computed on a circle of radiusX and their y values multiplied by this ratio
        // to flatten them into the requested ellipse.
        float aspect = radiusY / radiusX;
        graphics.pose().pushPose();
        try {
        graphics.pose().translate(cx, cy, 0);
        // The glow is squashed by a nested scale that is popped right away, so later shapes apply
        // the aspect by hand instead of being scaled twice.
        graphics.pose().pushPose(); try { graphics.pose().scale(1, aspect, 1);
        Glow.AZURE.draw(graphics, 0, 0, radiusX * 1.65f, opacity * (0.12f + 0.12f * charge)); } finally { graphics.pose().popPose(); }
        // Three concentric rings at 1, 0.93 and 0.75 of the radius; the outer one is drawn
        // stronger (0.8 against 0.5).
        for (int i = 0; i < 3; i++) { float r = radiusX * (i == 0 ? 1 : i == 1 ? 0.93f : 0.75f); ellipse(graphics, r, r * aspect, 0.75f, Palette.alpha(0xFF63D8FF, opacity * (i == 0 ? 0.8f : 0.5f))); }
        // Sixty tick marks run outward to 1.02 of the radius; every fifth starts at 0.98 instead
        // of 0.965, so it is shorter.
        for (int i = 0; i < 60; i++) { double a = spin + TAU * i / 60d; float c = (float) Math.cos(a), s = (float) Math.sin(a), r = radiusX * (i % 5 == 0 ? 0.98f : 0.965f); Draw.smoothLineGeom(graphics, c * r, s * r * aspect, c * radiusX * 1.02f, s * radiusX * 1.02f * aspect, 0.8f, Palette.alpha(0xFF63D8FF, opacity * 0.65f)); }
        // Eighteen rune marks at 0.84 of the radius turn the opposite way at 0.7 of the spin
        // speed. Each is a radial stroke four units of size long plus a two-stroke chevron
        // pointing along the tangent.
        for (int i = 0; i < 18; i++) { double a = -spin * 0.7f + TAU * i / 18d; float r = radiusX * 0.84f, c = (float)Math.cos(a), s = (float)Math.sin(a), tx = -s, ty = c, size = radiusX * 0.017f; float x = c * r, y = s * r; int color = Palette.alpha(0xFF63D8FF, opacity * 0.65f); Draw.smoothLineGeom(graphics, x - c * size * 2, (y - s * size * 2) * aspect, x + c * size * 2, (y + s * size * 2) * aspect, 0.8f, color); Draw.smoothLineGeom(graphics, x - c * size, (y - s * size) * aspect, x + tx * size * 1.5f, (y + ty * size * 1.5f) * aspect, 0.8f, color); Draw.smoothLineGeom(graphics, x + tx * size * 1.5f, (y + ty * size * 1.5f) * aspect, x + c * size, (y + s * size) * aspect, 0.8f, color); }
        // Each chord joins a point to the one a third of a turn ahead, so the six chords form two
        // overlapping triangles at 0.7 of the radius.
        for (int i = 0; i < 6; i++) { double a = spin + TAU * i / 6d; Draw.smoothLineGeom(graphics, (float)Math.cos(a) * radiusX * 0.7f, (float)Math.sin(a) * radiusY * 0.7f, (float)Math.cos(a + TAU / 3) * radiusX * 0.7f, (float)Math.sin(a + TAU / 3) * radiusY * 0.7f, 0.85f, Palette.alpha(0xFF63D8FF, opacity * 0.55f)); }
        // Closes the segments above before the burst ring adds its own.
        Draw.endGeom(graphics);
        // A burst value from 0 up to 1 grows a ring outward while its alpha falls with the square
        // of what remains. At 0.5 the radius is 1.45 times radiusX at 0.175 of opacity; any
        // negative value draws no ring.
        if (burst >= 0f && burst < 1f && !Ui.reducedMotion()) { float r = radiusX * (1 + burst * 0.9f); ellipse(graphics, r, r * aspect, 1, Palette.alpha(0xFFD8F6FF, opacity * (1 - burst) * (1 - burst) * 0.7f)); Draw.endGeom(graphics); }
        } finally {
        graphics.pose().popPose();
        }
    }

    private static void ellipse(GuiGraphics graphics, float radiusX, float radiusY, float width, int color) {
        // The segment count follows the radius and is clamped to 96..360. A radius of 50 gives 150
        // segments, and a radius of 20 gives 60, raised to 96.
        int steps = Math.max(96, Math.min(360, Math.round(radiusX * 3f)));
        // Starts at angle zero so the first segment begins at (radiusX, 0) and the last one closes
        // the loop there.
        float previousX = radiusX, previousY = 0;
        for (int i = 1; i <= steps; i++) { double angle = TAU * i / steps; float x = (float)Math.cos(angle) * radiusX, y = (float)Math.sin(angle) * radiusY; Draw.smoothLineGeom(graphics, previousX, previousY, x, y, width, color); previousX = x; previousY = y; }
    }

    public static void medallion(GuiGraphics graphics, RaceFacts facts, float cx, float cy, float radius, float opacity, float charge) {
        if (opacity < 0.003f) return;
        Glow.AZURE.draw(graphics, cx, cy, radius * 3f, opacity * (0.35f + 0.45f * charge));
        RunicSkin.halo(graphics, cx, cy, radius - 0.7f, radius + 0.2f, Palette.alpha(0xFF63D8FF, opacity * 0.8f));
        // The portrait is a square of side 1.56 times the radius offset by half of that, so it
        // sits centred on cx, cy.
        RacePortraits.draw(graphics, facts, cx - radius * 0.78f, cy - radius * 0.78f, Math.round(radius * 1.56f), opacity);
        for (int i = 0; i < 4; i++) { double a = TAU * i / 4d; Draw.disc(graphics, cx + (float)Math.cos(a) * (radius + 5), cy + (float)Math.sin(a) * (radius + 5), 1.3f, Palette.alpha(0xFFD8F6FF, opacity * 0.8f)); }
    }

    public static void progress(GuiGraphics graphics, float cx, float cy, float radius, float completion, boolean charging, boolean holding, float elapsed) { progress(graphics, cx, cy, radius, completion, charging, holding, elapsed, 1f); }

    public static void progress(GuiGraphics graphics, float cx, float cy, float radius, float completion, boolean charging, boolean holding, float elapsed, float opacity) {
        // The circle is passed completion as its charge and a burst of -1, so it never shows a
        // burst ring; the icon brightens from 0.65 to full opacity as completion nears 1.
        Draw.disc(graphics, cx, cy, radius, Palette.alpha(0xF0050D1D, opacity)); circle(graphics, cx, cy, radius, radius, opacity * (0.65f + (charging ? 0.2f : 0f)), elapsed, completion, -1f); RunicIcons.paint(graphics, RunicIcons.Symbol.SKILLS, cx, cy, radius * 0.65f, true, opacity * (0.65f + 0.35f * completion));
        if (completion > 0) Draw.arc(graphics, cx, cy, radius + 3, radius + 4.3f, 0, TAU * completion, Palette.alpha(0xFFD8F6FF, opacity)); if (holding) RunicSkin.halo(graphics, cx, cy, radius + 7, radius + 8, Palette.alpha(0xFF63D8FF, opacity));
    }

    public static void panel(GuiGraphics graphics, Rect frame, float expansion, float dim) { panel(graphics, frame, expansion, dim, 1f); }

    public static void panel(GuiGraphics graphics, Rect frame, float expansion, float dim, float opacity) {
        if (expansion <= 0.003f) return;
        // The clip's bottom edge grows with expansion, so the frame and its 8-pixel margin unfold
        // downward. With a height of 100 at 0.5 expansion, 58 of the 116 pixels show.
        Draw.clip(graphics, frame.x() - 8, frame.y() - 8, frame.right() + 8, frame.y() - 8 + (frame.h() + 16) * expansion);
        try { RunicSkin.frame(graphics, frame, false, false, opacity); } finally { Draw.unclip(graphics); }
        // Lower dim darkens the interior more, reaching 0.7 of opacity at dim 0.
        if (dim < 1f) Draw.fill(graphics, frame.x() + 2, frame.y() + 2, frame.right() - 2, frame.bottom() - 2, Palette.alpha(0xFF020714, (1f - dim) * 0.7f * opacity));
    }

    public static void warning(GuiGraphics graphics, float cx, float y, float opacity) { int color = Palette.alpha(0xFF63D8FF, opacity * 0.8f); Draw.line(graphics, cx, y - 4, cx - 3.5f, y + 2, 0.6f, color); Draw.line(graphics, cx - 3.5f, y + 2, cx + 3.5f, y + 2, 0.6f, color); Draw.line(graphics, cx + 3.5f, y + 2, cx, y - 4, 0.6f, color); }
    public static void bullet(GuiGraphics graphics, float cx, float cy, float opacity) { Draw.disc(graphics, cx, cy, 1.4f, Palette.alpha(0xFF63D8FF, opacity * 0.8f)); }
    /**
     * Thumb height is viewport² / content, at least 10. With a viewport of 100 and content of 400
     * that gives 25, and offset 150 of 300 puts its top 37.5 below the viewport top.
     */
    public static void scrollMark(GuiGraphics graphics, Rect viewport, int content, int offset, float opacity) { if (content <= viewport.h()) return; float height = Math.max(10f, (float)(viewport.h() * viewport.h()) / content); float y = viewport.y() + (viewport.h() - height) * offset / Math.max(1, content - viewport.h()); Draw.vline(graphics, viewport.right() - 1, y, height, 1, Palette.alpha(0xFF63D8FF, opacity * 0.6f)); }
    public static void reflectionVeil(GuiGraphics graphics, float cx, float y, float width, float height) { Draw.vGradient(graphics, cx - width / 2f, y, cx + width / 2f, y + height, 0x4406152C, 0xFF020A18); }
    public static void fade(GuiGraphics graphics, int width, int height, float opacity) { Draw.fill(graphics, 0f, 0f, width, height, Palette.alpha(0xFF000208, opacity)); }

    public static void inscription(GuiGraphics graphics, float cx, float y, float width, float progress, float opacity) {
        if (opacity < 0.003f || progress <= 0) return;
        // Only the clamped fraction of the width is drawn, growing from the left edge.
        float left = cx - width / 2, right = left + width * Math.clamp(progress, 0f, 1f);
        Draw.smoothLineGeom(graphics, left, y, right, y, 0.65f, Palette.alpha(0xFF63D8FF, opacity * 0.7f)); Draw.endGeom(graphics);
        Draw.clip(graphics, left - 2, y - 3, right + 3, y + 22);
        // The 24 glyphs have fixed slots across the full width, but the clip to the drawn part
        // makes them appear as the line passes.
        try { for (int i = 0; i < 24; i++) RunicSkin.glyph(graphics, 0x32B + i, left + 10 + i * (width - 20) / 24, y + 10, 5, opacity * 0.45f, 0); } finally { Draw.unclip(graphics); }
        Draw.disc(graphics, right, y, 1.5f, Palette.alpha(0xFFD8F6FF, opacity * 0.8f));
    }

    /**
     * The button is drawn with an empty label and the text painted over it in upper case.
     * Locale.ROOT keeps that case mapping independent of the user's locale.
     */
    public static void button(GuiGraphics graphics, Rect rect, Component label, boolean primary, boolean hovered, float opacity) { RunicSkin.button(graphics, rect, Component.empty(), primary, hovered, opacity); RunicSkin.display(graphics, label.getString().toUpperCase(Locale.ROOT), rect.centerX(), rect.centerY(), rect.w() - 12, 8f, Palette.alpha(primary ? 0xFFE9F6FF : 0xFF91AABF, opacity)); }
}
