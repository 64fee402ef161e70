/*
 * Builds fixed page and cover outlines once, then draws an animated book that grows from a
 * semicircle around a spine, with glowing effects and interface pieces that fly to their places on
 * the page. Each outline is traced from lines and Bézier curves, then resampled by arc length to
 * exactly N points. Because every outline has the same length and order, blend can mix any two of
 * them point by point, and fill can pair point i with point N-1-i. Drawing then blends the held
 * semicircle toward the page, cover or stack shapes, turns the result about the fold with
 * perspective, and fills and strokes it. The static array fields are built once when the class
 * loads and never change; every timing value comes from the ChronicleOpening passed to each stage
 * method.
 */
package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SageCoreArt;
import com.chad.tensuragui.client.ui.SceneFx;
import com.chad.tensuragui.client.ui.Sprite;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Mesh construction and drawing for the opening: the held outline morphing into
 *  an open book, the core and its effects, and the turning leaves. Pure
 *  rendering: every value comes from the {@link ChronicleOpening} state it is
 *  handed. */
final class ChronicleOpeningArt {
    private ChronicleOpeningArt() {}

    /**
     * blend, fill and the trace index math assume every outline holds exactly this many points.
     */
    private static final int N = 180;                    // points per outline
    /**
     * project adds the turned distance to this x. book shifts by spineX() minus FOLD, so this axis
     * lands on the spine.
     */
    private static final float FOLD = 630.0f;            // fold axis, page-local
    private static final float TOP = 48.0f;              // page rect top
    private static final float BOTTOM = 676.0f;          // page rect bottom
    private static final float REACH = 552.0f;           // page reach from the axis
    /**
     * Equals 362. Perspective in project and leaf scales heights about this line, and the
     * semicircle is centred on it.
     */
    private static final float MID = (TOP + BOTTOM) / 2.0f;
    private static final float CREST = 5.0f;
    private static final float DIP = 9.0f;
    /**
     * In project, w = EYE / (EYE + s sin phi). For example, s = 552 at phi = pi/2 gives 1900/2452,
     * about 0.775, so the far edge shrinks to about three quarters of its height.
     */
    private static final float EYE = 1900.0f;            // perspective distance

    private static final float PI = (float) Math.PI;

    // ─────────────── outline builders ───────────────

    private static final class Run {
        /**
         * Pen-based polyline builder: each call appends the sampled points after the current pen
         * position, then moves the pen to the segment's end. The start point is never emitted
         * twice.
         */
        private final List<float[]> pts = new ArrayList<>();
        private float x;
        private float y;

        Run move(float px, float py) {
            x = px;
            y = py;
            pts.add(new float[]{x, y});
            return this;
        }

        Run line(float px, float py) {
            // About one point per 6 units, at least 2. A 20-unit line gives ceil(3.33) = 4 points.
            // Sampling starts at i = 1 because the previous call already added the start.
            final int seg = Math.max(2, (int) Math.ceil(Math.hypot(px - x, py - y) / 6.0));
            for (int i = 1; i <= seg; i++) {
                pts.add(new float[]{x + (px - x) * i / seg, y + (py - y) * i / seg});
            }
            x = px;
            y = py;
            return this;
        }

        /**
         * Quadratic Bézier from the pen through control (cx, cy) to (px, py), sampled at 12 even
         * parameter steps.
         */
        Run quad(float cx, float cy, float px, float py) {
            for (int i = 1; i <= 12; i++) {
                final float f = i / 12.0f;
                final float g = 1 - f;
                pts.add(new float[]{
                        g * g * x + 2 * g * f * cx + f * f * px,
                        g * g * y + 2 * g * f * cy + f * f * py});
            }
            x = px;
            y = py;
            return this;
        }

        /**
         * Cubic Bézier with controls (a, b) and (c, d), sampled at 20 even parameter steps.
         */
        Run cubic(float a, float b, float c, float d, float px, float py) {
            for (int i = 1; i <= 20; i++) {
                final float f = i / 20.0f;
                final float g = 1 - f;
                pts.add(new float[]{
                        g * g * g * x + 3 * g * g * f * a + 3 * g * f * f * c + f * f * f * px,
                        g * g * g * y + 3 * g * g * f * b + 3 * g * f * f * d + f * f * f * py});
            }
            x = px;
            y = py;
            return this;
        }

        /**
         * The raw count depends on segment lengths, so callers pass the result through resample
         * before any index pairing.
         */
        float[][] points() {
            return pts.toArray(new float[0][]);
        }
    }

