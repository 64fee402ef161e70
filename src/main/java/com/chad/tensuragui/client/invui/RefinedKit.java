/*
 * Collects the drawing vocabulary for the refined inventory screen: easing and timing helpers,
 * stroked and filled vector shapes, glowing multi-pass strokes, font-aware text, and composite
 * widgets such as headings, readouts and vital gauges. Geometry calls append vertices to the
 * shared GuiShapes/Draw batch, and text calls first run end() so that pending geometry is flushed
 * before glyphs draw. Board maps a fixed 960×496 design space onto the screen, so widgets are laid
 * out in board units after Board.push. The animation state is one static open timestamp, which
 * opened() resets and t() reads.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TrackedText;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;

/**
 * Shared drawing kit for the refined inventory: motion timing, vector geometry
 * (glowing lines, arcs, polygons, halos, ornaments), text helpers and the Board
 * coordinate mapping.
 *
 * Text helpers flush the shared geometry batch before drawing text.
 */
public final class RefinedKit {

    private RefinedKit() {}

    // Offset added to angles before they are passed to GuiShapes.arcAA.
    private static final double HALF_PI = Math.PI / 2.0;

    // --- Palette ---------------------------------------------------------
    public static final int NAVY    = 0xFF020A18;
    public static final int INK     = 0xFF0B141D;   // blue-black
    public static final int DEEP    = 0xFF102C48;
    public static final int IVORY   = 0xFFF4F1E8;   // warm ivory
    public static final int SILVER  = 0xFFA9B7CC;   // cool silver
    public static final int SOFT    = 0xFF788398;
    public static final int BLUE    = 0xFF168BFF;
    public static final int ICE     = 0xFF63D8FF;
    public static final int WHITE   = 0xFFD8F6FF;
    public static final int SAGE    = 0xFF8FF3FF;
    public static final int MINT    = 0xFF78E2D4;
    public static final int ROSE    = 0xFFE0788C;

    /**
     * Size of the design board in board units; Board.fit scales this rectangle to the screen.
     */
    public static final float W = 960F;
    public static final float H = 496F;

    /** Fixed-size design board, scaled down (never up) and centred on the screen. */
    public record Board(float ox, float oy, float s) {
        /**
         * Takes the smaller of the two axis ratios, capped at 1, and centres the result. For
         * example, a 640×360 screen gives ratios 0.667 and 0.726, so s=0.667, ox=0 and
         * oy=(360−330.7)/2≈14.7, while a 1920×1080 screen keeps s=1 with ox=480 and oy=292.
         */
        public static Board fit(int screenW, int screenH) {
            float s = Math.min(1f, Math.min(screenW / W, screenH / H));
            return new Board((screenW - W * s) / 2f, (screenH - H * s) / 2f, s);
        }

        /**
         * Pushes a pose that the caller must pop; inside it, drawing coordinates are board units,
         * translated first and then scaled uniformly.
         */
        public void push(GuiGraphics g) {
            g.pose().pushPose();
            g.pose().translate(ox, oy, 0f);
            g.pose().scale(s, s, 1f);
        }

        /** Screen x to board x. */
        public float bx(double mx) { return (float) ((mx - ox) / s); }
        /** Screen y to board y. */
        public float by(double my) { return (float) ((my - oy) / s); }
    }

    // ---------------------------------------------------------------------
    // Motion
    // ---------------------------------------------------------------------
    private static long openedAt = Motion.now();

    /**
     * Resets the shared timestamp that t() measures from; calling it when the screen opens
     * restarts every settle animation.
     */
    public static void opened() { openedAt = Motion.now(); }

    /** Seconds since the screen opened (settle reference). */
    public static float t() { return Ui.reducedMotion() ? 99F : (Motion.now() - openedAt) / 1000F; }
    /** Global animation clock in seconds. */
    public static float ta() { return Motion.seconds(); }
    /** True when reduced motion is on — animations snap rather than run. */
    public static boolean still() { return Ui.reducedMotion(); }

    public static float clamp(float v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }
    /**
     * Smoothstep between a and b: for t=0.25 with a=0 and b=1 the result is 0.0625·2.5=0.15625.
     * The range b−a must be non-zero.
     */
    public static float smooth(float t, float a, float b) { t = clamp((t - a) / (b - a)); return t * t * (3 - 2 * t); }
    /**
     * Cubic ease-out on a clamped input: outC(0.5)=1−0.5³=0.875, whereas the quartic
     * outQ(0.5)=1−0.5⁴=0.9375.
     */
    public static float outC(float t) { t = 1 - clamp(t); return 1 - t * t * t; }
    public static float outQ(float t) { t = 1 - clamp(t); return 1 - t * t * t * t; }
    public static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /** Deterministic pseudo-random in [0,1] from an int. */
    public static float hash(int n) {
        // Scrambles the bits with xor-shifts and multiplies in 32-bit int arithmetic, where
        // overflow wraps. The result is then read as unsigned and divided by 2³², so the same n
        // always gives the same float.
        n = (n ^ 61) ^ (n >>> 16); n *= 9; n ^= n >>> 4; n *= 0x27d4eb2d; n ^= n >>> 15;
        return (n & 0xffffffffL) / 4294967296f;
    }

