package com.chad.tensuragui.client.ui;

import com.chad.tensuragui.client.hud.render.GuiShapes;

import net.minecraft.client.gui.GuiGraphics;

/** Procedural art for the sage core: an icosahedron that gathers out of
 *  12 converging particle streaks, and the lock ring drawn around it. */
public final class SageCoreArt {
    private SageCoreArt() {}

    /** The animated properties that drive the core. */
    public record Core(float gather, float faces, float heart, float pulse, float squash, float alpha) {}

    // The 12 unit vertices of an icosahedron.
    private static final float[][] VN = new float[12][];
    static {
        float phi = (float) ((1 + Math.sqrt(5)) / 2);
        float[][] raw = {
            {-1, phi, 0}, {1, phi, 0}, {-1, -phi, 0}, {1, -phi, 0},
            {0, -1, phi}, {0, 1, phi}, {0, -1, -phi}, {0, 1, -phi},
            {phi, 0, -1}, {phi, 0, 1}, {-phi, 0, -1}, {-phi, 0, 1}};
        for (int i = 0; i < 12; i++) {
            float len = (float) Math.sqrt(raw[i][0] * raw[i][0] + raw[i][1] * raw[i][1] + raw[i][2] * raw[i][2]);
            VN[i] = new float[]{raw[i][0] / len, raw[i][1] / len, raw[i][2] / len};
        }
    }
    private static final int[][] EDGES;
    private static final int[][] FACES;
    /** For each edge, the two faces on either side of it — the silhouette
     *  edges are exactly the ones whose sides disagree. */
    private static final int[][] EDGE_FACES;

    private static boolean near(int a, int b) {
        float dx = VN[a][0] - VN[b][0], dy = VN[a][1] - VN[b][1], dz = VN[a][2] - VN[b][2];
        // The threshold is 1.06 squared. Unit edges come to about 1.106 squared (a raw edge of 2
        // over a radius of about 1.902), and the next-shortest chord is about 2.894. So this
        // accepts the 30 edges and nothing else.
        return dx * dx + dy * dy + dz * dz < 1.1235999f; // edges only, not longer chords
    }

    static {
        java.util.List<int[]> edges = new java.util.ArrayList<>();
        java.util.List<int[]> faces = new java.util.ArrayList<>();
        // This yields 30 vertex pairs with i < j. The triple loop below keeps every mutually
        // adjacent triple, which for an icosahedron is exactly the 20 faces.
        for (int i = 0; i < 12; i++) for (int j = i + 1; j < 12; j++) if (near(i, j)) edges.add(new int[]{i, j});
        for (int i = 0; i < 12; i++) for (int j = i + 1; j < 12; j++) for (int k = j + 1; k < 12; k++)
            if (near(i, j) && near(j, k) && near(i, k)) faces.add(new int[]{i, j, k});
        EDGES = edges.toArray(new int[0][]);
        FACES = faces.toArray(new int[0][]);
        EDGE_FACES = new int[EDGES.length][2];
        // s is reset per edge. Every icosahedron edge borders exactly two faces, so both slots are
        // always filled and the lookup in step 4 never reads a default 0 by mistake.
        for (int e = 0, s = 0; e < EDGES.length; e++, s = 0)
            for (int f = 0; f < FACES.length && s < 2; f++)
                if (has(FACES[f], EDGES[e][0]) && has(FACES[f], EDGES[e][1])) EDGE_FACES[e][s++] = f;
    }

    private static boolean has(int[] f, int v) { return f[0] == v || f[1] == v || f[2] == v; }

    // Small stroke glyphs on a 3x4 grid for the ring's rune belt.
    private static final float[][][] RUNES = {
        {{0, 0}, {0, 4}, {3, 2}},
        {{0, 0}, {3, 4}, {0, 4}},
        {{1.5f, 0}, {1.5f, 4}, {0, 2}, {3, 2}},
        {{0, 4}, {1.5f, 0}, {3, 4}},
        {{0, 0}, {3, 0}, {0, 4}, {3, 4}},
        {{0, 2}, {3, 0}, {3, 4}},
    };

