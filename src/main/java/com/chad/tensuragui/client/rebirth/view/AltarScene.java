package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.art.RebirthArt;
import com.chad.tensuragui.client.rebirth.art.RebirthFonts;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.LightBatch;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.SmoothTex;
import com.chad.tensuragui.client.ui.Sprites;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * The Altar's living pieces: the star-void backdrop, the seal, the arcane seal layers, the soul pillar,
 * the former self, the unknown sigil and the burst. Time-driven; the only state is the starfield cache.
 */
public final class AltarScene {
    private AltarScene() {
    }

    private static int cacheW = -1, cacheH = -1;
    // exclusions the cached starfield was built for; a change rebuilds the star rects and sparkles
    private static List<Rect> cacheExcl = List.of();
    private static final List<Rect> STAR_RECTS = new ArrayList<>();
    private static float[] sparkles = new float[0];   // [x, y, period, phase] per star

    private static void ensureStars(int w, int h, List<Rect> exclusions) {
        // The cache key is the size plus the exclusion list by value; the copy below keeps a
        // caller's later edits to its list from silently matching or invalidating the cache.
        if (w == cacheW && h == cacheH && exclusions.equals(cacheExcl)) return;
        cacheW = w;
        cacheH = h;
        cacheExcl = List.copyOf(exclusions);
        STAR_RECTS.clear();
        // the starfield is drawn only on the complement of the exclusions
        STAR_RECTS.addAll(complement(w, h, cacheExcl));
        // deterministic sparkle scatter; a site is kept only if its 6x6 footprint is clear of the
        // exclusions and it lies at least 3px inside the screen
        long s = 11;
        // One sparkle site per 26000 px² of screen, e.g. 1920x1080 gives round(79.75) = 80
        // candidates; a screen under about 13000 px² gets none.
        int n = Math.round((w * h) / 26000f);
        float[] data = new float[n * 4];
        int k = 0;
        for (int i = 0; i < n; i++) {
            // 32-bit linear congruential step, masked so the long stays in 0..2^32-1; dividing by
            // 2^32 below gives a value in [0, 1).
            s = (s * 1664525 + 1013904223) & 0xffffffffL;
            int cx = (int) Math.floor(s / 4_294_967_296.0 * w);
            s = (s * 1664525 + 1013904223) & 0xffffffffL;
            int cy = (int) Math.floor(s / 4_294_967_296.0 * h);
            s = (s * 1664525 + 1013904223) & 0xffffffffL;
            double r = s / 4_294_967_296.0;
            // Rejected sites still consume their three draws, so the kept set stays the same for a
            // given size and exclusion list.
            if (!outside(cx - 3, cy - 3, 6f, 6f, cacheExcl) || cx < 3 || cy < 3 || cx > w - 3 || cy > h - 3)
                continue;
            // Only r < 0.1 twinkles, with a period of 3000..6000 ms; a period of 0 marks a steady
            // star for the draw loop.
            float period = r < 0.1 ? (float) (3000.0 + r * 30_000.0) : 0; // 10% twinkle, per-star period
            data[k++] = cx;
            data[k++] = cy;
            data[k++] = period;
            // Phase offset in milliseconds added to t, spreading the twinkles so they do not pulse
            // in step.
            data[k++] = (float) (r * 7919);
        }
        // Trim to the sites actually kept; the length stays a multiple of 4.
        sparkles = new float[k];
        System.arraycopy(data, 0, sparkles, 0, k);
    }

    private static boolean outside(float x, float y, float w, float h, List<Rect> ex) {
        // Open-interval overlap test: a box that only touches an exclusion edge counts as outside.
        for (Rect e : ex) if (x < e.right() && x + w > e.x() && y < e.bottom() && y + h > e.y()) return false;
        return true;
    }