    /** Colour of a filled outline at a fold-local point. */
    private interface Tone {
        /**
         * u and v are outline coordinates before projection, with u measured from the fold. The
         * result is an ARGB colour.
         */
        int at(float u, float v);
    }

    /**
     * Starts at the fold near the top, follows a curved head to the outer edge, rounds both outer
     * corners with radius 7, and returns along the bottom to the fold. Deeper sheets grow by 2.3
     * per index at the bottom and 1.9 per index in reach, so they show beneath the top page. For
     * page 4 that gives a bottom of 685.2 and a reach of 559.6.
     */
    private static float[][] page(int page) {
        final float t = TOP;
        final float b = BOTTOM + 2.3f * page;
        final float r = REACH + 1.9f * page;
        final float c = 7.0f;
        return new Run()
                .move(0, t + 9)
                .cubic(16, t - 1, 40, t - 5, 64, t - 5)
                .cubic(140, t - 5, 250, t, 340, t)
                .line(r - c, t).quad(r, t, r, t + c)
                .line(r, b - c).quad(r, b, r - c, b)
                .line(340, b)
                .cubic(250, b, 140, b - 5, 64, b - 5)
                .cubic(40, b - 5, 16, b - 1, 0, BOTTOM + 9 + 0.9f * page)
                .points();
    }

    /**
     * Rectangle from the fold with rounded outer corners of radius bulge. The inset pulls in the
     * top, bottom and outer edge. Inset 0 gives r 572, top 30 and bottom 700; inset 6.5 gives
     * 565.5, 36.5 and 693.5.
     */
    private static float[][] cover(float inset, float bulge) {
        final float r = REACH + 20 - inset;
        final float t = TOP - 18 + inset;
        final float b = BOTTOM + 24 - inset;
        return new Run()
                .move(0, t)
                .line(r - bulge, t).quad(r, t, r, t + bulge)
                .line(r, b - bulge).quad(r, b, r - bulge, b)
                .line(0, b)
                .points();
    }

    // ─────────────── precomputed outlines ───────────────
    private static final float[][][] PAGE = new float[5][][];
    /**
     * PAGE holds five sheet outlines, with index 0 as the top page and 4 as the deepest. All are
     * filled in the static block below.
     */
    private static final float[][] COVER;
    private static final float[][] TOOLED;

    static {
        for (int p = 0; p < 5; p++) {
            PAGE[p] = resample(page(p), N);
        }
        // The cover and the inset rule tooled into it.
        COVER = resample(cover(0, 15), N);
        TOOLED = resample(cover(6.5f, 10), N);
    }

    /** Index range of the first page's outline that lies near its outer edge. */
    private static final int FREE_FROM;
    private static final int FREE_TO;

    static {
        // Keeps the first and last indices with x beyond 540. leaf uses this range to glow only
        // along the top page's outer edge.
        int from = -1;
        int to = -1;
        for (int i = 0; i < N; i++) {
            if (PAGE[0][i][0] > REACH - 12) {
                if (from < 0) {
                    from = i;
                }
                to = i;
            }
        }
        FREE_FROM = from;
        FREE_TO = to;
    }

    /** Re-spaces an outline by arc length into {@code n} points. */
    private static float[][] resample(float[][] src, int n) {
        // Cumulative arc length: arc[0] stays 0, and the last entry is the total length.
        final float[] arc = new float[src.length];
        for (int i = 1; i < src.length; i++) {
            arc[i] = arc[i - 1] + (float) Math.hypot(src[i][0] - src[i - 1][0], src[i][1] - src[i - 1][1]);
        }
        final float[][] out = new float[n][];
        int j = 1;
        for (int i = 0; i < n; i++) {
            // Targets are spaced evenly from 0 to the total length, so point 0 and point n-1 land
            // on the source endpoints.
            final float target = arc[src.length - 1] * i / (n - 1);
            // Targets only increase, so j only moves forward, and the whole pass is linear in the
            // source length.
            while (j < src.length - 1 && arc[j] < target) {
                j++;
            }
            // The floor of 1e-6 keeps duplicate source points, whose segment length is zero, from
            // dividing by zero.
            final float f = (target - arc[j - 1]) / Math.max(1e-6f, arc[j] - arc[j - 1]);
            out[i] = new float[]{
                    ChronicleOpening.lerp(src[j - 1][0], src[j][0], f),
                    ChronicleOpening.lerp(src[j - 1][1], src[j][1], f)};
        }
        return out;
    }