    public static int a(int rgb, float a) { return Palette.alpha(rgb, a); }

    // ---------------------------------------------------------------------
    // Wireframe / ornament primitives
    // ---------------------------------------------------------------------
    public static void line(GuiGraphics g, float x0, float y0, float x1, float y1, float thick, int rgb, float a) {
        Draw.smoothLineGeom(g, x0, y0, x1, y1, thick, Palette.alpha(rgb, a));
    }

    /** Glowing wireframe stroke: soft bloom + bright core. */
    public static void glow(GuiGraphics g, float x0, float y0, float x1, float y1, float thick, int rgb, float a) {
        // Alpha this small would give invisible passes, so all three strokes are skipped.
        if (a <= 0.003F) return;
        // Three passes from wide to narrow: 7× thickness at 6 % alpha, 3× at 16 %, then the core
        // at 78 % capped at 1. For thick=1 and a=1 that is widths 7, 3 and 1 with alphas 0.06,
        // 0.16 and 0.78.
        Draw.smoothLineGeom(g, x0, y0, x1, y1, thick * 7f, Palette.alpha(rgb, 0.06f * a));
        Draw.smoothLineGeom(g, x0, y0, x1, y1, thick * 3f, Palette.alpha(rgb, 0.16f * a));
        Draw.smoothLineGeom(g, x0, y0, x1, y1, thick,      Palette.alpha(rgb, Math.min(1f, 0.78f * a)));
    }

    /** Wireframe polyline through {@code pts} (closed if requested). */
    public static void poly(GuiGraphics g, float[] pts, boolean close, float thick, int rgb, float a) {
        // pts holds x,y pairs, so any trailing odd value is ignored. An open path draws n−1
        // segments and a closed one adds a wrap segment from the last point back to index 0,
        // through the modulo.
        int n = pts.length / 2;
        for (int i = 0; i < (close ? n : n - 1); i++) {
            int j = (i + 1) % n;
            Draw.smoothLineGeom(g, pts[i * 2], pts[i * 2 + 1], pts[j * 2], pts[j * 2 + 1], thick, Palette.alpha(rgb, a));
        }
    }

    public static void glowPoly(GuiGraphics g, float[] pts, boolean close, float thick, int rgb, float a) {
        // Same bloom recipe as glow, applied to the whole polyline in each pass so the wide halos
        // sit under the core.
        if (a <= 0.003F) return;
        poly(g, pts, close, thick * 7f, rgb, 0.06f * a);
        poly(g, pts, close, thick * 3f, rgb, 0.16f * a);
        poly(g, pts, close, thick,      rgb, Math.min(1f, 0.78f * a));
    }