    /** Rect cover of the screen minus the exclusions, built band by band along the exclusion edges. */
    static List<Rect> complement(int w, int h, List<Rect> ex) {
        List<Rect> out = new ArrayList<>();
        java.util.List<Integer> ys = new java.util.ArrayList<>();
        ys.add(0);
        ys.add(h);
        for (Rect e : ex) {
            // Empty exclusions neither add band edges nor cut gaps.
            if (e.isEmpty()) continue;
            // Band edges are clamped to [0, h], so exclusions partly off screen still split bands
            // at the screen border.
            ys.add(Math.max(0, Math.min(h, e.y())));
            ys.add(Math.max(0, Math.min(h, e.bottom())));
        }
        // The TreeSet sorts the edges and drops duplicates, so each band is a distinct non-empty y
        // range.
        List<Integer> bands = new java.util.ArrayList<>(new java.util.TreeSet<>(ys));
        // consecutive bands with identical x-gaps are merged into taller rects
        List<int[]> prev = new java.util.ArrayList<>();
        List<Rect> prevRows = new java.util.ArrayList<>();
        for (int i = 0; i + 1 < bands.size(); i++) {
            int y0 = bands.get(i), y1 = bands.get(i + 1);
            if (y1 <= y0) continue;
            List<int[]> cut = new java.util.ArrayList<>();
            for (Rect e : ex) {
                // An exclusion cuts a band only if it spans the whole band; this holds for every
                // overlapping exclusion because all of their top and bottom edges are band edges.
                if (!e.isEmpty() && e.y() <= y0 && e.bottom() >= y1)
                    cut.add(new int[]{Math.max(0, e.x()), Math.min(w, e.right())});
            }
            // The gaps are found by a left-to-right sweep, so the cuts must be sorted by start;
            // overlapping cuts are absorbed by the max on the cursor.
            cut.sort((a, b) -> Integer.compare(a[0], b[0]));
            List<int[]> keep = new java.util.ArrayList<>();
            int cursor = 0;
            for (int[] iv : cut) {
                if (iv[0] > cursor) keep.add(new int[]{cursor, iv[0]});
                cursor = Math.max(cursor, iv[1]);
            }
            if (cursor < w) keep.add(new int[]{cursor, w});
            // Same gaps as the previous band: grow the previous rects downward instead of adding
            // new ones, which keeps the cover to as few rects as possible.
            if (sameIntervals(keep, prev) && !prevRows.isEmpty()) {
                for (int j = 0; j < prevRows.size(); j++) {
                    Rect r = prevRows.get(j);
                    Rect taller = new Rect(r.x(), r.y(), r.w(), r.h() + (y1 - y0));
                    // indexOf relies on Rect equality; two equal rects in one band would both
                    // resolve to the first, though gaps in one band never coincide.
                    out.set(out.indexOf(r), taller);
                    prevRows.set(j, taller);
                }
            } else {
                prevRows = new java.util.ArrayList<>();
                for (int[] iv : keep) {
                    Rect r = new Rect(iv[0], y0, iv[1] - iv[0], y1 - y0);
                    out.add(r);
                    prevRows.add(r);
                }
                // prev changes only when new rects are started, so it always describes prevRows.
                prev = keep;
            }
        }
        return out;
    }

