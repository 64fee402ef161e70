/*
 * Paints a soft water contact patch with floor ripples. paint sizes a two-channel elliptical mask
 * from the radii and the on-screen scale, fetching it from MaskTextures under a size-based key so
 * contact() builds it only for a new key. It draws the dark ink channel, then the blue glow
 * channel, centred on the point. It then lays a faint AbyssSeal pass and strokes three dashed
 * rings whose size and alpha follow a looping phase.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Cached water contact mask with expanding floor ripples.
 */
public final class WaterSeal {
    private static final float TAU = (float) (Math.PI * 2.0);

    private WaterSeal() {
    }

    /**
     * Channel 0 is a tight Gaussian peaking at 0.60 and channel 1 a wide one peaking at 0.16, both
     * measured in radii so the shape fits any w and h.
     */
    private static float[][] contact(int w, int h, float scale, float radiusX, float radiusY) {
        float[] ink = new float[w * h];
        float[] glow = new float[w * h];
        float cx = w * 0.5f;
        float cy = h * 0.5f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (x + 0.5f - cx) / (radiusX * scale);
                float dy = (y + 0.5f - cy) / (radiusY * scale);
                int index = y * w + x;
                ink[index] = (float) Math.exp(-(dx * dx) * 14.0f - (dy * dy) * 16.0f) * 0.60f;
                glow[index] = (float) Math.exp(-(dx * dx) * 0.90f - (dy * dy) * 0.80f) * 0.16f;
            }
        }
        return new float[][]{ink, glow};
    }

    public static void paint(GuiGraphics g, float centerX, float centerY, float radiusX, float radiusY, float time, float strength, boolean front) {
        if (strength < 0.003f || radiusX <= 0 || radiusY <= 0) return;
        // Screen pixels per GUI unit: GUI scale times the pose's x scale, never below 0.25.
        float scale = Math.max(0.25f, (float) Ui.guiScale() * Math.abs(g.pose().last().pose().m00()));
        int w = Math.max(16, Math.round(radiusX * 3.2f * scale));
        int h = Math.max(16, Math.round(radiusY * 3.8f * scale));
        MaskTextures.Sprite sprite = MaskTextures.get("water-contact-v1-" + w + "-" + h, w, h, () -> contact(w, h, scale, radiusX, radiusY));
        // The sprite is w by h pixels but drawn w / scale by h / scale GUI units, so one texel
        // lands on about one screen pixel.
        MaskTextures.draw(g, sprite, 0, centerX - w / scale / 2, centerY - h / scale / 2, w / scale, h / scale, 0xFF020A18, strength);
        MaskTextures.draw(g, sprite, 1, centerX - w / scale / 2, centerY - h / scale / 2, w / scale, h / scale, 0xFF168BFF, strength);
        // Faint echo of the abyss seal beneath the contact mask.
        AbyssSeal.paint(g, centerX, centerY, radiusX, radiusY, strength, front, 0.12f, false);
        for (int i = 0; i < 3; i++) {
            // Three rings a third of a cycle apart; the double modulo keeps negative time within
            // 0..1, and reduced motion freezes the phases at 0.15, 0.48 and 0.82.
            float phase = Ui.reducedMotion() ? (i + 0.45f) / 3.0f : ((time * 0.085f + i / 3.0f) % 1.0f + 1.0f) % 1.0f;
            // Rings grow from 1.03 to 1.46 times the radii while sin(phase * PI) fades them in and
            // out; at phase 0.5 the scale is 1.245 and alpha 0.22 * strength.
            float scaleAmount = 1.03f + phase * 0.43f;
            float a = (float) Math.sin(phase * Math.PI) * strength * 0.22f;
            int segs = 76;
            for (int s = 0; s < segs; s++) {
                // Leaves out 4 of every 19 segments, giving four dashes of 15 around the
                // 76-segment ring.
                if (s % 19 > 14) continue;
                float t0 = s * TAU / segs;
                float t1 = (s + 1) * TAU / segs;
                AbyssPerspective.Point p0 = AbyssPerspective.floor(centerX, centerY, radiusX * scaleAmount, radiusY * scaleAmount, (float) Math.cos(t0), (float) Math.sin(t0), 0.12f);
                AbyssPerspective.Point p1 = AbyssPerspective.floor(centerX, centerY, radiusX * scaleAmount, radiusY * scaleAmount, (float) Math.cos(t1), (float) Math.sin(t1), 0.12f);
                Draw.smoothLineGeom(g, p0.x(), p0.y(), p1.x(), p1.y(), 0.65f, Palette.alpha(0xFF63D8FF, a));
            }
        }
        Draw.endGeom(g);
    }
}