    /** Deterministic integer hash mapped to [0, 1]. */
    public static float hash(int i) {
        int h = (i ^ 0x3D) ^ (i >>> 16); h *= 9; h ^= h >>> 4; h *= 0x27D4EB2D; h ^= h >>> 15;
        return (h & 0xFFFFFFFFL) / 4294967296f;
    }

    /** The gather value at which particle k touches down on its vertex. */
    public static float arrive(int k) { return 0.58f + k * 0.035f; }

    /**
     * Rotates about the vertical axis by spin, then tilts about the horizontal axis. The returned
     * z is what the front/back tests use.
     */
    private static float[] turn(float[] v, float spin, float tilt) {
        float x = v[0] * (float) Math.cos(spin) + v[2] * (float) Math.sin(spin);
        float z = -v[0] * (float) Math.sin(spin) + v[2] * (float) Math.cos(spin);
        float y = v[1] * (float) Math.cos(tilt) - z * (float) Math.sin(tilt);
        z = v[1] * (float) Math.sin(tilt) + z * (float) Math.cos(tilt);
        return new float[]{x, y, z};
    }

    private static float outCubic(float t) {
        t = Math.clamp(t, 0, 1);
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }

    private static int face(float a, int rgb) {
        // The alpha is clamped to [0,1] before it replaces the top byte, so out-of-range inputs
        // cannot spill into the colour bits.
        return Math.round(Math.clamp(a, 0, 1) * 255) << 24 | (rgb & 0xFFFFFF);
    }

