package com.chad.tensuragui.client.hud.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/**
 * Primitive-shape emitter for the UI system: every routine here maps
 * geometry to plain quads of flat or vertically-gradient color in
 * <em>gui space</em> (the current {@link GuiGraphics#pose()} matrix is
 * applied to every vertex).
 *
 * <p>Everything is emitted through {@code RenderType.gui()} unless a
 * {@link #capture} buffer is set. {@link #arcAA} and {@link #lineAA}
 * fade their edges to alpha 0 over half a physical pixel;
 * {@link #snapHairlines} optionally snaps thin axis-aligned
 * {@link #rect}s to physical pixels.
 */
public final class GuiShapes {
    private GuiShapes() {
    }

    /**
     * When non-null, geometry is emitted into this buffer instead of
     * the {@code RenderType.gui()} buffer.
     */
    static VertexConsumer capture;

    /**
     * When true, {@link #rect} (and so {@link #outline}) snaps thin
     * edges to physical-pixel boundaries under axis-aligned transforms,
     * widening hairlines to at least one physical pixel.
     */
    public static boolean snapHairlines;

    /**
     * The buffer every emitter draws on: the capture buffer while one
     * is active, else the {@code RenderType.gui()} buffer of
     * {@link GuiGraphics#bufferSource()}.
     */
    public static VertexConsumer buffer(GuiGraphics graphics) {
        VertexConsumer cap = capture;
        return cap != null ? cap
                : graphics.bufferSource().getBuffer(RenderType.gui());
    }

    /** Gui scale straight from the window, for stroke AA-width math. */
    static float guiScale() {
        try {
            Minecraft mc = Minecraft.getInstance();
            return mc == null ? 2f : (float) mc.getWindow().getGuiScale();
        } catch (RuntimeException e) {
            // Falls back to a scale of 2 when no client or window exists yet, so AA widths stay
            // finite.
            return 2f; // no window available
        }
    }

    /**
     * Column resolution for a disc spanning {@code diameterPx} gui
     * pixels: one column per rendered physical pixel, floor 8.
     */
    public static int columnsFor(float diameterPx) {
        // Diameter times gui scale gives physical pixels. For a 20 px disc at scale 3 that is 60
        // columns. Small discs keep at least 8 so they stay round.
        return Math.max(8, (int) Math.ceil(diameterPx
                * Minecraft.getInstance().getWindow().getGuiScale()));
    }

    /** Axis-aligned filled rect ({@code x1}/{@code y1} exclusive). */
    public static void rect(GuiGraphics g, float x0, float y0, float x1, float y1, int rgba) {
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        Matrix4f m = g.pose().last().pose();
        // Pixel-snap only for axis-aligned transforms (m01 == m10 == 0)
        if (snapHairlines && m.m01() == 0f && m.m10() == 0f) {
            float s = guiScale();
            float sy = m.m11();
            float sx = m.m00();
            // A zero or negative scale would make the inversion divide by zero or flip the edges,
            // so those axes keep their float coordinates.
            if (sy > 0f) {
                float py0 = (y0 * sy + m.m31()) * s;
                float py1 = (y1 * sy + m.m31()) * s;
                // only thin rects snap: under 3 physical px with a
                // fractional extent, or under 1 px; wider fills keep
                // their float edges
                if ((py1 - py0 < 3f
                        && Math.abs((py1 - py0) - Math.round(py1 - py0)) > 0.001f)
                        || (py1 - py0 < 0.999f)) {
                    float spy0 = Math.round(py0);
                    // The start edge rounds to the nearest physical pixel, and the extent rounds
                    // too but never drops below one pixel, so a hairline never vanishes.
                    float spy1 = spy0 + Math.max(1f, Math.round(py1 - py0));
                    // Converting back inverts the screen mapping (p = (y * sy + m31) * s), so the
                    // emitted gui-space coordinate lands exactly on the snapped pixel.
                    y0 = (spy0 / s - m.m31()) / sy;
                    y1 = (spy1 / s - m.m31()) / sy;
                }
            }
            if (sx > 0f) {
                float px0 = (x0 * sx + m.m30()) * s;
                float px1 = (x1 * sx + m.m30()) * s;
                if ((px1 - px0 < 3f
                        && Math.abs((px1 - px0) - Math.round(px1 - px0)) > 0.001f)
                        || (px1 - px0 < 0.999f)) {
                    float spx0 = Math.round(px0);
                    float spx1 = spx0 + Math.max(1f, Math.round(px1 - px0));
                    x0 = (spx0 / s - m.m30()) / sx;
                    x1 = (spx1 / s - m.m30()) / sx;
                }
            }
        }
        VertexConsumer buf = buffer(g);
        buf.addVertex(m, x0, y0, 0f).setColor(rgba);
        buf.addVertex(m, x0, y1, 0f).setColor(rgba);
        buf.addVertex(m, x1, y1, 0f).setColor(rgba);
        buf.addVertex(m, x1, y0, 0f).setColor(rgba);
    }

