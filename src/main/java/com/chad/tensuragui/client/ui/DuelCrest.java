/*
 * Builds and draws the vertical ornament between two duel tiles. masks rasterizes three alpha
 * planes from vector paths: a glow, ink rails and fine strokes. paint sizes those planes to the
 * current device scale and fetches them as a sprite. It then tints and layers the three planes,
 * and finishes with a faint seal and a "VS" title at the midpoint.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The duel viewer's seam between two tiles: a glow, ink-edged rails and fine strokes, with a seal
 * and a "VS" title at the midpoint.
 */
public final class DuelCrest {

    private DuelCrest() {}

    /**
     * Returns the planes in the order glow, ink, strokes, which paint draws as layers 0, 1 and 2.
     * Coordinates are in units of s around seam = w/2. For example, with w=48 and s=1 the axis
     * starts at x 27, y 5.
     */
    public static float[][] masks(int w, int h, float s) {
        float seam = w * 0.5f;
        // The axis has an upper run from y 5 to 105 and a lower run from 297 to 326. paint puts
        // mask row 202 on centerY, so the gap between the runs is where the seal and title sit.
        VectorMask.Path axis = new VectorMask.Path()
                .moveTo(seam + 3 * s, 5 * s).lineTo(seam - 2 * s, 31 * s)
                .lineTo(seam + 4 * s, 48 * s).lineTo(seam - 1 * s, 76 * s)
                .lineTo(seam, 105 * s)
                .moveTo(seam, 297 * s).lineTo(seam - 3 * s, 311 * s)
                .lineTo(seam, 326 * s);
        VectorMask.Path strokes = new VectorMask.Path()
                .moveTo(seam + 10 * s, 15 * s).lineTo(seam + 5 * s, 47 * s).lineTo(seam + 7 * s, 72 * s)
                .moveTo(seam - 7 * s, 34 * s).lineTo(seam - 9 * s, 64 * s).lineTo(seam - 4 * s, 91 * s)
                .moveTo(seam + 6 * s, 304 * s).lineTo(seam + 4 * s, 320 * s);
        VectorMask.Path stars = new VectorMask.Path()
                .diamond(seam + 1 * s, 55 * s, 2.1f * s)
                .diamond(seam, 310 * s, 1.8f * s);
        VectorMask glow = new VectorMask(w, h);
        glow.glow(axis, 3.1f * s, 0.27f);
        glow.glow(stars, 3.5f * s, 0.28f);
        VectorMask ink = new VectorMask(w, h);
        ink.stroke(axis, 0.8f * s, 0.88f);
        ink.stroke(stars, 0.65f * s, 0.9f);
        VectorMask fire = new VectorMask(w, h);
        fire.stroke(strokes, 0.42f * s, 0.56f);
        return new float[][] {glow.alpha(), ink.alpha(), fire.alpha()};
    }

    public static void paint(GuiGraphics g, float centerX, float centerY, float t, float opacity) {
        // Skips all drawing when the crest would be practically invisible.
        if (opacity < 0.003f) return;
        // Uses the GUI scale times the pose's x scale, with a floor of 0.25, so the mask is
        // rasterized near device resolution. For example, GUI scale 2 with an identity pose gives
        // 2, a width of 96 and a height of 664.
        float scale = Math.max(0.25f, (float) Ui.guiScale() * Math.abs(g.pose().last().pose().m00()));
        int width = Math.max(24, Math.round(48.0f * scale));
        int height = Math.max(48, Math.round(332.0f * scale));
        // The key carries the pixel size, so each scale gets its own sprite.
        MaskTextures.Sprite sprite = MaskTextures.get("duel-seam-v1-" + width + "-" + height, width, height,
                () -> masks(width, height, scale));
        // The sprite is drawn at its logical size, width/scale, centred on centerX. Its top is 202
        // above centerY.
        float x = centerX - width / scale / 2.0f;
        float y = centerY - 202.0f;
        // The glow pulses between 0.88 and 1.0 of opacity, and holds steady under reduced motion.
        MaskTextures.draw(g, sprite, 0, x, y, width / scale, height / scale, 0xFF168BFF,
                opacity * (Ui.reducedMotion() ? 1.0f : 0.94f + 0.06f * (float) Math.sin(t * 0.85f)));
        MaskTextures.draw(g, sprite, 1, x, y, width / scale, height / scale, 0xFF63D8FF, opacity);
        MaskTextures.draw(g, sprite, 2, x, y, width / scale, height / scale, 0xFF63D8FF, opacity * 0.7f);
        AbyssSeal.paint(g, centerX, centerY, 84, 84, opacity * 0.28f, false, 0.0f, true);
        AstralSkin.luminousTitle(g, "VS", centerX, centerY - 41, 166, 117, opacity);
    }
}
