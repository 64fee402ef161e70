/*
 * Draws glowing cyan vector geometry for the lake ritual screen on a fixed 960 by 540 canvas, with
 * public entry points for the whole scene, an actor outline, a letter, a strand and a duel pulse.
 * Every shape comes down to line, which stacks three glow strokes, or path, which draws a polyline
 * partially by length. The scene and actor entry points, letter, duelPulse and memberStrand call
 * Draw.endGeom before returning. Rotations and mirroring are done by pushing the pose stack and
 * always popping it in a finally block, so a failed draw does not leave a transform behind.
 */
package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.rebirth.awakening.RunicSkin;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;

/** High-grade vector runic geometry shared by the lake rituals and actor effects. */
public final class RunicLakeScene {
    /**
     * Full circle in radians (2π) as a float; rotations below divide it by a period, so one turn
     * takes that many units of time.
     */
    private static final float TAU = 6.2831855F;

    private RunicLakeScene() {}

    // Draws the segment as three stacked glow passes: wide and faint, medium, then a thin bright core.
    public static void line(GuiGraphics g, float x1, float y1, float x2, float y2, float width, float alpha) {
        for (int i = 0; i < 3; i++) {
            // Example: width 0.6 gives strokes of 4.8, 1.92 and 0.6, with alpha scaled by 0.06,
            // 0.17 and 0.85.
            Draw.smoothLineGeom(g, x1, y1, x2, y2, width * (i == 0 ? 8.0F : i == 1 ? 3.2F : 1.0F),
                    AstralSkin.color(0xFF63D8FF, alpha * (i == 0 ? 0.06F : i == 1 ? 0.17F : 0.85F)));
        }
    }

    /**
     * Draws the first progress fraction of the polyline's total length. Example: points
     * (0,0),(10,0),(10,10) at progress 0.75 give total 20 and remaining 15, so the first segment
     * is drawn in full and the second to (10,5). Fewer than two points draw nothing.
     */
    public static void path(GuiGraphics g, float[][] points, float progress, float alpha) {
        float total = 0.0F;
        for (int i = 1; i < points.length; i++)
            total += (float)Math.hypot(points[i][0] - points[i-1][0], points[i][1] - points[i-1][1]);
        float remaining = total * Math.clamp(progress, 0.0F, 1.0F);
        for (int i = 1; i < points.length && remaining > 0.0F; i++) {
            float[] a = points[i-1];
            float[] b = points[i];
            float segment = (float)Math.hypot(b[0] - a[0], b[1] - a[1]);
            // The 0.001 floor keeps a zero-length segment from dividing by zero; such a segment
            // costs no length.
            float amount = Math.min(1.0F, remaining / Math.max(0.001F, segment));
            line(g, a[0], a[1], a[0] + (b[0] - a[0]) * amount, a[1] + (b[1] - a[1]) * amount,
                0.6F, alpha);
            remaining -= segment;
        }
    }

    /**
     * Starts at the top, (0,-radius), and sweeps clockwise on screen by turns of a circle around
     * the current pose origin. It uses ceil(180·turns) chords, about 2 degrees each, and at least
     * one.
     */
    private static void arc(GuiGraphics g, float radius, float turns, float alpha) {
        float px = 0.0F, py = -radius;
        for (int i = 1, seg = Math.max(1, (int)Math.ceil(180.0F * turns)); i <= seg; i++) {
            float a = TAU * turns * i / seg - 1.5707964F;
            float x = (float)Math.cos(a) * radius, y = (float)Math.sin(a) * radius;
            line(g, px, py, x, y, 0.55F, alpha);
            px = x; py = y;
        }
    }