    /** Truncated polyline as flat pts: first point, then every segment join up to {@code fraction}. */
    public static float[] partial(float[] pts, boolean close, float fraction) {
        // Makes two passes: the first sums the full path length, and the second walks segments
        // until the accumulated length reaches fraction of it. The result needs at least one point
        // in pts.
        int n = pts.length / 2;
        int segs = close ? n : n - 1;
        float total = 0;
        for (int i = 0; i < segs; i++) {
            int j = (i + 1) % n;
            total += (float) Math.hypot(pts[j * 2] - pts[i * 2], pts[j * 2 + 1] - pts[i * 2 + 1]);
        }
        float target = total * clamp(fraction);
        java.util.List<Float> out = new ArrayList<>();
        out.add(pts[0]); out.add(pts[1]);
        float acc = 0;
        // Each emitted point is the segment end, or the interpolated stopping point on the segment
        // where the target falls. For an open path (0,0),(10,0),(10,10) at fraction 0.75 the
        // target is 15, giving [0,0, 10,0, 10,5]. A fraction of 0 returns only the first point.
        for (int i = 0; i < segs && acc < target; i++) {
            int j = (i + 1) % n;
            float len = (float) Math.hypot(pts[j * 2] - pts[i * 2], pts[j * 2 + 1] - pts[i * 2 + 1]);
            // The 0.001 floor keeps a zero-length segment from dividing by zero; such a segment
            // yields f=1 and repeats its end point.
            float f = Math.min(1f, (target - acc) / Math.max(0.001f, len));
            out.add(lerp(pts[i * 2], pts[j * 2], f));
            out.add(lerp(pts[i * 2 + 1], pts[j * 2 + 1], f));
            acc += len;
        }
        float[] arr = new float[out.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = out.get(i);
        return arr;
    }

    /** Full circle stroke as a canonical AA arc band. */
    public static void ring(GuiGraphics g, float cx, float cy, float radius, float thick, int rgb, float a) {
        // The inner radius is clamped at zero, so a stroke wider than twice the radius becomes a
        // filled disc instead of a negative band.
        GuiShapes.arcAA(g, cx, cy, Math.max(0f, radius - thick / 2f), radius + thick / 2f,
                0, Math.PI * 2, 0f, Palette.alpha(rgb, a));
    }

    /** Arc stroke between two angles in radians as an AA band. */
    public static void arc(GuiGraphics g, float cx, float cy, float radius, float thick, double startDeg, double endDeg, int rgb, float a) {
        // A reversed or empty sweep draws nothing.
        if (endDeg <= startDeg) return;
        // The same HALF_PI offset is added to both ends, so the swept length is unchanged.
        GuiShapes.arcAA(g, cx, cy, Math.max(0f, radius - thick / 2f), radius + thick / 2f,
                startDeg + HALF_PI, endDeg + HALF_PI, 0f, Palette.alpha(rgb, a));
    }

    /** Arc with a luminous roll-off (bloom). */
    public static void glowArc(GuiGraphics g, float cx, float cy, float radius, float thick, double startDeg, double endDeg, int rgb, float a) {
        if (a <= 0.003F) return;
        arc(g, cx, cy, radius, thick * 7f, startDeg, endDeg, rgb, 0.06f * a);
        arc(g, cx, cy, radius, thick * 3f, startDeg, endDeg, rgb, 0.16f * a);
        arc(g, cx, cy, radius, thick,      startDeg, endDeg, rgb, Math.min(1f, 0.78f * a));
    }

    /** Glowing wireframe circle. */
    public static void glowRing(GuiGraphics g, float cx, float cy, float radius, float thick, int rgb, float a) {
        // Passes 0..2π through glowArc, which adds the HALF_PI offset; over a full turn the offset
        // does not change what is covered.
        glowArc(g, cx, cy, radius, thick, 0, Math.PI * 2, rgb, a);
    }

    /**
     * Rotated ellipse stroke. {@code startDeg/endDeg} are in radians measured from +X;
     * drawn as a chain of line segments.
     */
    public static void ellipse(GuiGraphics g, float cx, float cy, float rx, float ry, float rot,
            double startDeg, double endDeg, float thick, int rgb, float a) {
        // Segment count scales with the sweep at 64 per full turn, with a floor of 8: a quarter
        // turn gets 16 segments and a tiny sweep still gets 8.
        int steps = Math.max(8, (int) Math.ceil(64 * (endDeg - startDeg) / (Math.PI * 2)));
        float cr = (float) Math.cos(rot), sr = (float) Math.sin(rot);
        float lx = 0, ly = 0;
        for (int i = 0; i <= steps; i++) {
            double t = startDeg + (endDeg - startDeg) * i / steps;
            float ex = rx * (float) Math.cos(t), ey = ry * (float) Math.sin(t);
            // Each point is taken on the axis-aligned ellipse, then rotated by rot about the
            // centre.
            float x = cx + ex * cr - ey * sr, y = cy + ex * sr + ey * cr;
            // lx/ly hold the previous sample; the i>0 guard means their initial zeros are never
            // drawn.
            if (i > 0) Draw.smoothLineGeom(g, lx, ly, x, y, thick, Palette.alpha(rgb, a));
            lx = x; ly = y;
        }
    }

    /** Dashed ellipse sampled densely, spacing driven by segment length (consistent dash cadence). */
    public static void dashedEllipse(GuiGraphics g, float cx, float cy, float rx, float ry, float rot,
            double startDeg, double endDeg, float dash, float gap, float phase,
            float thick, int rgb, float a) {
        // Samples 160 segments per turn, with a floor of 16; the finer steps make the on/off
        // decision per segment closely track the dash length.
        int steps = Math.max(16, (int) Math.ceil(160 * (endDeg - startDeg) / (Math.PI * 2)));
        float cr = (float) Math.cos(rot), sr = (float) Math.sin(rot);
        // Starting the running distance at −phase shifts the dash pattern along the path by phase,
        // so animating phase makes the dashes travel.
        float acc = -phase;
        float lx = 0, ly = 0;
        for (int i = 0; i <= steps; i++) {
            double t = startDeg + (endDeg - startDeg) * i / steps;
            float ex = rx * (float) Math.cos(t), ey = ry * (float) Math.sin(t);
            float x = cx + ex * cr - ey * sr, y = cy + ex * sr + ey * cr;
            if (i > 0) {
                float len = (float) Math.hypot(x - lx, y - ly);
                // Each segment is tested at its midpoint. The double modulo keeps the result
                // non-negative, because Java's % takes the sign of the dividend: with dash 4, gap
                // 2 and acc+len/2 = −0.5, the result is 5.5, which falls in the gap.
                float mod = ((acc + len / 2f) % (dash + gap) + (dash + gap)) % (dash + gap);
                if (mod < dash) Draw.smoothLineGeom(g, lx, ly, x, y, thick, Palette.alpha(rgb, a));
                acc += len;
            }
            lx = x; ly = y;
        }
    }

    /** Solid rectangle (already screen-space; pair with {@link Board#push}). */
    public static void rect(GuiGraphics g, float x, float y, float w, float h, int rgb, float a) {
        // Converts the width and height into the corner pair that GuiShapes.rect takes. The colour
        // gets alpha a applied before drawing.
        GuiShapes.rect(g, x, y, x + w, y + h, Palette.alpha(rgb, a));
    }

    public static void vGrad(GuiGraphics g, float x, float y, float w, float h, int top, int bot) {
        GuiShapes.vGradient(g, x, y, x + w, y + h, top, bot);
    }

    public static void hGrad(GuiGraphics g, float x, float y, float w, float h, int left, int right) {
        // Appends one quad straight into the shared batch: both left-edge vertices take left and
        // both right-edge vertices take right. The colours are used as given, with no alpha
        // scaling, and nothing shows until the batch is flushed.
        Matrix4f pose = g.pose().last().pose();
        VertexConsumer buf = GuiShapes.buffer(g);
        buf.addVertex(pose, x, y, 0).setColor(left);
        buf.addVertex(pose, x, y + h, 0).setColor(left);
        buf.addVertex(pose, x + w, y + h, 0).setColor(right);
        buf.addVertex(pose, x + w, y, 0).setColor(right);
    }

    public static void fillPoly(GuiGraphics g, float[] pts, int colorFrom, int colorTo, float yMin, float yMax) {
        // Fewer than three points cannot enclose an area, so the call returns without drawing.
        int n = pts.length / 2;
        if (n < 3) return;
        float cx = 0, cy = 0;
        // The fan centre is the plain average of the vertices, so the fill is correct only for
        // shapes where every edge can be seen from that point, such as convex polygons.
        for (int i = 0; i < n; i++) { cx += pts[i * 2]; cy += pts[i * 2 + 1]; }
        cx /= n; cy /= n;
        Matrix4f pose = g.pose().last().pose();
        VertexConsumer buffer = GuiShapes.buffer(g);
        int centerColor = shade(colorFrom, colorTo, yMin, yMax, cy);
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float ax = pts[i * 2], ay = pts[i * 2 + 1];
            float bx = pts[j * 2], by = pts[j * 2 + 1];
            // Each fan triangle is sent as a four-vertex quad with the centre repeated, which
            // matches the four-vertex batch that the other helpers here write to.
            buffer.addVertex(pose, cx, cy, 0).setColor(centerColor);
            buffer.addVertex(pose, bx, by, 0).setColor(shade(colorFrom, colorTo, yMin, yMax, by));
            buffer.addVertex(pose, ax, ay, 0).setColor(shade(colorFrom, colorTo, yMin, yMax, ay));
            buffer.addVertex(pose, cx, cy, 0).setColor(centerColor);

            float ex = bx - ax;
            float ey = by - ay;
            float len = (float) Math.hypot(ex, ey);
            // A degenerate edge has no normal, so only its fringe is skipped; its fan triangle has
            // already been emitted.
            if (len <= 0.0001f) continue;
            // The unit normal of edge (ex,ey) is (−ey,ex)/len. For edge (0,0)→(10,0) it is (0,1);
            // with the centroid at (5,5) the dot product is 5>0, so it is flipped to (0,−1), which
            // points away from the interior.
            float nx = -ey / len;
            float ny = ex / len;
            if ((cx - ax) * nx + (cy - ay) * ny > 0.0f) {
                nx = -nx;
                ny = -ny;
            }
            // Adds a fringe one screen pixel wide, whose size in local units Draw.edgePixel works
            // out for this edge. Its outer vertices keep the RGB but drop alpha to zero, so the
            // edge fades out.
            float pixel = Draw.edgePixel(g, ex, ey);
            int ca = shade(colorFrom, colorTo, yMin, yMax, ay);
            int cb = shade(colorFrom, colorTo, yMin, yMax, by);
            buffer.addVertex(pose, ax, ay, 0).setColor(ca);
            buffer.addVertex(pose, bx, by, 0).setColor(cb);
            buffer.addVertex(pose, bx + nx * pixel, by + ny * pixel, 0).setColor(cb & 0x00FFFFFF);
            buffer.addVertex(pose, ax + nx * pixel, ay + ny * pixel, 0).setColor(ca & 0x00FFFFFF);
        }
    }