    /** The held outline: a semicircle about the fold. */
    private static float[][] semicircle(float bulge) {
        // Angles run from -pi/2 to pi/2, so points go from (0, MID - bulge) through (bulge, MID)
        // to (0, MID + bulge). This is the same top-to-bottom order the pages use, so blending by
        // index morphs without crossing.
        final float[][] out = new float[N][];
        for (int i = 0; i < N; i++) {
            final double a = -Math.PI / 2 + Math.PI * i / (N - 1);
            out[i] = new float[]{(float) Math.cos(a) * bulge, MID + (float) Math.sin(a) * bulge};
        }
        return out;
    }

    /**
     * At either end, the input array itself is returned rather than a copy. Callers treat the
     * result as read-only, since it may be a shared static outline. a and b must be the same
     * length.
     */
    private static float[][] blend(float[][] a, float[][] b, float t) {
        if (t <= 0) {
            return a;
        }
        if (t >= 1) {
            return b;
        }
        final float[][] out = new float[a.length][];
        for (int i = 0; i < a.length; i++) {
            out[i] = new float[]{ChronicleOpening.lerp(a[i][0], b[i][0], t), ChronicleOpening.lerp(a[i][1], b[i][1], t)};
        }
        return out;
    }

    /** Turns a fold-local outline by {@code phi} about the fold axis, onto the
     *  given side, and perspective-projects it. */
    private static float[][] project(float[][] in, int side, float phi) {
        // The distance s from the fold turns into a width of s cos phi and a depth of s sin phi.
        // At phi = 0, x = FOLD + side * s, unscaled. At phi = pi/2 every point collapses onto the
        // fold line. side -1 mirrors the result to the left.
        final float[][] out = new float[in.length][];
        final float cp = (float) Math.cos(phi);
        final float sp = (float) Math.sin(phi);
        for (int i = 0; i < in.length; i++) {
            final float s = in[i][0];
            final float w = EYE / (EYE + s * sp);
            out[i] = new float[]{FOLD + side * s * cp * w, MID + (in[i][1] - MID) * w};
        }
        return out;
    }

    /** Fills outline {@code a} as a strip pairing point i with point N-1-i; the
     *  tone is sampled at the matching points of {@code b}. */
    private static void fill(GuiGraphics g, float[][] a, float[][] b, Tone tone) {
        // Each strip entry holds four corner points followed by four ARGB colours stored as float
        // bits. For N = 180 the loop stops at i = 88, which pairs 88 and 89 with 90 and 91, giving
        // 89 quads that meet at the outline's middle.
        final List<float[]> verts = new ArrayList<>(N / 2);
        for (int i = 0; i + 1 <= N - 2 - i; i++) {
            final int i0 = i;
            final int i1 = i + 1;
            final int j0 = N - 2 - i;
            final int j1 = N - 1 - i;
            verts.add(new float[]{
                    a[i0][0], a[i0][1], a[i1][0], a[i1][1], a[j0][0], a[j0][1], a[j1][0], a[j1][1],
                    Float.intBitsToFloat(tone.at(b[i0][0], b[i0][1])),
                    Float.intBitsToFloat(tone.at(b[i1][0], b[i1][1])),
                    Float.intBitsToFloat(tone.at(b[j0][0], b[j0][1])),
                    Float.intBitsToFloat(tone.at(b[j1][0], b[j1][1]))});
        }
        SceneFx.shaded(g, verts);
    }

    private static void stroke(GuiGraphics g, float[][] p, float width, int color) {
        // An unsigned shift gives the alpha byte as 0 to 255. Strokes whose alpha is below 2 are
        // skipped.
        if (color >>> 24 < 2) {
            return;
        }
        // Segment by segment as an open polyline; the last point is not joined back to the first.
        for (int i = 1; i < p.length; i++) {
            Draw.smoothLineGeom(g, p[i - 1][0], p[i - 1][1], p[i][0], p[i][1], width, color);
        }
    }