    /**
     * Seal centred at (453,211), turning once every 260 units of t. p reveals it: the arcs sweep p
     * turns and 96·p ticks appear in order.
     */
    private static void seal(GuiGraphics g, float t, float p, float alpha) {
        g.pose().pushPose();
        try {
            g.pose().translate(453.0F, 211.0F, 0.0F);
            g.pose().mulPose(Axis.ZP.rotation(t * TAU / 260.0F));
            arc(g, 217.0F, p, 0.22F * alpha);
            arc(g, 223.0F, p, 0.1F * alpha);
            arc(g, 243.0F, p, 0.1F * alpha);
            for (int i = 0; i < 96.0F * p; i++) {
                float a = i * TAU / 96.0F - 1.5707964F;
                float c = (float)Math.cos(a), s = (float)Math.sin(a);
                // Every eighth tick starts further out and is brighter; every fourth carries a
                // glyph at radius 253.
                float r0 = i % 8 == 0 ? 229.0F : 223.0F;
                line(g, c * r0, s * r0, c * 237.0F, s * 237.0F, 0.5F,
                    (i % 8 == 0 ? 0.20F : 0.075F) * alpha);
                if (i % 4 == 0)
                    RunicSkin.glyph(g, 847 + i * 19, c * 253.0F, s * 253.0F, 5, 0.23F * alpha, a + 1.5707964F);
            }
            for (int i = 0; i < 6; i++) {
                float a0 = i * TAU / 6.0F - 1.5707964F;
                // 2.0943952 is a third of a turn, so each chord joins vertex i to vertex i+2 and
                // the six chords form a hexagram. Each chord grows over its own staggered window
                // of p.
                float a1 = a0 + 2.0943952F;
                float x0 = (float)Math.cos(a0) * 217.0F, y0 = (float)Math.sin(a0) * 217.0F;
                float x1 = (float)Math.cos(a1) * 217.0F, y1 = (float)Math.sin(a1) * 217.0F;
                float q = LakeRitualMotion.smooth(p, i * 0.1F, 0.35F + i * 0.1F);
                line(g, x0, y0, x0 + (x1 - x0) * q, y0 + (y1 - y0) * q, 0.5F, 0.13F * alpha);
            }
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * Order sets the layering. Lake, light, seal and horizon glow come first, then the reflection.
     * The dark edge gradients then cover all of these, and the lock line and corner brackets are
     * drawn on top of them.
     */
    public static void draw(GuiGraphics g, LakeRitualMotion m, float time, boolean frozen) {
        // The frozen flag freezes animation time at 12 instead of following time.
        float t = frozen ? 12.0F : time;
        float horizon = m.horizon();
        LakeScene.draw(g, 960, 540, horizon / 540.0F, (1.0F - m.wake()) * 0.72F, t, 0.62F + 1.03F * m.wake());
        SceneFx.light(g, 453, horizon - 43.0F, 306.0F, 306.0F, 0xFF168BFF, 0.11F * m.wake());
        seal(g, t, m.seal(), 0.28F + 0.72F * m.wake());
        Draw.vGradient(g, 0, horizon - 55.0F, 960, horizon, 0x00168BFF, 0x18168BFF);
        Draw.vGradient(g, 0, horizon, 960, horizon + 59.0F, 0x18168BFF, 0x00168BFF);
        // Reflection and bracket progress read m.time(), not t, so freezing does not hold them.
        float reflection = LakeRitualMotion.smooth(m.time(), 0.14F, 0.9F);
        if (reflection > 0) {
            Draw.clip(g, 125, horizon - 56.0F, 782, horizon + 76.0F);
            try {
                RitualSkin.circle(g, 453, horizon + 1.0F, 204.0F * reflection, 45.0F * reflection,
                    0.25F * m.wake(), t, 0.0F, -1.0F);
            } finally {
                Draw.unclip(g);
            }
            g.pose().pushPose();
            try {
                // The translate and -0.32 scale send a point at y to 1.32h − 0.32y. That point
                // lies 0.32 times as far below the horizon h as the original is above it, giving a
                // flattened mirror image.
                g.pose().translate(0, horizon * 1.32F, 0);
                g.pose().scale(1.0F, -0.32F, 1.0F);
                seal(g, t, reflection, 0.10F * m.wake());
            } finally {
                g.pose().popPose();
            }
        }
        Draw.hGradient(g, 0, horizon, 453, horizon + 0.6F, 0x00168BFF, 0x9963D8FF);
        Draw.hGradient(g, 453, horizon, 960, horizon + 0.6F, 0x9963D8FF, 0x00168BFF);
        Draw.hGradient(g, 0, 0, 270, 540, 0xC9020A18, 0xB8020A18);
        Draw.hGradient(g, 270, 0, 335, 540, 0xB8020A18, 0x00020A18);
        Draw.hGradient(g, 590, 0, 642, 540, 0x00020A18, 0xC9020A18);
        Draw.hGradient(g, 642, 0, 960, 540, 0xC9020A18, 0xDB020A18);
        Draw.vGradient(g, 0, 398, 960, 490, 0x00020A18, 0xC0020A18);
        Draw.vGradient(g, 0, 490, 960, 540, 0xC0020A18, 0xE8020A18);
        Draw.vGradient(g, 0, 0, 960, 118, 0xD8020A18, 0x00020A18);
        // The small threshold skips the lock glow while it is nearly zero.
        if (m.lock() > 0.004F) {
            line(g, 330.0F, horizon, 576.0F, horizon, 0.9F, m.lock() * 0.80F);
            SceneFx.light(g, 453, horizon, 12.0F, 6.0F, 0xFFD8F6FF, m.lock() * 0.4F);
        }
        for (int side = 0; side < 2; side++) {
            // The left brackets sit at x=13 and the right ones at 947; s mirrors the horizontal
            // offsets so both point inward.
            int x = side == 0 ? 13 : 947;
            int s = side == 0 ? 1 : -1;
            float force = LakeRitualMotion.smooth(m.time(), 0.3F, 1.3F);
            path(g, new float[][]{{x, 89.0F}, {x, 52.0F}, {x + s * 8, 44.0F}, {x + s * 30, 44.0F}},
                force, 0.32F);
            path(g, new float[][]{{x, 449.0F}, {x, 488.0F}, {x + s * 8, 496.0F}, {x + s * 30, 496.0F}},
                force, 0.24F);
        }
        Draw.endGeom(g);
    }

    public static void actorFrame(GuiGraphics g, float x, float feetY, float padding,
                                  float halfWidth, float progress, float rank, float alpha) {
        // The closed nine-point outline tapers to a point 7 below the feet and is traced by
        // progress.
        float top = feetY - padding - 12.0F;
        path(g, new float[][]{
            {x, top}, {x + halfWidth * 0.37F, top + 29.0F}, {x + halfWidth * 0.43F, feetY - 71.0F},
            {x + halfWidth * 0.32F, feetY - 17.0F}, {x, feetY + 7.0F}, {x - halfWidth * 0.32F, feetY - 17.0F},
            {x - halfWidth * 0.43F, feetY - 71.0F}, {x - halfWidth * 0.37F, top + 29.0F}, {x, top}}, progress, 0.29F * alpha);
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < 8; i++) {
                float fy = top + 48.0F + i * 20;
                // Glyphs are spaced every 20 units from top+48 and stop within 30 of the feet, so
                // at most eight appear per side. The right-hand seeds are offset by 17.
                if (fy > feetY - 30.0F) break;
                RunicSkin.glyph(g, 302 + i * 31 + (side > 0 ? 17 : 0), x + side * halfWidth * 0.42F, fy,
                    3, 0.18F * alpha * LakeRitualMotion.smooth(progress, 0.1F + i * 0.06F, 0.28F + i * 0.06F), 0.0F);
            }
        }
        RitualSkin.circle(g, x, feetY + 1.0F, 79.0F, 17.0F, 0.28F * alpha * progress, rank, 0.0F, -1.0F);
        Draw.endGeom(g);
    }