    public static void fillPoly(GuiGraphics g, float[] pts, int rgb) {
        // Equal from/to colours make shade return rgb unchanged, so the y range passed here has no
        // effect.
        fillPoly(g, pts, rgb, rgb, 0.0f, 1.0f);
    }

    private static int shade(int colorFrom, int colorTo, float yMin, float yMax, float y) {
        if (colorFrom == colorTo) return colorFrom;
        // Maps y linearly between yMin and yMax, with no clamping here. For yMin=0, yMax=100 and
        // y=25, t=0.25. The 0.001 floor guards against a zero-height range.
        float t = (y - yMin) / Math.max(0.001f, yMax - yMin);
        return Palette.mix(colorFrom, colorTo, t);
    }

    /** Filled wedge between two angles in radians as a solid AA arc band. */
    public static void wedge(GuiGraphics g, float cx, float cy, float rInner, float rOuter,
            double startDeg, double endDeg, int rgb) {
        // The colour is used as given, so any transparency must already be in rgb.
        GuiShapes.arcAA(g, cx, cy, rInner, rOuter, startDeg + HALF_PI, endDeg + HALF_PI, 0f, rgb);
    }

    /** Wedge outline: inner and outer arcs plus the two radial edges. */
    public static void wedgeLine(GuiGraphics g, float cx, float cy, float rInner, float rOuter,
            double startDeg, double endDeg, float thick, int rgb, float a) {
        arc(g, cx, cy, rInner, thick, startDeg, endDeg, rgb, a);
        arc(g, cx, cy, rOuter, thick, startDeg, endDeg, rgb, a);
        // The radial edges use cos/sin of the raw angles, without the HALF_PI offset that the arcs
        // receive.
        for (double d : new double[] { startDeg, endDeg }) {
            float c = (float) Math.cos(d), s = (float) Math.sin(d);
            line(g, cx + c * rInner, cy + s * rInner, cx + c * rOuter, cy + s * rOuter, thick, rgb, a);
        }
    }