    /** Page shading: a base tone by distance from the fold, darkened as the page
     *  turns away, with a highlight band that sweeps across as {@code phi} falls. */
    private static int paper(float fu, float phi, float opacity) {
        // u is the fraction of reach from the fold. show rises from 0.22 at the fold to full by u
        // = 0.085. tone adds a bump of up to 0.14 centred at u = 0.105, and drops by up to 0.16
        // beyond u = 0.45.
        final float u = ChronicleOpening.clamp(fu);
        final float show = 0.22f + 0.78f * ChronicleOpening.smooth(u / 0.085f, 0, 1);
        final float tone = 0.76f + 0.14f * (float) Math.exp(-Math.pow((u - 0.105f) / 0.055f, 2))
                - 0.16f * ChronicleOpening.smooth((u - 0.45f) / 0.55f, 0, 1);
        // out is 1 when flat and 0 when upright. head = sin^2(pi * out) peaks at phi = pi/4 and
        // vanishes at both ends. rake moves the band centre from 0.05 of the reach when upright to
        // 0.95 when flat.
        final float out = 1 - phi / (PI / 2);
        final float head = (float) Math.pow(Math.sin(PI * ChronicleOpening.clamp(out)), 2);
        final float rake = ChronicleOpening.lerp(0.05f, 0.95f, out);
        int c = 0xFF050A13;
        c = Palette.mix(c, 0xFF122338, show * tone);
        // Darkening grows as 1 - cos phi: none when flat, 0.55 when the page stands upright.
        c = Palette.mix(c, 0xFF020A18, 0.55f * (1 - (float) Math.cos(phi)));
        c = Palette.mix(c, 0xFF63D8FF, 0.12f * head * Math.max(0, 1 - Math.abs(u - rake) / 0.22f));   // the glaze band
        return Palette.withAlpha(c, opacity);
    }

    // ─────────────── the stages ───────────────

    /** The halo, flare and iris drawn behind the core. */
    static void behind(GuiGraphics g, ChronicleOpening op, float t) {
        // The halo is centred on the spine. The flare cross and the iris ring share one fixed
        // point. The ring only draws while op.iris(t) is positive.
        SceneFx.light(g, op.spineX(), op.spineY(), 299.43997f, 299.43997f,
                0x145AD2, 0.30f * op.halo());
        SageCoreArt.cross(g, 748.5999f, 358.02606f, 621.3675f * op.flare(), true, 1.6f, op.flare());
        final float wave = op.iris(t);
        if (wave > 0) {
            SageCoreArt.glowRing(g, 748.5999f, 358.02606f, wave, 1.6f, 0xFF63D8FF, 0.75f * op.irisAlpha());
        }
    }