    /** Vertically-gradient filled rect: {@code cTop} at {@code y0},
     *  {@code cBottom} at {@code y1} (interpolated by the GPU). */
    public static void vGradient(GuiGraphics g, float x0, float y0, float x1, float y1,
                                 int cTop, int cBottom) {
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        Matrix4f m = g.pose().last().pose();
        VertexConsumer buf = buffer(g);
        buf.addVertex(m, x0, y0, 0f).setColor(cTop);
        buf.addVertex(m, x0, y1, 0f).setColor(cBottom);
        buf.addVertex(m, x1, y1, 0f).setColor(cBottom);
        buf.addVertex(m, x1, y0, 0f).setColor(cTop);
    }

    /**
     * Ring-sector <em>band</em>, screen frame: compass angles
     * (0 = north/up, clockwise). {@code r0 == 0} collapses the inner
     * edge to the center. The sweep is split into
     * {@code segmentsPerTurn} quads per full turn, at least one.
     */
    public static void arc(GuiGraphics g, float cx, float cy, float r0, float r1,
                           double startAngle, double endAngle, int segmentsPerTurn, int rgba) {
        if (endAngle <= startAngle || r1 <= r0) {
            return;
        }
        // Segment count scales with the swept fraction of a turn, rounded up, so a half turn at 32
        // per turn gives 16 quads, and any sweep at all gives at least one.
        int segments = Math.max(1, (int) Math.ceil(segmentsPerTurn * (endAngle - startAngle) / (Math.PI * 2)));
        Matrix4f m = g.pose().last().pose();
        VertexConsumer buf = buffer(g);
        double step = (endAngle - startAngle) / segments;
        for (int i = 0; i < segments; i++) {
            double a = startAngle + i * step;
            double b = a + step;
            float sa = (float) Math.sin(a);
            // Cosine is negated because gui space is y-down: angle 0 must land above the center,
            // and increasing angle must move clockwise on screen.
            float ca = (float) -Math.cos(a);
            float sb = (float) Math.sin(b);
            float cb = (float) -Math.cos(b);
            // Quad corners run outer-a, inner-a, inner-b, outer-b, so each segment is a band
            // strip. When r0 is 0 the two inner corners coincide at the center and the quad
            // degenerates into a triangle.
            buf.addVertex(m, cx + sa * r1, cy + ca * r1, 0f).setColor(rgba);
            buf.addVertex(m, cx + sa * r0, cy + ca * r0, 0f).setColor(rgba);
            buf.addVertex(m, cx + sb * r0, cy + cb * r0, 0f).setColor(rgba);
            buf.addVertex(m, cx + sb * r1, cy + cb * r1, 0f).setColor(rgba);
        }
    }