    /** Wedge outline polygon: outer arc forward, then inner arc back. */
    public static float[] wedgePoints(float cx, float cy, float rInner, float rOuter, double startDeg, double endDeg) {
        // Uses about one segment per 0.05 rad, with a minimum of 3. A quarter turn gives
        // ceil(1.5708/0.05)=32 segments, that is 33 outer plus 33 inner points, or 132 floats.
        int seg = Math.max(3, (int) Math.ceil((endDeg - startDeg) / 0.05));
        float[] p = new float[(seg + 1) * 4];
        for (int i = 0; i <= seg; i++) {
            double a = startDeg + (endDeg - startDeg) * i / seg;
            p[i * 2] = cx + (float) Math.cos(a) * rOuter;
            p[i * 2 + 1] = cy + (float) Math.sin(a) * rOuter;
            // The inner ring is filled in reverse order, so the two halves join into one closed
            // outline for fillPoly or poly with close.
            double b = endDeg - (endDeg - startDeg) * i / seg;
            p[(seg + 1 + i) * 2] = cx + (float) Math.cos(b) * rInner;
            p[(seg + 1 + i) * 2 + 1] = cy + (float) Math.sin(b) * rInner;
        }
        return p;
    }

    /** Pointy-top hexagon as 6 points. */
    public static float[] hex(float cx, float cy, float rd) {
        float[] p = new float[12];
        for (int i = 0; i < 6; i++) {
            // Starting at −90° puts the first vertex straight up, since screen y grows downward
            // and sin(−90°)=−1. The remaining five vertices follow clockwise at 60° steps.
            double a = Math.toRadians(-90 + 60 * i);
            p[i * 2] = cx + (float) Math.cos(a) * rd;
            p[i * 2 + 1] = cy + (float) Math.sin(a) * rd;
        }
        return p;
    }

    /** Diamond as 4 points. */
    public static float[] diamondPts(float cx, float cy, float rd) {
        // Order is top, right, bottom, left, which is clockwise on screen.
        return new float[]{ cx, cy - rd, cx + rd, cy, cx, cy + rd, cx - rd, cy };
    }

    /** Rectangle as 4 corner points. */
    public static float[] rectPts(float x, float y, float w, float h) {
        return new float[]{ x, y, x + w, y, x + w, y + h, x, y + h };
    }

    /** Chamfered rectangle (octagon) as 8 points. */
    public static float[] chamfer(float x, float y, float w, float h, float c) {
        // Cuts c off each corner, starting at the top edge and going clockwise. c should not
        // exceed half of w or h.
        return new float[]{ x + c, y, x + w - c, y, x + w, y + c, x + w, y + h - c,
                x + w - c, y + h, x + c, y + h, x, y + h - c, x, y + c };
    }

    /** Solid filled disc. */
    public static void disc(GuiGraphics g, float cx, float cy, float r, int rgb) {
        GuiShapes.disc(g, cx, cy, r, rgb);
    }

    /** Soft radial glow fading out from the centre; elliptical when ry differs from rx. */
    public static void halo(GuiGraphics g, float cx, float cy, float rx, float ry, int rgb, float a) {
        if (a <= 0.002F || rx <= 0f) return;
        // Band count rises with size (3 below radius 14, 5 below 48, else 8). Spokes are 0.9 per
        // unit of radius, held between 10 and 72: rx=20 gives 5 rings and 18 spokes.
        int rings = rx < 14f ? 3 : (rx < 48f ? 5 : 8);
        int spokes = Math.max(10, Math.min(72, Math.round(rx * 0.9f)));
        // The vertical radius comes from scaling the y offsets by ry/rx; the rx<=0 guard above
        // keeps this division valid.
        float yScale = ry / rx;
        // Concentric bands with a quadratic alpha falloff toward the rim.
        Matrix4f pose = g.pose().last().pose();
        VertexConsumer buf = GuiShapes.buffer(g);
        for (int i = 0; i < rings; i++) {
            float t0 = i / (float) rings;
            float t1 = (i + 1) / (float) rings;
            float r0 = rx * t0;
            float r1 = rx * t1;
            // Alpha falls as (1−t)², where t is the fraction of the radius: full alpha at the
            // centre, 0.64a at t=0.2, and zero at the rim.
            int edge0 = Palette.alpha(rgb, a * (1f - t0) * (1f - t0));
            int edge1 = Palette.alpha(rgb, a * (1f - t1) * (1f - t1));
            for (int i2 = 0; i2 < spokes; i2++) {
                double a0 = Math.PI * 2 * i2 / spokes, a1 = Math.PI * 2 * (i2 + 1) / spokes;
                // Angles are measured from the top: x uses sin and y uses −cos.
                float ax0 = (float) Math.sin(a0), az0 = (float) -Math.cos(a0) * yScale;
                float ax1 = (float) Math.sin(a1), az1 = (float) -Math.cos(a1) * yScale;
                buf.addVertex(pose, cx + ax0 * r1, cy + az0 * r1, 0).setColor(edge1);
                buf.addVertex(pose, cx + ax0 * r0, cy + az0 * r0, 0).setColor(edge0);
                buf.addVertex(pose, cx + ax1 * r0, cy + az1 * r0, 0).setColor(edge0);
                buf.addVertex(pose, cx + ax1 * r1, cy + az1 * r1, 0).setColor(edge1);
            }
        }
    }