    /** The whole core. (cx, cy) = the mesh's centre, r = its radius;
     *  squash scales the mesh horizontally. */
    public static void core(GuiGraphics g, float cx, float cy, float r, float time, Core c) {
        float a = c.alpha(); float s = r / 34f; // authored at 34px, everything scales
        if (a <= 0.003f) return;
        // The extra 2.8 rad decays to 0 as time goes from 0 to 1.6. After that the clamp in
        // outCubic holds it at 1, leaving only the steady spin.
        float spin = time * 0.24f + 2.8f * (1 - outCubic(time / 1.6f)); // incoming spin settling
        float tilt = 0.48f + (float) Math.sin(time * 0.13f) * 0.14f;
        float[][] pv = new float[12][];
        float[][] pp = new float[12][];
        for (int k = 0; k < 12; k++) {
            pv[k] = turn(VN[k], spin, tilt);
            // Positive z is toward the viewer. At z = 1 the divisor is 0.84, so near vertices sit
            // about 19% further out than r.
            float f = r / (1 - pv[k][2] * 0.16f); // slight perspective toward the camera
            pp[k] = new float[]{cx + pv[k][0] * f * c.squash(), cy + pv[k][1] * f};
        }
        // While still gathering, particles stream in and the edges grow
        // vertex by vertex.
        boolean attached = c.gather() < 1.4f;
        // 1) Converging particles, each leaving a bounded light trail.
        if (attached) for (int k = 0; k < 12; k++) {
            float at = arrive(k);
            // Each particle flies for 0.45 of gather and lands at arrive(k). Particle 0 starts at
            // gather 0.13, and particle 11 lands at 0.965.
            float t = Math.clamp((c.gather() - (at - 0.45f)) / 0.45f, 0, 1);
            if (t > 0 && t < 1) {
                float ang = (float) Math.atan2(pp[k][1] - cy, pp[k][0] - cx);
                float dist = (float) Math.hypot(pp[k][0] - cx, pp[k][1] - cy);
                float drawT = (float) Math.pow(t, 1.6); // decelerating dock
                float[] lastHead = streak(cx, cy, ang, dist, drawT, s);
                float[] lastTail = lastHead;
                // There are up to 12 trail segments, each 0.028 of drawT behind the previous one.
                // Near t = 0 the loop stops early, so short trails never sample before the start.
                for (int tail = 0; tail < 12; tail++) {
                    float tailT = drawT - (tail + 1) * 0.028f;
                    if (tailT < 0) break;
                    float[] end = streak(cx, cy, ang, dist, tailT, s);
                    float fade = 1 - tail / 12f;
                    Draw.smoothLineGeom(g, lastTail[0], lastTail[1], end[0], end[1],
                            (0.45f + 1.6f * fade) * s, face(0.85f * fade * a, Palette.mix(0xFF63D8FF, 0xFFD8F6FF, fade)));
                    lastTail = end;
                }
                SceneFx.light(g, lastHead[0], lastHead[1], 9f * s, 9f * s, 0xFFD8F6FF, 0.8f * a);
            }
            // The touchdown: a cross flash that shrinks and fades.
            float flash = c.gather() > at ? (float) Math.exp(-(c.gather() - at) * 8f) : 0;
            if (flash > 0.03f) {
                float len = 13f * flash * s;
                Draw.glowLineGeom(g, pp[k][0] - len, pp[k][1], pp[k][0] + len, pp[k][1], s, 0xFFD8F6FF, flash * a);
                Draw.glowLineGeom(g, pp[k][0], pp[k][1] - len, pp[k][0], pp[k][1] + len, s, 0xFFD8F6FF, flash * a);
                SceneFx.light(g, pp[k][0], pp[k][1], (1.5f + flash * 3f) * 5 * s, (1.5f + flash * 3f) * 5 * s, 0xFFD8F6FF, flash * a);
            }
        }
        // 2) A holographic mesh: translucent, shaded, double-sided.
        float[][] fn = new float[FACES.length][];
        for (int f = 0; f < FACES.length; f++) {
            float nx = 0, ny = 0, nz = 0;
            // The mesh is convex and centred on the origin, so the sum of a face's vertices points
            // along its outward normal. n[2] > 0 therefore means the face looks toward the camera.
            for (int v : FACES[f]) { nx += pv[v][0]; ny += pv[v][1]; nz += pv[v][2]; }
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            fn[f] = new float[]{nx / len, ny / len, nz / len};
        }
        if (c.faces() > 0) {
            java.util.List<float[]> tris = new java.util.ArrayList<>();
            for (int f = 0; f < FACES.length; f++) {
                float[] n = fn[f];
                boolean front = n[2] > 0;
                float light = Math.max(0, -n[0] * 0.45f - n[1] * 0.65f + n[2] * 0.61f);
                // The pow term brightens faces as they turn edge-on (n[2] near 0), giving a
                // rim-light look.
                float fill = front ? 0.035f + 0.12f * light + 0.17f * (float) Math.pow(1 - n[2], 3)
                        : 0.022f; // back faces are deliberately visible, much dimmer
                int[] fv = FACES[f];
                // The third vertex is written twice so every entry has the same 8-coordinate
                // layout. The ARGB colour travels as raw float bits in the ninth slot.
                tris.add(new float[]{pp[fv[0]][0], pp[fv[0]][1], pp[fv[1]][0], pp[fv[1]][1],
                        pp[fv[2]][0], pp[fv[2]][1], pp[fv[2]][0], pp[fv[2]][1],
                        Float.intBitsToFloat(face(fill * 2.4f * c.faces() * a, front ? 0xFF63D8FF : 0xFF168BFF))});
            }
            SceneFx.faces(g, tris);
            // 3) A small inner wireframe, counter-rotating inside the core.
            float spin2 = -time * 1.7f * 0.24f + 1;
            float[][] ring2 = new float[12][];
            for (int k = 0; k < 12; k++) {
                float[] w = turn(VN[k], spin2, tilt);
                float f = (r * 0.3f) / (1 - w[2] * 0.16f);
                ring2[k] = new float[]{cx + w[0] * f * c.squash(), cy + w[1] * f};
            }
            for (int[] e : EDGES)
                Draw.smoothLineGeom(g, ring2[e[0]][0], ring2[e[0]][1], ring2[e[1]][0], ring2[e[1]][1],
                        0.7f * s, face(0.5f * c.faces() * a, 0xFFD8F6FF));
        }
        // 4) Edges — silhouette edges (between front and back facets) are luminous.
        for (int e = 0; e < EDGES.length; e++) {
            int i = EDGES[e][0], j = EDGES[e][1];
            // An edge starts 0.04 before its end vertex's particle lands and reaches full length
            // 0.2 later. Edges whose j arrives last finish last.
            float draw = attached
                    ? Math.clamp((c.gather() - (arrive(j) - 0.04f)) / 0.2f, 0, 1)
                    : 1; // grows toward its end vertex as that particle arrives
            if (draw <= 0) continue;
            float x = pp[i][0] + (pp[j][0] - pp[i][0]) * draw;
            float y = pp[i][1] + (pp[j][1] - pp[i][1]) * draw;
            // The face indices come from EDGE_FACES, filled once in the static block. A silhouette
            // edge is one where exactly one neighbouring face is front-facing.
            boolean a1 = fn[EDGE_FACES[e][0]][2] > 0, a2 = fn[EDGE_FACES[e][1]][2] > 0;
            if (a1 != a2) Draw.glowLineGeom(g, pp[i][0], pp[i][1], x, y, 1.1f * s, 0xFFD8F6FF, 0.95f * a);
            else if (a1) Draw.smoothLineGeom(g, pp[i][0], pp[i][1], x, y, 0.9f * s, face(0.8f * a, 0xFF63D8FF));
            else Draw.smoothLineGeom(g, pp[i][0], pp[i][1], x, y, 0.7f * s, face(0.3f * a, 0xFF168BFF));
        }
        // 5) The particles. Front vertices glow larger and brighter than back ones.
        for (int k = 0; k < 12; k++) {
            // Once detached, every vertex glows. While gathering, a vertex glows only after its
            // particle has landed.
            if (!attached || c.gather() >= arrive(k)) {
                boolean front = pv[k][2] > 0;
                SceneFx.light(g, pp[k][0], pp[k][1], (front ? 7f : 4.5f) * s, (front ? 7f : 4.5f) * s,
                        0xFFD8F6FF, (front ? 0.8f : 0.3f) * a);
            }
        }
        // 6) The heart: a pulsing glow with a horizontal and a vertical flare.
        if (c.heart() > 0) {
            // At pulse 0, hr is about 0.97 r. The inner glow is a third of that size.
            float hr = r * 0.44f * (1 + c.pulse() * 0.9f) * 2.2f;
            SceneFx.light(g, cx, cy, hr, hr, 0xFF63D8FF, 0.3f * c.heart() * a);
            SceneFx.light(g, cx, cy, hr * 0.35f, hr * 0.35f, 0xFFD8F6FF, 0.75f * c.heart() * a);
            float outer = r * (1.25f + c.pulse() * 5f), inner = r * (0.42f + c.pulse() * 0.9f);
            float hva = 0.8f * c.heart() * a;
            cross(g, cx, cy, outer, true, s, hva);
            cross(g, cx, cy, inner, false, s * 0.8f, hva);
        }
    }