    /**
     * Anti-aliased ring band between {@code r0} and {@code r1}, compass
     * angles (0 = north/up, clockwise). Inner and outer edges fade to
     * alpha 0 over half a physical pixel on each side. Unless the
     * sweep is a whole circle, both ends are pulled in by
     * {@code feather} (arc length) and fade out over the same
     * half-pixel; sweeps too short for that collapse to their middle
     * with reduced alpha.
     */
    public static void arcAA(GuiGraphics g, float cx, float cy, float r0, float r1,
                             double startAngle, double endAngle, float feather, int rgba) {
        if (endAngle <= startAngle || r1 <= r0) {
            return;
        }
        // Half a physical pixel expressed in gui units. At gui scale 2 this is 0.25, so each AA
        // edge fades across 0.5 gui px, which is one physical pixel.
        float f = 0.5f / guiScale(); // perimeter-AA fade half-width
        // The epsilon lets a full-turn sweep computed in floating point still count as closed, so
        // it gets no end caps and no seam fade.
        boolean wholeCircle = endAngle - startAngle >= Math.PI * 2 - 1.0e-6;
        // four radii per sweep position with their alpha factors:
        //   no hole: [0, 0, r1 - f, r1 + f] → full, full, full, fade
        //   thin   : [r0 - f, mid, mid, r1 + f] → fade up to alpha m
        //   band   : [r0 - f, r0 + f, r1 - f, r1 + f] → fade, full, full, fade
        float[] rr;
        float[] ff;
        // A hole no wider than the fade band is treated as solid. The first two radii are both 0,
        // which leaves a zero-width strip, so the inner rim fade never shows.
        if (r0 <= f) {
            // no hole: solid core out to r1, outer strip fades
            rr = new float[] { 0f, 0f, Math.max(0f, r1 - f), r1 + f };
            ff = new float[] { 1f, 1f, 1f, 0f };
        } else if (r1 - r0 < 2f * f) {
            // ring narrower than the AA band: both fade strips meet at
            // the middle radius with a reduced peak alpha m
            float midR = (r0 + r1) / 2f;
            // The peak alpha is proportional to ring width. A ring half as wide as the 2f band
            // gets m = 0.5.
            float m = (r1 - r0) / (2f * f);
            rr = new float[] { r0 - f, midR, midR, r1 + f };
            ff = new float[] { 0f, m, m, 0f };
        } else {
            rr = new float[] { r0 - f, r0 + f, r1 - f, r1 + f };
            ff = new float[] { 0f, 1f, 1f, 0f };
        }
        // segment count from the on-screen outer radius
        int segments = Math.max(1, Math.min(1024, (int) Math.ceil(
                (endAngle - startAngle)
                        / Math.sqrt(1.6 / Math.max(1f, (r1 + f) * guiScale())))));
        // Open sweeps need two extra columns, one fade-rim column at each end. A whole circle
        // needs one extra, so the last column repeats the first angle and closes the loop.
        int rings = wholeCircle ? segments + 1 : segments + 3;
        Matrix4f m = g.pose().last().pose();
        VertexConsumer buf = buffer(g);

        float[] vx = new float[4 * rings];
        float[] vy = new float[4 * rings];
        float[] va = new float[4 * rings];
        int a8 = rgba >>> 24 & 0xFF;
        for (int ri = 0; ri < 4; ri++) {
            float r = rr[ri];
            double ang0 = startAngle;
            double ang1 = endAngle;
            double uSpan = 0.0;
            float strip = 1f;
            // Radius 0 is skipped because asin(x / 0) would be undefined. All of its vertices sit
            // at the center anyway.
            if (!wholeCircle && r > 0f) {
                // feather inset and fade outset as angles at this radius
                double capSpan = Math.asin(Math.min(1.0, feather / r));
                uSpan = Math.asin(Math.min(1.0, f / r));
                ang0 = startAngle + capSpan;
                ang1 = endAngle - capSpan;
                double arcLen = (ang1 - ang0) * r;
                // After the inset, the remaining arc may be shorter than one fade band, or even
                // negative. The geometry then collapses to a single angle, and strip scales its
                // alpha instead.
                if (arcLen < 2f * f) {
                    // sweep shorter than the fade band: collapse to the
                    // middle angle with proportionally reduced alpha
                    double mid = (startAngle + endAngle) / 2.0;
                    strip = (float) Math.max(0.0, arcLen / (2f * f));
                    // Rims are placed half the remaining arc plus f away from the middle, so the
                    // total footprint still spans the original short sweep plus the fade.
                    uSpan = (Math.max(0.0, arcLen) / 2.0 + f) / r;
                    ang0 = mid;
                    ang1 = mid;
                }
            }
            for (int s = 0; s < rings; s++) {
                float alpha;
                double ang;
                if (wholeCircle) {
                    ang = startAngle + (endAngle - startAngle) * s / segments;
                    alpha = 1f;
                } else if (s == 0) {
                    ang = ang0 - uSpan;
                    alpha = 0f; // faded cap rim
                } else if (s == rings - 1) {
                    ang = ang1 + uSpan;
                    alpha = 0f;
                } else {
                    // Interior columns map s = 1..segments+1 onto ang0..ang1, so the first and
                    // last interior columns sit exactly on the inset ends.
                    ang = ang0 + (ang1 - ang0) * (s - 1) / segments;
                    alpha = strip;
                }
                // The vertex arrays are radius-major: index ri * rings + s. The next radius
                // outward is therefore at offset +rings.
                int i = ri * rings + s;
                vx[i] = cx + (float) Math.sin(ang) * r;
                vy[i] = cy - (float) Math.cos(ang) * r;
                va[i] = ff[ri] * alpha;
            }
        }

        int rgbPart = rgba & 0x00FFFFFF;
        for (int ri = 0; ri < 3; ri++) {
            for (int s = 0; s < rings - 1; s++) {
                int i0 = ri * rings + s;
                int i1 = i0 + rings;
                // Fully transparent quads are dropped. For the no-hole case this includes the
                // zero-width core strip.
                if (va[i0] == 0f && va[i1] == 0f
                        && va[i0 + 1] == 0f && va[i1 + 1] == 0f) {
                    continue; // fully transparent quad
                }
                // one quad between radius ri and radius ri + 1
                buf.addVertex(m, vx[i1], vy[i1], 0f).setColor(Math.round(a8 * va[i1]) << 24 | rgbPart);
                buf.addVertex(m, vx[i0], vy[i0], 0f).setColor(Math.round(a8 * va[i0]) << 24 | rgbPart);
                buf.addVertex(m, vx[i0 + 1], vy[i0 + 1], 0f).setColor(Math.round(a8 * va[i0 + 1]) << 24 | rgbPart);
                buf.addVertex(m, vx[i1 + 1], vy[i1 + 1], 0f).setColor(Math.round(a8 * va[i1 + 1]) << 24 | rgbPart);
            }
        }

    }