    /** Precision touchpoint: tiny real disc inside a tight halo. */
    public static void dot(GuiGraphics g, float cx, float cy, float r, int rgb, float a) {
        // The halo is five times the nominal radius at 45 % strength, while the solid core is only
        // half the radius, never below 0.4.
        halo(g, cx, cy, r * 5f, r * 5f, rgb, a * 0.45f);
        GuiShapes.disc(g, cx, cy, Math.max(0.4f, r * 0.5f), Palette.alpha(rgb, Math.min(1f, a)));
    }

    /** Filled diamond accent. */
    public static void diamond(GuiGraphics g, float cx, float cy, float rd, int rgb, float a) {
        // The alpha is mixed into the colour before filling, because fillPoly takes plain colours.
        fillPoly(g, diamondPts(cx, cy, rd), Palette.alpha(rgb, a));
    }

    /** Directional chevron ">" with bright point at (x,y). */
    public static void chevron(GuiGraphics g, float x, float y, float len, double dirRad, int rgb, float a) {
        float dx = (float) Math.cos(dirRad), dy = (float) Math.sin(dirRad);
        // (px,py) is the direction rotated a quarter turn. Both arms start len back along the
        // direction and len out to either side, so each meets the tip at 45°. With dirRad=0, tip
        // (10,0) and len=4, the arms run from (6,4) and (6,−4) to (10,0).
        float px = dy, py = -dx;
        float bx = x - dx * len, by = y - dy * len;
        glow(g, bx - px * len, by - py * len, x, y, 0.8f, rgb, a);
        glow(g, bx + px * len, by + py * len, x, y, 0.8f, rgb, a);
    }

    /**
     * Every composite widget below ends with this call, so its vertices are submitted before the
     * caller draws anything else.
     */
    public static void end(GuiGraphics g) {            // flush the geometry batch
        Draw.endGeom(g);
    }

    // ---------------------------------------------------------------------
    // Typography — tracked text via TrackedText, caps-forced at call sites
    // that want them.
    // ---------------------------------------------------------------------
    public enum Face {
        /**
         * Maps each typographic role onto a UiFonts family; TrackedText receives only the family.
         */
        DISPLAY(UiFonts.Family.DISPLAY),
        SERIF(UiFonts.Family.GARAMOND),
        BODY(UiFonts.Family.BASKERVILLE),
        UI(UiFonts.Family.SANS);
        final UiFonts.Family family;
        Face(UiFonts.Family family) { this.family = family; }
    }

    public static void text(GuiGraphics g, String s, float x, float y, Face f, float size, float track, int rgb, int align) {
        // Without this flush, batched shapes queued earlier could be submitted after the text and
        // paint over it.
        end(g);   // flush the geometry batch before the text draws directly
        // Raise the anchor by 0.35 of the size so the glyphs sit around `y`.
        TrackedText.draw(g, s, x, y - size * 0.35f, f.family, size, track, rgb, align);
    }

    /**
     * Measures with the same family, size and tracking that text uses, so widths line up with what
     * is drawn.
     */
    public static float width(String s, Face f, float size, float track) {
        return TrackedText.width(s, f.family, size, track);
    }

    public static void caps(GuiGraphics g, String s, float x, float y, float size, float track, int rgb, int align) {
        // Upper-cases with the root locale, so the result does not depend on the user's locale
        // rules.
        text(g, s.toUpperCase(Locale.ROOT), x, y, Face.DISPLAY, size, track, rgb, align);
    }

    public static float capsWidth(String s, float size, float track) {
        return width(s.toUpperCase(Locale.ROOT), Face.DISPLAY, size, track);
    }

    /**
     * Draw text scaled down to fit {@code maxWidth}, so long strings never paint
     * through adjacent controls. A non-positive {@code maxWidth} draws unscaled.
     */
    public static void fitted(GuiGraphics g, String s, float x, float y, Face face,
                              float size, float track, int rgb, int align, float maxWidth) {
        float natural = width(s, face, size, track);
        // A non-positive maxWidth turns fitting off, and text that already fits draws at its
        // normal size.
        if (natural <= maxWidth || maxWidth <= 0f) {
            text(g, s, x, y, face, size, track, rgb, align);
            return;
        }
        // Scales uniformly about the anchor point, so alignment stays as requested. A natural
        // width of 120 with maxWidth 90 draws at 0.75, and text's 0.35·size baseline lift shrinks
        // with it.
        float scale = maxWidth / natural;
        g.pose().pushPose();
        g.pose().translate(x, y, 0f);
        g.pose().scale(scale, scale, 1f);
        text(g, s, 0, 0, face, size, track, rgb, align);
        g.pose().popPose();
    }