    /** Streak position: spirals in from far out at t=0 to the vertex at t=1. */
    private static float[] streak(float cx, float cy, float ang, float dist, float t, float s) {
        // u runs from 1 to 0. At t = 0 the point is 570 authored px further out and 2.1 rad
        // around. Both offsets vanish at t = 1, landing on the vertex.
        float u = 1 - t;
        float th = ang + 2.1f * u * u, rr = dist + 570f * s * (float) Math.pow(u, 1.5);
        return new float[]{cx + (float) Math.cos(th) * rr, cy + (float) Math.sin(th) * rr};
    }

    /** A flare: three stacked gradient bars, fading out from the centre,
     *  laid horizontally or vertically. */
    public static void cross(GuiGraphics g, float cx, float cy, float R, boolean north, float s, float a) {
        if (a <= 0.003f || R <= 0) return;
        float[] widths = {s * 8, s * 3.4f, s};
        float[] alphas = {0.09f, 0.22f, 0.85f};
        for (int k = 0; k < widths.length; k++) {
            int col = face(alphas[k] * a, 0xFFD8F6FF);
            // The same colour with zero alpha, so each bar fades to transparent without a hue
            // shift.
            int zero = col & 0x00FFFFFF;
            float w = widths[k];
            if (north) {
                Draw.hGradient(g, cx - R, cy - w / 2, cx, cy + w / 2, zero, col);
                Draw.hGradient(g, cx, cy - w / 2, cx + R, cy + w / 2, col, zero);
            } else {
                Draw.vGradient(g, cx - w / 2, cy - R, cx + w / 2, cy, zero, col);
                Draw.vGradient(g, cx - w / 2, cy, cx + w / 2, cy + R, col, zero);
            }
        }
    }