    /** The core with its ring, row guides, chosen-row bar, beam, spine cross,
     *  flash, wave, motes and corner glints. */
    static void sage(GuiGraphics g, ChronicleOpening op, int chosen) {
        final float t = op.t;
        final float sx = op.spineX();
        final float sy = op.spineY();
        final float hx = 748.5999f;
        // Rows are spaced 39.945053 apart, so chosen 2 sits 79.89 below the first row.
        final float py = 358.02606f + chosen * 39.945053f;
        final float dy = py - 358.02606f;
        // 18525.68 is 136.10907 squared, the ring radius used below, so dx is the circle's
        // horizontal half-chord at height dy. For chosen 2, dx = sqrt(12143.3), about 110.2, so px
        // is about 638.4. Rows beyond the radius clamp dx to 0.
        final float dx = (float) Math.sqrt(Math.max(0, 18525.68f - dy * dy));
        final float px = hx - dx;   // where the chosen row meets the ring
        // The ring is hidden once folding starts, when book takes over.
        if (!op.folding()) {
            // Angle of the meeting point's direction from the ring's centre line, which points
            // left since -dx is not positive.
            final float yaw = (float) Math.atan2(dy, -dx);
            SageCoreArt.ring(g, sx, sy, 136.10907f, t, op.ring(), op.marks(), yaw);
        }
        SageCoreArt.core(g, sx, sy, 50.30118f, t,
                new SageCoreArt.Core(t, op.coreFaces(), op.coreHeart(), op.corePulse(), op.squash(), op.coreAlpha()));
        // Row guide lines, fading as the rows leave.
        final float rest = 1 - op.rowsOut();
        // Four guides. Nearly zero widths, and guides after the rows have almost left, are
        // skipped.
        for (int r = 0; r < 4; r++) {
            final float wX = 221.91698f * op.rowLine(r);
            final float sy2 = 358.02606f + r * 39.945053f + 14.794465f;
            if (wX > 0.5f && rest > 0.003f) {
                Draw.smoothLineGeom(g, 210.0814f, sy2, 210.0814f + wX, sy2, 1.2f, Palette.withAlpha(0xFF536579, 0.55f * rest));
            }
        }
        // The chosen-row bar grows with the choice.
        Draw.glowLineGeom(g, 183.45137f, py, 183.45137f + 17.753357f * op.chosen(), py, 2.0f, 0xFFD8F6FF, op.chosen());
        // The beam from the rows to the ring, with a spark travelling along it.
        final float beam = op.beam();
        if (beam > 0.003f) {
            final float by = py;
            final float bx0 = 440.87506f;
            final float bx1 = ChronicleOpening.lerp(bx0, px, beam);
            Draw.glowLineGeom(g, bx0, by, bx1, by, 1.2f, 0xFF63D8FF, 0.7f * beam);
            // A small diamond and light mark the meeting point once the beam is more than nine
            // tenths out.
            if (beam > 0.9f) {
                final float s = 5;
                SceneFx.faces(g, List.of(new float[]{px, by - s, px + s, by, px, by + s, px - s, by, Float.intBitsToFloat(Palette.withAlpha(0xFFD8F6FF, beam))}));
                SceneFx.light(g, px, by, 18, 18, 0xFFD8F6FF, 0.8f * beam);
            }
            // The spark loops every 1/0.6, about 1.67 time units. The sine fades it in and out at
            // the beam's ends.
            final float phase = (t * 0.6f) % 1f;
            SceneFx.light(g, ChronicleOpening.lerp(bx0, bx1, phase), by, 9, 9, 0xFFD8F6FF,
                    beam * (float) Math.sin(PI * phase));
        }
        // The spine cross and the glints at its ends.
        final float seal = ChronicleOpening.lerp(136.10907f, 314, op.spineLength());
        final float insignia = op.spineHot() * 1.1f + op.lock() * 0.6f;
        if (insignia > 0.003f) {
            SageCoreArt.cross(g, sx, sy, seal, false, 1.8f, insignia);
            SceneFx.light(g, sx, sy - seal * 0.96f, 11, 11, 0xFFD8F6FF, insignia * 0.55f);
            SceneFx.light(g, sx, sy + seal * 0.96f, 11, 11, 0xFFD8F6FF, insignia * 0.55f);
        }
        // The flash at the spine.
        SceneFx.light(g, sx, sy, 408.3272f, 408.3272f, 0xFFD8F6FF, 0.55f * op.flash());
        SceneFx.light(g, sx, sy, 544.4363f, 544.4363f, 0xFF168BFF, 0.22f * op.flash());
        // The expanding wave: two rings growing out of the core's ring.
        final float wv = op.wave();
        // A negative wave value means no wave. The fade is quadratic, so the rings vanish as wv
        // reaches 1, while outCubic makes them grow fastest early.
        if (wv >= 0) {
            final float fade = (1 - wv) * (1 - wv);
            final float r2 = 136.10907f + 769.3122f * ChronicleOpening.outCubic(wv);
            final float r1 = 136.10907f + 399.45056f * ChronicleOpening.outCubic(wv);
            GuiShapes.arcAA(g, sx, sy, r2 - 0.8f, r2 + 0.8f, 0, 6.283185307179586, 0, Palette.withAlpha(0xFF63D8FF, 0.20f * fade));
            GuiShapes.arcAA(g, sx, sy, r1 - 0.6f, r1 + 0.6f, 0, 6.283185307179586, 0, Palette.withAlpha(0xFF168BFF, 0.14f * fade));
        }
        final float motes = op.motes();
        if (motes > 0.003f) {
            // Each mote's side, spread, height, size and colour come from fixed hashes of its
            // index, so motes keep their identity across frames. With tt = t - 1.12, the clamped
            // sine keeps them invisible before t = 1.12 and after t = 2.52. They drift up 24 units
            // per time unit.
            for (int i = 0; i < 18; i++) {
                final float tt = t - 1.12f;
                final float fwd = SageCoreArt.hash(i * 3 + 1) < 0.5f ? -1.0f : 1.0f;
                final float x0 = sx
                        + fwd * (6 + 221.91698f * SageCoreArt.hash(i * 7 + 3) * ChronicleOpening.outCubic(tt / 1.4f));
                final float y0 = sy + (SageCoreArt.hash(i * 5 + 2) - 0.5f) * 532.6007f
                        - 24 * tt;
                final float size = (1 + SageCoreArt.hash(i * 11 + 4) * 0.7f) * 7.4f;
                final float alpha = motes * (0.35f + 0.4f * SageCoreArt.hash(i * 17 + 6))
                        * (float) Math.sin(PI * ChronicleOpening.clamp(tt / 1.4f));
                SceneFx.light(g, x0, y0, size, size,
                        SageCoreArt.hash(i * 13 + 5) > 0.6f ? 0xFFD8F6FF : 0xFF63D8FF, alpha);
            }
        }
        // Four fixed glints, each with its own alpha from capGlint.
        final float[][] corners = {{67.5f, 39.5f}, {67.5f, 690.5f}, {1192.5f, 39.5f}, {1192.5f, 690.5f}};
        for (int i = 0; i < 4; i++) {
            SceneFx.light(g, corners[i][0], corners[i][1], 16, 16, 0xFFD8F6FF, op.capGlint(i));
        }
    }