    /** Per-char tracked text laid out along an arc, centred on {@code midAngle}; {@code above} reverses the direction. */
    public static void arcText(GuiGraphics g, String s, float cx, float cy, float radius,
                               double midAngle, Face f, float size, float track, int rgb, boolean above) {
        // Flushes once up front, because each character goes straight to TrackedText.
        end(g);
        int n = s.length();
        float[] cw = new float[n];
        float total = 0;
        // Each slot is the glyph width plus tracking; the trailing tracking is removed from the
        // total so the string centres on its ink.
        for (int i = 0; i < n; i++) { cw[i] = width(String.valueOf(s.charAt(i)), f, size, 0) + track; total += cw[i]; }
        total -= track;
        float dir = above ? -1 : 1;
        // Arc length divided by radius gives the angle. A 30-unit string on radius 50 spans 0.6
        // rad, so it starts 0.3 rad before midAngle, on the side set by dir.
        double a = midAngle - dir * total / 2 / radius;
        for (int i = 0; i < n; i++) {
            // Places each glyph at the centre of its own slot and turns it a quarter turn from the
            // radius, so it sits tangent to the circle. Tracking and alignment are passed as zero
            // because spacing already comes from the angle.
            double ang = a + dir * (cw[i] - track) / 2 / radius;
            g.pose().pushPose();
            g.pose().translate(cx + radius * (float) Math.cos(ang), cy + radius * (float) Math.sin(ang), 0);
            g.pose().mulPose(Axis.ZP.rotation((float) (ang + dir * Math.PI / 2)));
            TrackedText.draw(g, String.valueOf(s.charAt(i)), 0, 0, f.family, size, 0, rgb, 0);
            g.pose().popPose();
            a += dir * cw[i] / radius;
        }
    }

    // ---------------------------------------------------------------------
    // Chrome ornaments
    // ---------------------------------------------------------------------

    /** Section heading: caps title, rule ending in a diamond, and optional right-aligned meta text. */
    public static void heading(GuiGraphics g, String title, float x, float y, float width, String meta) {
        // The title's measured width sets where the rule may start, eight units after it.
        float titleW = capsWidth(title, 7.0F, 1.6F);
        caps(g, title, x, y, 7.0F, 1.6F, a(SILVER, 0.86F), -1);
        float metaW = 0.0F;
        if (meta != null && !meta.isEmpty()) {
            // The meta width reserves a 10-unit gap so the rule stops short of the right-anchored
            // meta text.
            metaW = width(meta, Face.DISPLAY, 7.5F, 0.6F) + 10.0F;
            text(g, meta, x + width, y, Face.DISPLAY, 7.5F, 0.6F, a(ICE, 0.85F), 1);
        }
        float start = x + titleW + 8.0F;
        float end = x + width - metaW;
        // The rule and end diamond appear only if more than eight units are free. For x=0, width
        // 200, title 40 and meta 30 the rule runs from 48 to 166, with the diamond at 168.
        if (end - start > 8.0F) {
            line(g, start, y - 2.5F, end - 4.0F, y - 2.5F, 0.6F, ICE, 0.16F);
            diamond(g, end - 2.0F, y - 2.5F, 1.6F, ICE, 0.45F);
        }
        end(g);
    }

    /** Label/value row joined by a dotted leader. */
    public static void readout(GuiGraphics g, String label, String value, float x, float y, float width,
                               float valueSize, int valueColor) {
        String l = label.toUpperCase(Locale.ROOT);
        float lw = width(l, Face.DISPLAY, 6.5F, 1.4F);
        float vw = width(value, Face.DISPLAY, valueSize, 0f);
        text(g, l, x, y, Face.DISPLAY, 6.5F, 1.4F, a(SOFT, 0.95F), -1);
        text(g, value, x + width, y + 1f, Face.DISPLAY, valueSize, 0f, valueColor, 1);
        // Places 0.8-unit dots every 3.2 units between the label and the value, with 6 units clear
        // on each side. For a label of 30, a value of 20 and a width of 100 that gives 12 dots.
        for (float px = x + lw + 6f; px < x + width - vw - 6f; px += 3.2f)
            rect(g, px, y - 1.2f, 0.8f, 0.8f, SILVER, 0.30f);
        end(g);
    }

    /** Horizontal meter: faint track, gradient fill with a glowing core and highlight/edge lines. */
    public static void vitalBar(GuiGraphics g, float x, float y, float width, float height,
                                double fraction, int rgb, float alpha) {
        // NaN or infinite fractions become 0, and the result is clamped to [0,1].
        float p = (float) Math.max(0, Math.min(1, Double.isFinite(fraction) ? fraction : 0));
        // The track is drawn before the zero check, so an empty meter still shows its outline.
        line(g, x, y + height / 2f, x + width, y + height / 2f, height, SILVER, 0.16f * alpha);
        if (p <= 0 || width <= 0) return;
        float fill = width * p;
        float cx = x + fill;                       // end of the filled part
        glow(g, x, y + height / 2f, cx, y + height / 2f, 0.85f, rgb, 0.70f * alpha);
        // The gradient goes from the base colour on the left to a 24 % white-lightened tint at the
        // fill end, on top of the glow core.
        hGrad(g, x, y, width * p, height,
                a(rgb, 0.95f * alpha), a(Palette.mix(rgb, WHITE, 0.24f), alpha));
        line(g, x, y + 0.25f, cx, y + 0.25f, 0.5f, WHITE, 0.60f * alpha);
        line(g, x, y + height, cx, y + height, 0.5f, rgb, 0.80f * alpha);
    }