    /** A soft glowing ring: three stacked rings of decreasing width. */
    public static void glowRing(GuiGraphics g, float cx, float cy, float r,
                                float s, int rgb, float a) {
        if (a <= 0.003f) return;
        float[] widths = {s * 6, s * 2.6f, s};
        float[] alphas = {0.08f, 0.2f, 0.85f};
        for (int k = 0; k < widths.length; k++) {
            // The inner radius is floored at 0 so the widest band still works on very small rings.
            GuiShapes.arcAA(g, cx, cy, Math.max(0, r - widths[k] / 2), r + widths[k] / 2,
                    0, (float) (Math.PI * 2), 0, face(alphas[k] * a, rgb));
        }
    }

    /**
     * The lock ring, authored at 92px and scaled: a glowing rim, 120 ticks
     * that grow in from the top, a turning belt of rune glyphs, an inner
     * hairline, three rotating arcs, a reticle marker on the rim and a
     * spoke with a crawling light.
     *
     * @param angle reticle bearing in screen coords
     * @param frac how far the ring is built, 0 to 1
     */
    public static void ring(GuiGraphics g, float cx, float cy, float r, float time,
                            float alpha, float frac, float angle) {
        if (alpha <= 0.003f) return;
        // All lengths below are in authored pixels times s. For example, r = 46 gives s = 0.5 and
        // halves every width and offset.
        float s = r / 92f; // authored at 92px
        glowRing(g, cx, cy, r, s, 0xFF63D8FF, 0.75f * alpha);
        if (frac <= 0.003f) return;
        int cyanC = face(0.4f * alpha, 0xFF63D8FF);
        for (int i = 0; i < 120; i++) {
            // p is 0 at the top tick (i = 0) and 1 at the bottom (i = 60). As frac grows, the
            // ticks fill down both sides together and meet at the bottom.
            float p = Math.min(i, 120 - i) / 60f;
            if (p > frac) continue;
            float ang = -(float) Math.PI / 2 + i * (float) (2 * Math.PI) / 120f;
            // Every fifth tick is long, so 24 major and 96 minor ticks.
            float len = (i % 5 == 0 ? 5.2f : 2.2f) * s;
            float r0 = r - 5.2f * s, r1 = r0 - len;
            float cosA = (float) Math.cos(ang), sinA = (float) Math.sin(ang);
            Draw.smoothLineGeom(g, cx + cosA * r1, cy + sinA * r1,
                    cx + cosA * r0, cy + sinA * r0, 0.7f * s, cyanC);
        }
        // A slowly turning belt of rune glyphs inside the ticks.
        int cyan2 = face(0.32f * frac * alpha, 0xFF63D8FF);
        for (int k = 0; k < 60; k++) {
            // Slots 9, 19 and so on are skipped, so 54 of the 60 slots carry a glyph.
            if (k % 10 >= 9) continue; // leave a gap every tenth slot
            float ang = k / 60f * (float) (2 * Math.PI) - time * 0.02f;
            float gr = r - 20.0f * s;
            float cs = (float) Math.cos(ang), sn = (float) Math.sin(ang);
            float px = cx + cs * gr, py = cy + sn * gr, ux = -sn, uy = cs;
            // k * 17 + 5 keeps each slot's glyph fixed from frame to frame while neighbouring
            // slots vary.
            float[][] glyph = RUNES[(int) (hash(k * 17 + 5) * 6)];
            for (int s2 = 1; s2 < glyph.length; s2++) {
                float[] p0 = glyph[s2 - 1], p1 = glyph[s2];
                // Glyph points are centred on (1.5, 2) of the 3x4 grid. x runs along the tangent
                // (ux, uy) and y along the radius, so glyphs stay upright relative to the ring as
                // it turns.
                Draw.smoothLineGeom(g,
                        px + ((p0[0] - 1.5f) * ux + (p0[1] - 2f) * cs) * 1.1f * s,
                        py + ((p0[0] - 1.5f) * uy + (p0[1] - 2f) * sn) * 1.1f * s,
                        px + ((p1[0] - 1.5f) * ux + (p1[1] - 2f) * cs) * 1.1f * s,
                        py + ((p1[0] - 1.5f) * uy + (p1[1] - 2f) * sn) * 1.1f * s,
                        0.6f * s, cyan2);
            }
        }
        int glass = face(0.34f * frac * alpha, 0xFF168BFF);
        float midR = r - 31f * s;
        GuiShapes.arcAA(g, cx, cy, midR - 0.35f * s, midR + 0.35f * s, 0, (float) (Math.PI * 2), 0, glass);
        float orR = 60f * s;
        // Each arc spans 2 * span, up to 86 degrees at frac = 1, and shrinks toward its start as
        // frac falls.
        double span = Math.toRadians(43) * frac;
        for (int i = 0; i < 3; i++) {
            // The three arcs are a third of a turn apart and all turn together.
            double a0 = time * 0.12 + i * (float) (Math.PI * 2) / 3f + (float) (Math.PI / 2);
            if (span > 0.001) {
                GuiShapes.arcAA(g, cx, cy, orR - 0.35f * s, orR + 0.35f * s, a0, a0 + 2 * span,
                        0, face(0.42f * frac * alpha, 0xFF63D8FF));
            }
        }

        double baseAng = angle + (float) (Math.PI / 2);
        double halfArc = Math.toRadians(7.5);
        float rW = 1.6f * s;
        float[] wd = {rW * 6, rW * 2.6f, rW};
        float[] wa = {0.08f, 0.2f, 0.85f};
        for (int k = 0; k < wd.length; k++) {
            GuiShapes.arcAA(g, cx, cy, r - wd[k] / 2, r + wd[k] / 2,
                    baseAng - halfArc, baseAng + halfArc, 0, face(wa[k] * frac * alpha, 0xFFD8F6FF));
        }
        float cosT = (float) Math.cos(angle), sinT = (float) Math.sin(angle);
        // a hairline spoke from just outside the body to just inside the reticle
        float sr0 = 42f * s, sr1 = r - 6f * s;
        Draw.smoothLineGeom(g, cx + cosT * sr0, cy + sinT * sr0, cx + cosT * sr1, cy + sinT * sr1,
                0.7f * s, face(0.55f * frac * alpha, 0xFF63D8FF));
        // a light crawling along the spoke
        float rr = sr0 + (sr1 - sr0) * (time * 0.7f % 1f);
        SceneFx.light(g, cx + cosT * rr, cy + sinT * rr, 6.5f * s, 6.5f * s, 0xFFD8F6FF,
                frac * alpha * (float) Math.sin(Math.PI * (time * 0.7f % 1f)));
    }
}