    /**
     * Anti-aliased straight stroke of {@code width}: the straight
     * counterpart of {@link #arcAA}. Both long edges fade to alpha 0
     * over half a physical pixel on each side; strokes thinner than
     * that band get a reduced peak alpha instead of a solid core.
     */
    public static void lineAA(GuiGraphics g, float x0, float y0, float x1, float y1,
                              float width, int rgba) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 1.0e-3f) {
            return;
        }
        float f = 0.5f / guiScale(); // perimeter-AA fade half-width
        float nx = -dy / len;
        float ny = dx / len;
        // The inner edge is clamped at 0. When width < 2f, both inner offsets coincide on the
        // center line and the middle strip has zero width.
        float hw = Math.max(0f, width / 2f - f); // inner band edge
        float ho = width / 2f + f; // outer band edge
        // thin strokes: peak alpha scaled by width / (2f)
        int rgbPart = rgba & 0x00FFFFFF;
        // Thin strokes keep their geometry but lose opacity. A width of 0.5 * 2f gives half the
        // input alpha at the peak.
        int edgeColor = width >= 2f * f ? rgba : alpha(rgba, width / (2f * f));
        Matrix4f m = g.pose().last().pose();
        VertexConsumer buf = buffer(g);
        // perpendicular offsets outer→inner→inner→outer; alpha fades
        // symmetric like arcAA's strips
        float[] dd = new float[] { -ho, -hw, hw, ho };
        // The outer vertices carry the RGB with alpha 0, so each outer strip fades from the peak
        // color to transparent.
        int[] cc = new int[] { rgbPart, edgeColor, edgeColor, rgbPart };
        for (int i = 0; i < 3; i++) {
            buf.addVertex(m, x0 + nx * dd[i], y0 + ny * dd[i], 0f).setColor(cc[i]);
            buf.addVertex(m, x0 + nx * dd[i + 1], y0 + ny * dd[i + 1], 0f).setColor(cc[i + 1]);
            buf.addVertex(m, x1 + nx * dd[i + 1], y1 + ny * dd[i + 1], 0f).setColor(cc[i + 1]);
            buf.addVertex(m, x1 + nx * dd[i], y1 + ny * dd[i], 0f).setColor(cc[i]);
        }
    }

    /**
     * Filled circle sector, screen frame: compass angles (0 =
     * north/up, clockwise), fanned around {@code (cx, cy)} at
     * {@code segmentsPerTurn} quads per full turn, at least one.
     */
    public static void sector(GuiGraphics g, float cx, float cy, float radius,
                              double startAngle, double endAngle, int segmentsPerTurn, int rgba) {
        if (endAngle <= startAngle || radius <= 0) {
            return;
        }
        int segments = Math.max(1, (int) Math.ceil(segmentsPerTurn * (endAngle - startAngle) / (Math.PI * 2)));
        Matrix4f m = g.pose().last().pose();
        VertexConsumer buf = buffer(g);
        double step = (endAngle - startAngle) / segments;
        for (int i = 0; i < segments; i++) {
            double a = startAngle + i * step;
            double b = a + step;
            buf.addVertex(m, cx, cy, 0f).setColor(rgba);
            // Corners b then a give each fan quad the same winding as arc's outer-a, inner-a order
            // mirrored. The center vertex repeats to fill the fourth corner, so each quad renders
            // as a triangle.
            buf.addVertex(m, cx + (float) Math.sin(b) * radius, cy - (float) Math.cos(b) * radius, 0f).setColor(rgba);
            buf.addVertex(m, cx + (float) Math.sin(a) * radius, cy - (float) Math.cos(a) * radius, 0f).setColor(rgba);
            buf.addVertex(m, cx, cy, 0f).setColor(rgba);
        }
    }

    /** Solid filled disc: {@link #discBand} over the whole disc
     *  height in one color. */
    public static void disc(GuiGraphics g, float cx, float cy, float radius, int rgba) {
        discBand(g, cx, cy, radius, cy - radius, cy + radius, rgba, rgba);
    }

    /**
     * Filled disc clipped to the Y band {@code [yMin, yMax]}, built
     * from vertical columns ({@link #columnsFor} resolution), each
     * with {@code colorTop} at its top and {@code colorBottom} at its
     * bottom.
     */
    public static void discBand(GuiGraphics g, float cx, float cy, float radius,
                                float yMin, float yMax, int colorTop, int colorBottom) {
        if (yMax <= yMin || radius <= 0) {
            return;
        }
        int columns = columnsFor(2f * radius);
        float colWidth = 2f * radius / columns;
        Matrix4f m = g.pose().last().pose();
        VertexConsumer buf = buffer(g);
        for (int i = 0; i < columns; i++) {
            float x0 = cx - radius + i * colWidth;
            float x1 = x0 + colWidth;
            float dx = (x0 + x1) * 0.5f - cx;
            // Each column is sized from the circle's height at the column center. The clamp guards
            // against a tiny negative value from rounding at the outer columns.
            float half = (float) Math.sqrt(Math.max(0f, radius * radius - dx * dx));
            float y0 = Math.max(cy - half, yMin);
            float y1 = Math.min(cy + half, yMax);
            if (y1 <= y0) {
                continue;
            }
            buf.addVertex(m, x0, y0, 0f).setColor(colorTop);
            buf.addVertex(m, x0, y1, 0f).setColor(colorBottom);
            buf.addVertex(m, x1, y1, 0f).setColor(colorBottom);
            buf.addVertex(m, x1, y0, 0f).setColor(colorTop);
        }
    }

    /**
     * Disc filled from a {@link SurfaceFn} down to {@code yMax}: each
     * column ({@link #columnsFor} resolution) starts at the lower of
     * the disc's top and the surface, and ends at the higher of the
     * disc's bottom and {@code yMax}, with {@code colorTop} at its top
     * and {@code colorBottom} at its bottom.
     *
     * @param surface surface Y for a disc-relative x (y-down)
     * @param yMax lower limit of the fill
     */
    public static void liquid(GuiGraphics g, float cx, float cy, float radius,
                              SurfaceFn surface, float yMax, int colorTop, int colorBottom) {
        if (radius <= 0) {
            return;
        }
        int columns = columnsFor(2f * radius);
        float colWidth = 2f * radius / columns;
        Matrix4f m = g.pose().last().pose();
        VertexConsumer buf = buffer(g);
        for (int i = 0; i < columns; i++) {
            float x0 = cx - radius + i * colWidth;
            float x1 = x0 + colWidth;
            float dx = (x0 + x1) * 0.5f - cx;
            float half = (float) Math.sqrt(Math.max(0f, radius * radius - dx * dx));
            // The surface can only lower the top of a column, never lift it above the disc. A
            // column whose surface lies below yMax or the disc bottom is skipped.
            float y0 = Math.max(cy - half, surface.y(dx));
            float y1 = Math.min(cy + half, yMax);
            if (y1 <= y0) {
                continue;
            }
            buf.addVertex(m, x0, y0, 0f).setColor(colorTop);
            buf.addVertex(m, x0, y1, 0f).setColor(colorBottom);
            buf.addVertex(m, x1, y1, 0f).setColor(colorBottom);
            buf.addVertex(m, x1, y0, 0f).setColor(colorTop);
        }
    }

    /** Surface Y (y-down) for a disc-relative x, used by
     *  {@link #liquid}. */
    @FunctionalInterface
    public interface SurfaceFn {
        float y(float relX);
    }

    /** 1px outline of an exclusive rect — four edges through {@link
     *  #rect}. */
    public static void outline(GuiGraphics g, float x0, float y0, float x1, float y1, int rgba) {
        rect(g, x0, y0, x1, y0 + 1f, rgba);
        rect(g, x0, y1 - 1f, x1, y1, rgba);
        // The side edges are trimmed by 1 at top and bottom, so corners are not drawn twice.
        // Drawing them twice would double the alpha of a translucent color. With hairline snapping
        // on, however, the snapped edges can still overlap.
        rect(g, x0, y0 + 1f, x0 + 1f, y1 - 1f, rgba);
        rect(g, x1 - 1f, y0 + 1f, x1, y1 - 1f, rgba);
    }

    /** {@code argb} with its alpha byte scaled by {@code factor}
     *  (clamped to 0..1). */
    public static int alpha(int argb, float factor) {
        int a = Math.round((argb >>> 24 & 0xFF) * Math.max(0f, Math.min(1f, factor)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Per-channel ARGB lerp (0 = {@code a}, 1 = {@code b}),
     *  {@code t} clamped to 0..1. */
    public static int mix(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int aa = a >>> 24 & 0xFF;
        // The sign-extending shift is harmless for RGB because of the & 0xFF mask. Alpha uses >>>
        // and is masked as well.
        int ar = a >> 16 & 0xFF;
        int ag = a >> 8 & 0xFF;
        int ab = a & 0xFF;
        aa = Math.round(aa + (((b >>> 24) & 0xFF) - aa) * t);
        ar = Math.round(ar + ((b >> 16 & 0xFF) - ar) * t);
        ag = Math.round(ag + ((b >> 8 & 0xFF) - ag) * t);
        ab = Math.round(ab + ((b & 0xFF) - ab) * t);
        return aa << 24 | ar << 16 | ag << 8 | ab;
    }
}