    /** The folding book: both halves and the turning leaves. Nothing draws once
     *  folding is over. */
    static void book(GuiGraphics g, ChronicleOpening op) {
        // Moves the page-local fold point (FOLD, MID) onto the spine. The finally block keeps the
        // pose stack balanced even if drawing throws.
        if (!op.folding()) {
            return;
        }
        g.pose().pushPose();
        try {
            g.pose().translate(op.spineX() - FOLD, op.spineY() - MID, 0);
            final float held = op.drawn();
            if (held > 0.003f) {
                // The held semicircle uses the same radius as the core's ring, so the book appears
                // to unfold out of it.
                final float[][] sheet = semicircle(136.10907f);
                final float[][] text = blend(sheet, PAGE[0], op.morph());
                // Left half first (-1), then right (+1).
                for (int side = -1; side <= 1; side += 2) {
                    half(g, op, side, sheet, text, held);
                }
            }
            // Leaves draw after both halves, so they pass over them.
            for (int i = 0; i < 3; i++) {
                leaf(g, op.leaf(i));
            }
        } finally {
            g.pose().popPose();
        }
    }

    /** One half of the book on the given side of the fold. */
    private static void half(GuiGraphics g, ChronicleOpening op, int side, float[][] sheet, float[][] text, float held) {
        // Order matters: cover, sheet stack, top page, edge, trace. Each later layer covers the
        // earlier ones.
        final float phi = op.phi(side);
        // The cover and its tooled rule.
        if (op.coverAlpha() > 0.003f) {
            final float opacity = op.coverAlpha() * held;
            // The fill gradient runs over v from 30 to 700, which are the top and bottom of the
            // cover at inset 0.
            final float[][] shape = blend(text, COVER, op.cover());
            final float[][] pts = project(shape, side, phi);
            fill(g, pts, shape, (u, v) -> Palette.withAlpha(Palette.mix(0xFF08111F, 0xFF03070E, (v - 30.0f) / 670.0f), opacity));
            stroke(g, pts, 1.3f, Palette.withAlpha(0x7D9AB8, 0.55f * opacity));
            final float[][] rule = project(blend(text, TOOLED, op.cover()), side, phi);
            stroke(g, rule, 1.0f, Palette.withAlpha(0x7D9AB8, 0.2f * opacity * op.cover()));
        }
        // The stack of sheets beneath the top page.
        if (op.sheets() > 0.003f) {
            final float opacity = op.sheets() * held;
            // Only the deepest sheet is filled. Its outline and those of sheets 3 to 1 are
            // stroked, with alpha 0.36 - 0.05i: 0.16 for sheet 4 and 0.31 for sheet 1, so nearer
            // sheets are brighter.
            final float[][] base = blend(sheet, PAGE[4], op.morph());
            fill(g, project(base, side, phi), base, (u, v) -> Palette.withAlpha(0x0B192B, opacity));
            for (int i = 4; i >= 1; i--) {
                final float[][] eaten = project(blend(sheet, PAGE[i], op.morph()), side, phi);
                stroke(g, eaten, 0.8f, Palette.withAlpha(0x8FAECB, (0.36f - i * 0.05f) * opacity));
            }
        }
        // Projected once outside the paper check, since the edge and the trace below reuse it.
        final float[][] p = project(text, side, phi);
        if (op.paper() > 0.003f) {
            final float opacity = op.paper() * held;
            fill(g, p, text, (u, v) -> paper(u / REACH, phi, opacity));
        }
        // The page edge.
        final int face = Palette.mix(0xFF63D8FF, 0xFFA3C0DC, op.edgeTone());
        stroke(g, p, 1.05f, Palette.withAlpha(face, op.edge() * held));
        Draw.glowPolylineGeom(g, p, 0, N - 1, 1.4f, face, op.edgeGlow() * held);
        // A trace running along the edge with a fading four-step tail.
        final float c = op.trace(side);
        if (c > 0 && c < 1) {
            // The head index eases along the outline with outCubic. Each tail step covers the 8
            // points behind the previous one, fading 1, 0.75, 0.5, then 0.25. With at = 100, step
            // 0 spans 92 to 100 and step 3 spans 68 to 76. Near the start, indices clamp at 0, and
            // empty spans are skipped by the lo > hi test.
            final int at = Math.round(ChronicleOpening.outCubic(c) * (N - 1));
            final float k = (float) Math.sin(PI * c) * held;
            for (int s = 0; s < 4; s++) {
                final int hi = Math.max(0, at - s * 8 - 8);
                final int lo = Math.max(0, at - s * 8);
                if (lo > hi) {
                    Draw.glowPolylineGeom(g, p, hi, lo, 1.4f, 0xFFD8F6FF, k * (1 - s / 4.0f));
                }
            }
            SceneFx.light(g, p[at][0], p[at][1], 13, 13, 0xFFD8F6FF, k);
        }
    }