    public static void letter(GuiGraphics g, float x, float y, float angle, float progress, float alpha) {
        // The flap bend peaks at 7 when progress is 0.5 and is 0 at both ends.
        float open = (float)Math.sin(progress * Math.PI) * 7.0F;
        path(g, new float[][]{{x + 15, y + 61}, {x + 157, y + 61}, {x + 157, y + 139},
            {x + 15, y + 139}, {x + 15, y + 61}}, 1.0F, 0.33F * alpha);
        path(g, new float[][]{{x + 15, y + 61}, {x + 86, y + 111 - open}, {x + 157, y + 61}}, 1.0F, 0.30F * alpha);
        line(g, x + 15, y + 139, x + 64, y + 103, 0.5F, 0.30F * alpha);
        line(g, x + 157, y + 139, x + 108, y + 103, 0.5F, 0.30F * alpha);
        g.pose().pushPose();
        try {
            g.pose().translate(x + 86, y + 99 - open * 0.5F, 0);
            g.pose().mulPose(Axis.ZP.rotation(angle * TAU / 220.0F));
            // The ninth point repeats the first, so the octagon closes.
            float[][] seal = new float[9][2];
            for (int i = 0; i < 9; i++) {
                seal[i][0] = (float)Math.sin(i * TAU / 8.0F) * 24.0F;
                seal[i][1] = -(float)Math.cos(i * TAU / 8.0F) * 24.0F;
            }
            path(g, seal, 1.0F, 0.55F * alpha);
            path(g, new float[][]{{0, -14}, {11, 0}, {0, 14}, {-11, 0}, {0, -14}, {0, 14}}, 1.0F, 0.50F * alpha);
        } finally {
            g.pose().popPose();
        }
        Draw.endGeom(g);
    }

    // Cubic Bezier from (x, 384) toward the seal centre; p is the drawn fraction of the curve.
    public static void memberStrand(GuiGraphics g, float x, float p, float alpha) {
        // The control points are (x,384), (x,337), (450,327) and (453,226). The fade follows
        // sin(pπ) and peaks at p=0.5.
        float ax = x, ay = 384.0F, fade = (float)Math.sin(p * Math.PI) * 0.5F * alpha;
        for (int i = 1; i <= 36; i++) {
            // p limits the curve parameter, not the arc length, over 36 chords; the light marks
            // the last point reached.
            float u = i / 36.0F * p;
            float v = 1.0F - u;
            float bx = v*v*v*x + 3*v*v*u*x + 3*v*u*u*450 + u*u*u*453;
            float by = v*v*v*384 + 3*v*v*u*337 + 3*v*u*u*327 + u*u*u*226;
            line(g, ax, ay, bx, by, 0.6F, fade);
            ax = bx; ay = by;
        }
        Draw.endGeom(g);
        SceneFx.light(g, ax, ay, 4.0F, 4.0F, 0xFF63D8FF, fade * 0.5F);
    }

    public static void duelPulse(GuiGraphics g, float p, float alpha) {
        // side −1 runs from (379,224) to (297,305) and side 1 from (299,224) to (381,305).
        // Together they grow as a crossing X with p.
        for (int side : new int[]{-1, 1})
            path(g, new float[][]{{339 - side * 40, 224}, {339 + side * 42, 305}}, p,
                (float)Math.sin(p * Math.PI) * 0.55F * alpha);
        Draw.endGeom(g);
    }
}