    private static boolean sameIntervals(List<int[]> a, List<int[]> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++)
            if (a.get(i)[0] != b.get(i)[0] || a.get(i)[1] != b.get(i)[1]) return false;
        return true;
    }

    /** The star-void backdrop over the whole screen: the void painting, the starfield on the gaps
     *  between the {@code exclusions}, and twinkling sparkles (twinkle stops under reduced motion). */
    public static void backdrop(GuiGraphics g, int w, int h, float cx, float cy, List<Rect> exclusions, long t) {
        backdrop(g, w, h, cx, cy, exclusions, t, 1.0f, true);
    }

    /** @param depth scales the starfield alpha; @param chamber draws the faint world ring */
    public static void backdrop(GuiGraphics g, int w, int h, float cx, float cy, List<Rect> exclusions, long t,
                                float depth, boolean chamber) {
        // Opaque base under the translucent art; the painting may not cover every pixel.
        GuiShapes.rect(g, 0, 0, w, h, 0xFF010206);        // void floor (full screen so nothing peeks)
        Draw.endGeom(g); // raw-POSITION_COLOR vertices — close the batch before the textured quads below
        Draw.tex(g, RebirthArt.VOID_BACKDROP, 0, 0, w, h, 1f);
        if (chamber) {
            float rr = 0.47f * Math.min(w, h);
            Draw.tex(g, RebirthArt.WORLD_RING, cx - rr, cy - rr, rr * 2, rr * 2, 0.09f);
        }
        float starAlpha = depth * 0.7f;
        // Nothing of the starfield would show, so the cache is not even rebuilt.
        if (starAlpha <= 0.01f) return;
        ensureStars(w, h, exclusions);
        // Tint only when dimmed; the finally block restores white so later draws are not left
        // faded.
        if (starAlpha < 0.999f) g.setColor(1f, 1f, 1f, starAlpha);
        try {
            for (int i = 0; i < STAR_RECTS.size(); i++) {
                Rect rr = STAR_RECTS.get(i);
                Draw.sprite(g, RebirthArt.STARFIELD, rr.x(), rr.y(), rr.w(), rr.h());
            }
        } finally {
            if (starAlpha < 0.999f) g.setColor(1f, 1f, 1f, 1f);
        }
        // only stars with a period twinkle, on absolute time
        boolean frozen = Motion.reduced();
        // Step by 4: each star is [x, y, period, phase].
        for (int i = 0; i + 3 < sparkles.length; i += 4) {
            float a = starAlpha;
            if (sparkles[i + 2] > 0 && !frozen) {
                double period = sparkles[i + 2];
                // Cosine wave from 0 to 1 over one period, scaled to 0.35..1 of the star alpha, so
                // a twinkling star never fully vanishes.
                a *= (float) (0.35 + 0.65 * (0.5 - 0.5 * Math.cos(2 * Math.PI * ((t + sparkles[i + 3]) % period / period))));
            }
            if (a > 0.02f)
                Draw.sprite(g, RebirthArt.SPARKLE, (int) sparkles[i] - 2, (int) sparkles[i + 1] - 2, 5, 5, a);
        }
    }

    /** Vertical squash of the seal ellipses. */
    public static final float TILT_GRAND = 0.22f;
    public static final float TILT = 0.18f;

    public static void seal(GuiGraphics g, float cx, float cy, float r, float selectedProgress, long t) {
        seal(g, cx, cy, r, selectedProgress, t, 1f);
    }

    /** The astral hero art, centred on {@code cx}, from {@code topY} down. */
    public static void astralHero(GuiGraphics g, float cx, float footY, float w, float topY, float alpha) {
        int iw = Math.max(1, Math.round(w));
        // Height is the foot-to-top span divided by 0.837, so the top 83.7% of the art fits
        // between topY and footY and the rest runs past the foot.
        int ih = Math.max(1, Math.round((footY - topY) / 0.837f));
        Draw.texture(g,
                ResourceLocation.fromNamespaceAndPath("tensura_gui", "textures/gui/rebirth/astral_hero.png"),
                Math.round(cx - w / 2f), Math.round(topY), iw, ih, 1254, 1254, Palette.alpha(0xFFFFFFFF, 0.66f * alpha));
    }

    /** The world ring behind a portrait, flanked by two soul pillars. */
    public static void portraitRing(GuiGraphics g, float cx, float footY, float w, float topY) {
        // The ring radius is capped by half the width less a 10px margin and by 0.75 of the figure
        // height, with a 1px floor so the draw is never degenerate.
        float rr = Math.max(1f, Math.min(w / 2f - 10f, (footY - topY) * 0.75f));
        float ringY = footY - rr * 0.72f;
        Draw.tex(g, RebirthArt.WORLD_RING, cx - rr, topY - 4, rr * 2, footY - topY + 24, 0.75f);
        // The pillars stand 10px inside the ring edge on both sides; t of 0 is passed and the
        // pillar pulse comes from Motion.
        pillar(g, cx - rr + 10, topY + 25, footY, 0.4f, 0L);
        pillar(g, cx + rr - 10, topY + 25, footY, 0.4f, 0L);
    }

    /** The seal disc: a glow plate that crossfades violet → gold with {@code selectedProgress}, the slowly
     *  spinning seal squashed to {@link #TILT}, an inner ellipse ring and the contact shadow. */
    public static void seal(GuiGraphics g, float cx, float cy, float r, float selectedProgress, long t, float alpha) {
        // A radius of 1px or less, or near-zero alpha, draws nothing.
        if (r <= 1 || alpha <= 0.01f) return;
        float shh = TILT * r;
        // glow plate: violet for unselected, gold for selected
        {
            float gx = cx - r - 20, gy = cy - shh - 10, gw = 2 * r + 40, gh = 2 * shh + 24;
            // The violet plate fades as the gold one rises, giving a crossfade at selectedProgress
            // 0..1.
            Draw.tex(g, RebirthArt.SEAL_GLOW, gx, gy, gw, gh, 0.65f * (1f - selectedProgress) * alpha);
            if (selectedProgress > 0.01f)
                Draw.tex(g, Sprites.Smooth.GLOW_GOLD, gx, gy, gw, gh, 0.6f * selectedProgress * alpha);
        }
        // seal — slow ambient spin; colour = unselected → selected
        int col = Palette.mix(0xFF6FD8FF, 0xFFFFD76A, selectedProgress);
        // Alpha runs from 0.9 unselected to 1.0 selected, times the caller's alpha.
        col = Palette.withAlpha(col, (0.9f + 0.1f * selectedProgress) * alpha);
        float rot = Motion.rotation(90_000);
        g.pose().pushPose();
        try {
            g.pose().translate(cx, cy, 0);
            // Scale before rotate, so the seal spins in its own plane and is then squashed into
            // the tilted ellipse.
            g.pose().scale(1f, TILT, 1f);
            if (rot != 0) g.pose().mulPose(Axis.ZP.rotationDegrees(rot));
            Draw.tex(g, RebirthArt.SEAL, -r, -r, 2 * r, 2 * r, col);
        } finally {
            g.pose().popPose();
        }
        // Inner ring sized to the seal but capped at 56 x 10 px, e.g. r = 100 gives 36 x 6.4.
        Draw.ellipseRing(g, cx, cy, Math.min(56, r * 0.36f), Math.min(10, r * 0.064f), 1.1f,
                Palette.alpha(0xFF75F0FF, alpha));
        shadow(g, cx, cy, r, alpha);
    }

    private static void shadow(GuiGraphics g, float cx, float cy, float r, float alpha) {
        float sw = Math.min(24, r * 0.16f);
        g.pose().pushPose();
        try {
            g.pose().translate(cx, cy + 1, 0);
            // Squashes the disc to a fixed 3.5px half-height whatever the shadow width.
            g.pose().scale(1, 3.5f / sw, 1);
            GuiShapes.disc(g, 0, 0, sw, Palette.alpha(0x73000000, alpha));
            // Flushed inside the pose push so the disc vertices are emitted before the matrix is
            // restored.
            Draw.endGeom(g); // flush the raw-POSITION_COLOR geometry before the textured layers
        } finally {
            g.pose().popPose();
        }
    }

    // ================= Arcane seal =================
    // Rotating rune rings, shockwave rings, a wall of light streaks, climbing motes and tilted orbits,
    // split into a back layer and a front layer so figures can stand between them.

    private static final int WALL_N = 56, MOTE_N = 40;
    private static final float[] WALL = new float[WALL_N * 3];   // speed, phase, length
    private static final float[] MOTE = new float[MOTE_N * 7];   // baseAngle, radius, climbRate, lifePhase, size, driftSpeed, climbScale
    private static final float[][] ORBITS = {
            {1.05f, 0.42f, 0.58f, 1.70f, 0f}, {-0.85f, -0.31f, 0.66f, -1.20f, 2f}};   // tilt, spin speed, radius scale, bead speed, spin phase
    private static final float RING_RF = 0.84f;   // texture ellipse ratio
    /**
     * Pushed forward in z so the front layer draws over entities rendered between the two layers.
     */
    private static final float FRONT_Z = 300;     // front layer floats over materialized entities
    private static final int ORBIT_SEG = 96;
    /**
     * Shared scratch for orbitAt; it is overwritten on every call, so read it before the next
     * call.
     */
    private static final float[] P = new float[3];   // orbit-point out-param: {screenX, screenY, depth} — no per-point alloc

    static {
        // A fixed seed gives the same wall and motes on every run.
        long s = 3;
        float[] tab = new float[WALL.length + MOTE.length];
        // The table is used in WALL-then-MOTE order, and the index q must end exactly at
        // tab.length.
        for (int i = 0; i < tab.length; i++) {  // deterministic random table
            s = (s * 1664525 + 1013904223) & 0xffffffffL;
            tab[i] = (float) (s / 4_294_967_296.0);
        }
        int q = 0;
        for (int i = 0; i < WALL.length; i += 3) {
            WALL[i] = 0.6f + tab[q++] * 1.6f;
            WALL[i + 1] = tab[q++] * 6.2832f;
            WALL[i + 2] = 0.45f + tab[q++] * 0.55f;
        }
        for (int i = 0; i < MOTE.length; i += 7) {
            MOTE[i] = tab[q++] * 6.2832f;           // base angle
            MOTE[i + 1] = 0.15f + tab[q++] * 0.80f; // radius fraction of the ring
            MOTE[i + 2] = 0.10f + tab[q++] * 0.16f; // climb rate over life
            MOTE[i + 3] = tab[q++];                  // life phase
            MOTE[i + 4] = 1.2f + tab[q++] * 2.2f;   // size
            MOTE[i + 5] = (tab[q++] - 0.5f) * 0.6f; // angular drift
            MOTE[i + 6] = 0.6f + tab[q++] * 0.5f;   // climb height scale
        }
    }

    /**
     * The BACK layer of the arcane seal — everything behind the materialized entities.
     * {@code r} = seal radius; {@code rf} = vertical squash; {@code lift} = how far the motes climb.
     */
    public static void arcaneBack(GuiGraphics g, float cx, float cy, float r, float rf, float lift,
                                  float selectedProgress, float alpha) {
        if (r <= 1 || alpha <= 0.01f) return;
        boolean reduced = Motion.reduced();
        float a = alpha;
        float rx = rf * r;
        // Sizes scale with the seal, taking 168 as the reference radius, so r = 84 halves every
        // stroke and dot.
        float px = r / 168f;                    // pixel-grid unit
        float c = Motion.seconds();
        float pulse = Motion.pulse(2400, 1f);
        int col = Palette.mix(0xFF6FD8FF, 0xFFFFD76A, selectedProgress);

        // glow plate, as in seal()
        float pgx = cx - r - 20, pgy = cy - rx - 10, pgw = 2 * r + 40, pgh = 2 * rx + 24;
        Draw.tex(g, RebirthArt.SEAL_GLOW, pgx, pgy, pgw, pgh, 0.65f * (1f - selectedProgress) * a);
        if (selectedProgress > 0.01f)
            Draw.tex(g, Sprites.Smooth.GLOW_GOLD, pgx, pgy, pgw, pgh, 0.60f * selectedProgress * a);

        // four rune rings, alternating spin directions at different speeds
        ring(g, RebirthArt.SEAL_OUTER, cx, cy, r, rf, Motion.rotation(120_000), col, 0.95f * a);
        ring(g, RebirthArt.SEAL_RUNES, cx, cy, r, rf, -Motion.rotation(80_000), col, 0.90f * a);
        ring(g, RebirthArt.SEAL_STAR, cx, cy, r, rf, Motion.rotation(45_000), col, a);
        ring(g, RebirthArt.SEAL_CORE, cx, cy, r, rf, -Motion.rotation(30_000), col, (0.75f + 0.25f * pulse) * a);

        // two staggered ellipse rings expand outward and fade
        if (!reduced) {
            for (int k2 = 0; k2 < 2; k2++) {
                // The two rings are half a cycle apart, each 3.2 s long; a ring expands from 0.16r
                // to 1.18r while its alpha falls with fade squared.
                float ph2 = (c / 3.2f + k2 * 0.5f) % 1f;
                float fade = 1f - ph2;
                float rr = r * (0.16f + ph2 * 1.02f);
                Draw.ellipseRing(g, cx, cy, rr, rr * rf, (0.6f + 1.4f * fade) * px,
                        Palette.withAlpha(col, 0.5f * fade * fade * a));
            }
        }
        shadow(g, cx, cy, r, a);

        // The comets, back motes and back beads share one mote batch, which must end before the
        // wall opens its own batch.
        LightBatch.begin(g, RebirthArt.SEAL_MOTE);
        if (!reduced) {
            float fr = r * 0.965f;
            for (int k2 = 0; k2 < 3; k2++) {
                // Even comets run clockwise and odd ones counter-clockwise, at 0.55, 0.72 and 0.89
                // rad/s.
                int dir = (k2 & 1) == 0 ? 1 : -1;
                float a0 = dir * c * (0.55f + k2 * 0.17f) + k2 * 2.1f;
                for (int k3 = 0; k3 < 7; k3++) {   // short comet: white head, fading tail
                    float aa = a0 - dir * k3 * 0.05f;
                    float fade = 1f - k3 / 7f;
                    LightBatch.dot(g, cx + (float) Math.cos(aa) * fr, cy + (float) Math.sin(aa) * fr * rf,
                            (k3 == 0 ? 3.4f : 0.6f + 2.6f * fade) * px,
                            k3 == 0 ? 0xFFFFFF : col, (k3 == 0 ? 1f : 0.8f * fade * fade) * a);
                }
            }
        }

        // Motes are drawn under reduced motion too; they are only frozen in time if
        // Motion.seconds() is.
        sealMotes(g, cx, cy, r, rf, lift, px, col, a, c, false);

        beads(g, cx, cy, rf, lift, px, col, a, c, false);
        // End the mote batch before wall() begins its streak batch.
        LightBatch.end();

        wall(g, cx, cy, r, rf, lift, col, a, c, false);
        orbits(g, cx, cy, rf, lift, px, col, a, c, false);
    }

    /** The FRONT layer: the front halves of the wall, motes and orbits, over the figures. */
    public static void arcaneFront(GuiGraphics g, float cx, float cy, float r, float rf, float lift,
                                   float selectedProgress, float alpha) {
        if (r <= 1 || alpha <= 0.01f) return;
        float a = alpha;
        float px = r / 168f;
        float c = Motion.seconds();
        int col = Palette.mix(0xFF6FD8FF, 0xFFFFD76A, selectedProgress);
        g.pose().pushPose();
        try {
            // Only the pose shifts in z; the front helpers are the back ones with front = true, so
            // each element is split between the layers by the sign of its depth.
            g.pose().translate(0, 0, FRONT_Z);
            orbits(g, cx, cy, rf, lift, px, col, a, c, true);
            LightBatch.begin(g, RebirthArt.SEAL_MOTE);
            sealMotes(g, cx, cy, r, rf, lift, px, col, a, c, true);
            beads(g, cx, cy, rf, lift, px, col, a, c, true);
            LightBatch.end();
            wall(g, cx, cy, r, rf, lift, col, a, c, true);
        } finally {
            g.pose().popPose();
        }
    }

    /** One rune ring: squashed by {@code rf}, rotated by {@code zdeg}, drawn in {@code col} plus a
     *  30% white pass. @param a ring alpha 0..1 */
    private static void ring(GuiGraphics g, SmoothTex rt, float cx, float cy, float r, float rf,
                             float zdeg, int col, float a) {
        // The ring art fills only RING_RF of its texture, so the quad is enlarged by 1/0.84 to
        // make the visible ring radius r.
        float hw = r / RING_RF;
        g.pose().pushPose();
        try {
            g.pose().translate(cx, cy, 0);
            g.pose().scale(1, rf, 1);
            if (zdeg != 0) g.pose().mulPose(Axis.ZP.rotationDegrees(zdeg));
            LightBatch.begin(g, rt);
            LightBatch.quad(g, -hw, -hw, 2 * hw, 2 * hw, col, a);
            // A second 30% white pass over the same quad brightens the tinted ring toward white.
            LightBatch.quad(g, -hw, -hw, 2 * hw, 2 * hw, 0xFFFFFF, 0.30f * a);
            LightBatch.end();
        } finally {
            g.pose().popPose();
        }
    }

    /** Light streaks rising from a ring around the seal; front=true draws the near half. */
    private static void wall(GuiGraphics g, float cx, float cy, float r, float rf, float lift,
                             int col, float a, float c, boolean front) {
        float band = r * 0.72f;
        LightBatch.begin(g, RebirthArt.SEAL_STREAK);
        for (int i = 0; i < WALL_N; i++) {
            double th = 2 * Math.PI * i / WALL_N + c * 0.08;
            float dy = (float) Math.sin(th);
            // sin > 0 is the lower, nearer side of the squashed ring; streaks exactly at 0 go to
            // the back layer.
            if ((dy > 0) != front) continue;     // near half in front, far half behind
            float w1 = 0.5f + 0.5f * (float) Math.sin(c * WALL[i * 3] + WALL[i * 3 + 1]);
            // Streak height runs from 25% to 95% of lift, driven by the per-streak length and the
            // sinusoidal wave w1.
            float h = lift * 0.95f * (0.25f + 0.75f * WALL[i * 3 + 2] * w1);
            float w = r * 0.05f * (0.6f + 0.4f * WALL[i * 3 + 2]);
            LightBatch.quad(g, cx + (float) Math.cos(th) * band - w / 2, cy + dy * band * rf - h,
                    w, h, col, (front ? 0.20f : 0.36f) * (0.35f + 0.65f * w1) * a);
        }
        LightBatch.end();
    }

    /** Motes that drift around the seal while climbing, fading in and out over a per-mote life cycle. */
    private static void sealMotes(GuiGraphics g, float cx, float cy, float r, float rf, float lift, float px,
                                  int col, float a, float c, boolean front) {
        for (int i = 0; i < MOTE_N; i++) {
            float ang = MOTE[i * 7] + c * MOTE[i * 7 + 5];
            float dy = (float) Math.sin(ang);
            // Same near/far split as the wall, by the sine of the mote's current angle.
            if ((dy > 0) != front) continue;
            // Each mote repeats a 0..1 life cycle: it climbs, pulls inward by up to 25%, and its
            // alpha sin(pi*life)^1.5 is zero at both ends.
            float life = (c * MOTE[i * 7 + 2] + MOTE[i * 7 + 3]) % 1f;
            float rr = r * MOTE[i * 7 + 1] * (1f - life * 0.25f);
            LightBatch.dot(g, cx + (float) Math.cos(ang) * rr, cy + dy * rr * rf - life * lift * 1.15f * MOTE[i * 7 + 6],
                    MOTE[i * 7 + 4] * px, col, (float) Math.pow(Math.sin(Math.PI * life), 1.5) * 0.9f * a);
        }
    }

    /** One point of a tilted orbit at angle {@code th}, spun about the vertical axis over time and
     *  projected with the seal's squash; writes {screenX, screenY, depth} to {@link #P}. */
    private static void orbitAt(float[] orbit, double th,
                                float cx, float cy, float r, float rf, float c) {
        double spin = c * orbit[1] + orbit[4];
        // The viewing angle's cosine for a squash of rf taken as its sine, e.g. rf = 0.18 gives
        // about 0.984; rf above 1 gives NaN.
        float cos = (float) Math.sqrt(1 - rf * rf);
        float ax = r * (float) (Math.cos(th) * Math.cos(orbit[0]));
        float ay = r * (float) (Math.cos(th) * Math.sin(orbit[0]));
        float az = r * (float) Math.sin(th);
        // Rotate the tilted circle about the vertical axis by spin; dz is the rotated component
        // toward the viewer.
        float dz = -ax * (float) Math.sin(spin) + az * (float) Math.cos(spin);
        P[0] = cx + ax * (float) Math.cos(spin) + az * (float) Math.sin(spin);
        P[1] = cy - ay * cos + dz * rf;
        // A positive depth is toward the viewer and is drawn in the front layer.
        P[2] = dz * cos + ay * rf;   // depth
    }

    /** The orbit lines, each segment drawn in the layer matching its depth sign. */
    private static void orbits(GuiGraphics g, float cx, float cy, float rf, float lift, float px,
                               int col, float a, float c, boolean front) {
        // The orbits are centred above the seal at about half the lift height.
        float ey = cy - lift * 0.52f;
        int trail = Palette.withAlpha(col, (front ? 0.16f : 0.08f) * a);
        int head = Palette.withAlpha(col, (front ? 0.90f : 0.42f) * a);
        for (float[] orbit : ORBITS) {
            float pz = 0, px_ = 0, py = 0;
            // ORBIT_SEG + 1 points close the loop; the segment ending at point 0 is drawn from the
            // last step.
            for (int sEg = 0; sEg <= ORBIT_SEG; sEg++) {
                orbitAt(orbit, 2 * Math.PI * sEg / ORBIT_SEG,
                        cx, ey, lift * orbit[2], rf, c);
                // Segment depth is the sum of both endpoint depths; its sign picks the layer, so
                // each segment is drawn exactly once.
                if (sEg > 0 && (pz + P[2] > 0) == front) {
                    GuiShapes.lineAA(g, px_, py, P[0], P[1], 3 * px, trail);   // soft trail
                    GuiShapes.lineAA(g, px_, py, P[0], P[1], 0.9f * px, head); // crisp line
                }
                px_ = P[0];
                py = P[1];
                pz = P[2];
            }
        }
        // lineAA emits raw geometry, which must be flushed before later textured draws.
        Draw.endGeom(g);
    }

    /** The bright beads riding the orbits. */
    private static void beads(GuiGraphics g, float cx, float cy, float rf, float lift, float px,
                              int col, float a, float c, boolean front) {
        float ey = cy - lift * 0.52f;
        for (float[] orbit : ORBITS) {
            // The bead angle advances with time at the orbit's bead speed, independent of the
            // orbit spin.
            orbitAt(orbit, c * orbit[3],
                    cx, ey, lift * orbit[2], rf, c);
            if ((P[2] > 0) != front) continue;
            LightBatch.dot(g, P[0], P[1], (front ? 4.5f : 3.5f) * px, col, (front ? 1f : 0.6f) * a);
        }
    }

    public static void pillar(GuiGraphics g, float cx, float topY, float floorY, float glow, long t) {
        pillar(g, cx, topY, floorY, glow, t, 1f);
    }

    /** A pulsing soul pillar from {@code topY} to {@code floorY}, with a core below its top 30px. */
    public static void pillar(GuiGraphics g, float cx, float topY, float floorY, float glow, long t, float alpha) {
        float h = floorY - topY;
        if (h <= 1) return;
        // Brightness pulses between 0.78 and 1, is raised by up to 30% by glow, and is capped at 1
        // before alpha.
        float a = Math.min(1f, Motion.pulse(2400, 0.78f, 1f) * (1f + 0.3f * glow)) * alpha;
        Draw.tex(g, RebirthArt.SOUL_PILLAR, cx - 30, topY, 60, h, a);
        // The core starts 30px below the top and is drawn only when the pillar is taller than
        // that.
        if (h > 30) Draw.tex(g, RebirthArt.PILLAR_CORE, cx - 9, topY + 30, 18, h - 30, a);
    }

    /** Six rising, fading 1px motes; none under reduced motion. */
    public static void motes(GuiGraphics g, float cx, float cy, long t) {
        if (Motion.reduced()) return;
        for (int i = 0; i < 6; i++) {
            // Each mote is offset 500 ms on a 3 s loop, climbing 12px and fading to zero over one
            // loop.
            double p = (t + i * 500L) % 3000L / 3000.0;
            float x = cx - 20 + i * 8;
            float y = cy - 20 - i % 3 * 14 - (float) (12.0 * p);
            GuiShapes.rect(g, x, y, x + 1, y + 1, Palette.withAlpha(0xFFBFF6FF, (float) (0.8 * (1.0 - p))));
        }
        Draw.endGeom(g);
    }

    public static void formerSelf(GuiGraphics g, Overlays ov, float cx, float footY, int imgH, float alpha,
                                  boolean n) {
        formerSelf(g, ov, cx, footY, imgH, alpha, n, null);
    }

    /** The former-self image standing on {@code footY}, skipped when an overlay hides its box; with
     *  {@code n} it gets a small label and, if given, the {@code tattoo} line. */
    public static void formerSelf(GuiGraphics g, Overlays ov, float cx, float footY, int imgH, float alpha,
                                  boolean n, @Nullable String tattoo) {
        if (alpha <= 0.01f) return;
        // The hidden test uses the same box as the image draw below, half as wide as it is tall.
        if (ov != null && ov.any() && ov.hides(cx - imgH / 4f, footY - imgH, imgH / 2f, imgH)) return;
        Draw.tex(g, RebirthArt.FORMER_SELF, cx - imgH / 4f, footY - imgH, imgH / 2f, imgH, alpha);
        if (n) {
            Draw.fill(g, cx + 16, footY - imgH - 6, cx + 36, footY - imgH - 5.5f, Palette.withAlpha(0xFF8FF3FF, 0.55f * alpha));
            RebirthDraw.mini(g, ov, RebirthText.str("former_self").toUpperCase(java.util.Locale.ROOT),
                    cx + 38, footY - imgH - 8, Palette.withAlpha(0xFF8FF3FF, 0.6f * alpha));
            if (tattoo != null)
                RebirthDraw.mini(g, ov, tattoo, cx + 38, footY - imgH, Palette.withAlpha(0xFF8FF3FF, 0.95f * alpha));
        }
    }

    /** The unknown sigil: a slowly spinning mark with a "?" centred on it. */
    public static void randomSigil(GuiGraphics g, float cx, float cy, int sz, long h) {
        Draw.texRotated(g, RebirthArt.UNKNOWN_SIGIL, cx, cy, sz, sz,
                Motion.rotation(90_000), 1f);
        // glyph size steps with the sigil size; 0.36em drops the baseline to centre the glyph
        int rs = sz >= 40 ? 20 : (sz >= 28 ? 16 : 12);
        MutableComponent u = Component.literal("?");
        int uw = RebirthFonts.width(u, rs);
        RebirthDraw.heading(g, RebirthFonts.text(u, rs), cx - uw / 2f, cy + 0.36f * rs, 0xFF8FF3FF, true);
    }

    /** Burst flash that grows and fades as {@code burstAlpha} runs from 0 to 1. */
    public static void burst(GuiGraphics g, float cx, float cy, float footY, float burstAlpha) {
        // Only strictly between 0 and 1; the ends draw nothing.
        if (burstAlpha <= 0 || burstAlpha >= 1) return;
        // Size grows from 0.6 to 1.4 times footY as burstAlpha rises, while the opacity falls to
        // 0.
        float rr = footY * (0.6f + 0.8f * burstAlpha);
        Draw.tex(g, RebirthArt.SEAL_BURST, cx - rr / 2, cy - rr / 2, rr, rr, 1f - burstAlpha);
    }

    public static void chooseGlow(GuiGraphics g, float cx, float headY) {
        Glow.GOLD.draw(g, cx, headY, 60f, 0.18f);
    }
}