    /** Vital bar + "cur/max" readout. */
    public static void vital(GuiGraphics g, float x, float y, float w, String name, double cur, double max, int rgb) {
        text(g, name.toUpperCase(Locale.ROOT), x, y, Face.DISPLAY, 6.5F, 1.4F, Palette.mix(rgb, WHITE, 0.18F), -1);
        text(g, Fmt.exactPair(cur, max), x + w, y, Face.UI, 8.5F, 0f, a(IVORY, 0.95F), 1);
        float y1 = y + 5f;
        // A non-positive max reads as an empty bar instead of dividing by zero.
        vitalBar(g, x, y1, w, 2.6f, (float) Math.max(0, Math.min(1, max > 0 ? cur / max : 0)), rgb, 1f);
        // Nine ticks mark the tenths below the bar; the bar's ends stand for 0 and 10.
        for (int i = 1; i < 10; i++) line(g, x + w * i / 10, y1 + 3.8f, x + w * i / 10, y1 + 5, 0.5f, SILVER, 0.28f);
        end(g);
    }

    /**
     * Full status gauge: marker, name, exact readout, meter with quarter ticks and a
     * diamond at the fill end. Long names scale down before touching neighbours.
     */
    public static void vitalGauge(GuiGraphics g, float x, float y, float w, String name,
                                  double cur, double max, int rgb, float alpha) {
        String title = name.toUpperCase(Locale.ROOT);
        // The title gets at most 52 % of the width and no more than it needs. With w=200 and a
        // 130-unit title, readoutW=104 and the value may use 74 units, never less than 16.
        float readoutW = Math.min(w * 0.52F, width(title, Face.DISPLAY, 9.2F, 1.05F));
        int lit = Palette.mix(rgb, WHITE, 0.30F);
        diamond(g, x + 1.8F, y - 4.2F, 1.8F, rgb, 0.80F * alpha);
        fitted(g, title, x + 9.0F, y, Face.DISPLAY, 9.2F, 1.05F, a(lit, alpha), -1, readoutW);
        fitted(g, Fmt.exactPair(cur, max), x + w, y, Face.DISPLAY, 10.5F, 0f,
                a(IVORY, alpha), 1, Math.max(16.0F, w - readoutW - 22.0F));
        float barY = y + 6.0F;
        float p = (float) Math.max(0, Math.min(1, max > 0 ? cur / max : 0));
        vitalBar(g, x, barY, w, 2.8F, p, rgb, alpha);
        for (int i = 1; i < 4; i++)
            line(g, x + w * i / 4.0F, barY + 4.0F, x + w * i / 4.0F, barY + 5.5F, 0.6F,
                    rgb, 0.24F * alpha);
        // The marker diamond sits on the fill end and is omitted when the meter is empty.
        if (p > 0) diamond(g, x + w * p, barY + 1.4F, 1.7F, WHITE, 0.9F * alpha);
        end(g);
    }

    /**
     * Stable glyph at cell (x,y), deterministic in {@code seed} — an abstract mark
     * of a few straight strokes drawn with {@link #line}.
     */
    public static void glyph(GuiGraphics g, float x, float y, float sz, int seed, int rgb, float a) {
        // The seed alone sets how many strokes are drawn and where, so the same seed always gives
        // the same mark.
        int n = 2 + (int) (hash(seed) * 3);
        float t = Math.max(0.5f, sz * 0.09f);
        for (int i = 0; i < n; i++) {
            int h1 = (int) (hash(seed * 7 + i * 13) * 12);
            int h2 = (int) (hash(seed * 11 + i * 17 + 5) * 12);
            // An endpoint is chosen by a hash index on a three-column grid: index mod 3 picks the
            // column (−1, 0 or +1 times 0.35·sz), and index/3 picks the row offset in steps of
            // 0.30·sz. Index 7, for example, lands at (x, y+0.15·sz).
            float ax = x + (h1 % 3 - 1) * sz * 0.35f, ay = y + (h1 / 3 - 1.5f) * sz * 0.30f;
            float bx = x + (h2 % 3 - 1) * sz * 0.35f, by = y + (h2 / 3 - 1.5f) * sz * 0.30f;
            // When both endpoints hash to the same cell, a short horizontal tick 0.3·sz wide is
            // drawn instead of a zero-length line.
            if (h1 == h2) line(g, ax - sz * 0.15f, ay, ax + sz * 0.15f, ay, t, rgb, a);
            else line(g, ax, ay, bx, by, t, rgb, a);
        }
    }

    /** Page icon: the page's glyph drawn at (x,y), sized to the box. */
    public static void pageIcon(GuiGraphics g, InventoryPage page,
                                float x, float y, float boxSize,
                                int rgb, float a) {
        // Flushes before handing off to InventoryChrome.glyph. The glyph is drawn at 62 % of the
        // box, with the colour forced opaque and the fade passed separately as a.
        end(g);
        InventoryChrome.glyph(g, page, x, y, boxSize * 0.62f, Palette.alpha(rgb, 1.0f), a);
    }
}