    /** One leaf turning across the fold, bending as it goes; its outer edge
     *  glows. */
    private static void leaf(GuiGraphics g, float progress) {
        // Only draws strictly inside (0, 1). phi runs from 0 to pi, so the leaf starts flat on the
        // right and ends flat on the left of the fold.
        if (progress <= 0 || progress >= 1) {
            return;
        }
        final float eased = ChronicleOpening.inOutCubic(progress);
        final float phi = PI * eased;
        // Points further out lag behind by up to 0.38 rad mid-turn, so the leaf bends. A distance
        // of 2800 with a 0.3 depth factor gives gentler perspective than project.
        final float bulge = 0.38f * (float) Math.sin(PI * eased);
        final float fade = (float) Math.sin(PI * progress);
        final float[][] base = PAGE[0];
        final float[][] bent = new float[N][];
        for (int i = 0; i < N; i++) {
            final float s = base[i][0];
            final float psi = phi - bulge * (s / REACH);
            final float as = s * (float) Math.cos(psi);
            final float d = 2800 / (2800 - s * (float) Math.sin(psi) * 0.3f);
            bent[i] = new float[]{FOLD + as * d, MID + (base[i][1] - MID) * d};
        }
        // The leaf brightens as it stands upright, where |sin phi| is 1.
        final int tone = Palette.mix(0xFF122844, 0xFF1E4268, Math.abs((float) Math.sin(phi)));
        fill(g, bent, base, (u, v) -> Palette.withAlpha(Palette.mix(0xFF08111F, tone, u / REACH), 0.4f * fade));
        stroke(g, bent, 1.0f, Palette.withAlpha(0xA3C0DC, 0.16f * fade));
        Draw.glowPolylineGeom(g, bent, FREE_FROM, FREE_TO, 1.1f, 0xFF63D8FF, 0.6f * fade);
    }

    // ─────────────── panel-space effects ───────────────

    /** A cross sweeping over one page at height {@code y}. */
    static void scan(GuiGraphics g, int side, float y, float t) {
        // Only draws strictly inside (0, 1), with alpha peaking at t = 0.5. For the left page, x
        // runs from 90 to 610, so the cross is centred at 350 with a half-length of 220.
        if (t <= 0 || t >= 1) {
            return;
        }
        final float x0 = side < 0 ? 90.0f : 650.0f;
        final float x1 = side < 0 ? 610.0f : 1170.0f;
        SageCoreArt.cross(g, (x0 + x1) / 2, y - 20, (x1 - x0) / 2 - 40, true, 1.4f, 0.5f * (float) Math.sin(PI * t));
    }

    /** Draws {@code work} scaled by {@code sc} about panel point
     *  ({@code at},{@code atY}), which is carried to ({@code offX},{@code offY}). */
    private static void flown(GuiGraphics g, float offX, float offY, float sc, float at, float atY, Runnable work) {
        // Translate, scale, translate back: point (at, atY) maps to (offX, offY), and everything
        // else scales about it. With sc = 1 and the offset equal to the anchor, nothing moves.
        g.pose().pushPose();
        try {
            g.pose().translate(offX, offY, 0);
            g.pose().scale(sc, sc, 1);
            g.pose().translate(-at, -atY, 0);
            work.run();
        } finally {
            g.pose().popPose();
        }
    }

    /** The wordmark, close button, title label and tabs, each flying from its
     *  place at the core to its place on the page. */
    static void chrome(GuiGraphics g, ChronicleOpening op, Rect[] tabs, Component[] labels, Sprite[] glyphs, int chosen) {
        // The same offset book applies, so the flight targets follow the spine.
        final float ex = op.spineX() - FOLD;
        final float ey = op.spineY() - MID;
        final float wmA = op.wordmark();
        final Rect page = ChronicleLayout.LEFT_PAGE;
        if (wmA > 0.02f) {
            ChronicleSkin.text(g, Component.literal("TENSURA"), page.x(), 76, 220, "serif_28", Palette.alpha(0xFFE4EDF7, wmA));
        }
        ChronicleSkin.close(g, ChronicleLayout.CLOSE, false, op.close());
        final float lA = op.label();
        if (lA > 0.02f) {
            final MutableComponent title = Component.translatable("tensura_gui.chronicle.title");
            // Right-aligned to the page, with the width capped at 240.
            final int lx = page.right() - Math.min(240, ChronicleSkin.width(title, "bold_12"));
            final int ly = 82;
            final float fl = op.flyLabel();
            final int lc = Palette.alpha(Palette.mix(0xFF8FF3FF, 0xFF99AFC7, fl), lA);
            // When fl is 0, the label sits at a fixed start point scaled to 0.80. When fl is 1, it
            // sits at its page place, shifted by the spine offset, at full scale.
            flown(g, ChronicleOpening.lerp(210.0814f, lx + ex, fl), ChronicleOpening.lerp(260.30862f, ly + ey, fl),
                    ChronicleOpening.lerp(0.8013668f, 1, fl), lx, ly,
                    () -> ChronicleSkin.right(g, title, page.right(), ly, 240, "bold_12", lc));
        }
        // Stops at the shorter of tabs and labels. glyphs must be at least that long.
        for (int i = 0; i < tabs.length && i < labels.length; i++) {
            final float c = op.rowText(i);
            if (c <= 0.02f) {
                continue;
            }
            final Rect t = tabs[i];
            final float halfW = ChronicleSkin.tabLeft(t, labels[i]);
            final float centreY = t.y() + t.h() / 2.0f;
            final boolean sel = i == chosen;
            final Sprite ic = glyphs[i];
            final Component nm = labels[i];
            final float ua = sel ? op.tabLine() : 0;
            // Each tab starts from the same x and the same row pitch as the row guides in sage, so
            // it leaves from its own row.
            flown(g, ChronicleOpening.lerp(210.0814f, halfW + ex, op.flyX(i)),
                    ChronicleOpening.lerp(358.02606f + i * 39.945053f, centreY + ey, op.flyY(i)),
                    ChronicleOpening.lerp(0.90410614f, 1, op.fly(i)), halfW, centreY,
                    () -> ChronicleSkin.tab(g, t, sel, false, ua, c, ic, nm));
        }
    }

    /** The name under the portrait, flying in and revealed by a downward sweep.
     *  Nothing draws when {@code name} is null. */
    static void name(GuiGraphics g, ChronicleOpening op, Component name) {
        final float nA = op.title();
        // Skips drawing when there is no name or its alpha is at most 0.02.
        if (name == null || nA <= 0.02f) {
            return;
        }
        final float nc = op.flyName();
        final float ex = op.spineX() - FOLD;
        final float ey = op.spineY() - MID;
        final Rect page = ChronicleLayout.LEFT_PAGE;
        // Centred on the page, with the measured width capped at the page width.
        final int nx = page.centerX() - Math.min(page.w(), ChronicleSkin.width(name, "garamond_28")) / 2;
        final int ny = ChronicleLayout.PORTRAIT.bottom() + 18;
        final int nc2 = Palette.alpha(Palette.mix(0xFFF4F1E8, 0xFFE4EDF7, nc), nA);
        // The clip's second coordinate follows op.sweep(-1). The finally block removes the clip
        // even if drawing throws.
        Draw.clip(g, 0, op.sweep(-1), 1260, 727);
        try {
            // The name rises by up to 9 units mid-flight (the sine of pi*nc), while its scale
            // shrinks from 1.585 to 1.
            flown(g, ChronicleOpening.lerp(210.0814f, nx + ex, nc), ChronicleOpening.lerp(288.63998f, ny + ey, nc) - 9 * (float) Math.sin(PI * nc),
                    ChronicleOpening.lerp(1.5851213f, 1, nc), nx, ny,
                    () -> ChronicleSkin.centered(g, name, page.centerX(), ny, page.w(), "garamond_28", nc2));
        } finally {
            Draw.unclip(g);
        }
    }
}
