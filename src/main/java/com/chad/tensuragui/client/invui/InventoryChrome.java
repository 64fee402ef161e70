/*
 * Draws the inventory's vector frames, square and round slot sockets and page icons. Each drawing
 * method first asks MaskTextures for a sprite under a string key, passing a builder that
 * rasterises VectorMask layers at MaskTextures.scale() times the GUI size. It then draws chosen
 * layers of that sprite in fixed colours, with alpha set by the caller's state flags. The builders
 * share the chamfer and circle path helpers, and the layer order each builder returns must match
 * the indices its draw calls use.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.VectorMask;
import com.chad.tensuragui.client.ui.VectorMask.Path;

import net.minecraft.client.gui.GuiGraphics;

/** Vector-drawn frames, sockets and page glyphs for the inventory UI. */
public final class InventoryChrome {
    /**
     * Static helpers only; the class cannot be instantiated.
     */
    private InventoryChrome() {}

    /**
     * Uses the same cyan accent that sockets use when hot or active.
     */
    public static void plate(GuiGraphics graphics, Rect rect, float alpha, boolean selected) {
        plate(graphics, rect, alpha, selected, 0xFF63D8FF);
    }

    /**
     * Draws a chamfered frame with corner brackets around the rect. The mask
     * is built at the rect size times the mask scale; selected plates are
     * skipped when component frames are turned off.
     */
    public static void plate(GuiGraphics g, Rect r, float alpha, boolean selected, int accent) {
        // Frames narrower or shorter than 5 GUI units are skipped entirely.
        if (r.w() < 5 || r.h() < 5) return;
        // Hidden selected frames draw nothing at all, not even the fill.
        if (selected && !InventoryPresentation.componentFrames()) return;
        final int s = MaskTextures.scale();
        // The mask is padded by 6 units on each side so the glow and strokes outside the rect have
        // room; e.g. a 100x40 rect at scale 2 gives a 224x104 mask.
        final int width = (r.w() + 12) * s, height = (r.h() + 12) * s;
        MaskTextures.Sprite sprite = MaskTextures.get(
                "inventory/plate/" + selected + "/" + width + "x" + height, width, height, () -> {
                    float x = 6f * s, y = 6f * s, w = r.w() * s, h = r.h() * s;
                    // The bevel is capped at a quarter of the shorter side so opposite chamfers
                    // never cross; for 100x40 at scale 2 it is min(9, 10)·2 = 18 px, or min(4,
                    // 10)·2 = 8 px when selected.
                    float bevel = Math.min(selected ? 4f : 9f, Math.min(r.w(), r.h()) / 4f) * s;
                    Path outline = chamfer(x, y, w, h, bevel);
                    VectorMask fill = new VectorMask(width, height);
                    // The builder fills four separate masks because each becomes its own sprite
                    // layer with its own colour and alpha.
                    VectorMask mid = new VectorMask(width, height);
                    VectorMask bright = new VectorMask(width, height);
                    VectorMask glow = new VectorMask(width, height);
                    fill.fill(outline, 1f);
                    mid.stroke(outline, 0.55f * s, selected ? 0.58f : 0.85f);
                    // The inner outline is inset 3 units per side, and its bevel is kept at least
                    // one scaled unit.
                    mid.stroke(chamfer(x + 3 * s, y + 3 * s, w - 6 * s, h - 6 * s,
                            Math.max(s, bevel - 2 * s)), 0.4f * s, selected ? 0.25f : 0.35f);
                    Path cornerBrackets = new Path();
                    // The bracket arm length m is capped at a third of the shorter side; for
                    // 100x40 at scale 2 that is 40/3·2 ≈ 26.7 px rather than 28·2.
                    float m = Math.min(selected ? 12f : 28f, Math.min(r.w(), r.h()) / 3f) * s;
                    // Each of the four subpaths traces one corner: an m-long arm, the bevel
                    // diagonal and a second arm.
                    cornerBrackets.moveTo(x, y + m).lineTo(x, y + bevel).lineTo(x + bevel, y).lineTo(x + m, y);
                    cornerBrackets.moveTo(x + w - m, y).lineTo(x + w - bevel, y).lineTo(x + w, y + bevel).lineTo(x + w, y + m);
                    cornerBrackets.moveTo(x, y + h - m).lineTo(x, y + h - bevel).lineTo(x + bevel, y + h).lineTo(x + m, y + h);
                    cornerBrackets.moveTo(x + w - m, y + h).lineTo(x + w - bevel, y + h).lineTo(x + w, y + h - bevel).lineTo(x + w, y + h - m);
                    // Only unselected frames wider than 170 units get the centre mark on the
                    // bottom edge: two short dashes either side of a small diamond.
                    if (!selected && r.w() > 170) {
                        cornerBrackets.moveTo(x + w / 2f - 18 * s, y + h).lineTo(x + w / 2f - 4 * s, y + h);
                        cornerBrackets.diamond(x + w / 2f, y + h, 2 * s);
                        cornerBrackets.moveTo(x + w / 2f + 4 * s, y + h).lineTo(x + w / 2f + 18 * s, y + h);
                    }
                    bright.stroke(cornerBrackets, 0.8f * s, 1f);
                    glow.glow(cornerBrackets, 2 * s, 0.24f);
                    // The coverage layer is shaped per pixel, so it starts from a copy rather than
                    // the fill layer's own array.
                    float[] coverage = fill.alpha().clone();
                    for (int py = 0; py < height; py++) for (int px = 0; px < width; px++) {
                        // xn and yn are the pixel position normalised to the rect (0 to 1 inside
                        // it); the max(1, ·) guards the division.
                        float xn = (px - x) / Math.max(1f, w), yn = (py - y) / Math.max(1f, h);
                        float central = (float) Math.exp(-((xn - 0.14f) * (xn - 0.14f) * 9f + yn * yn * 16f));
                        // Shading is a top-to-bottom fade plus a Gaussian highlight near the top
                        // edge at 14% across. At xn = 0.14, yn = 0 the unselected factor is 0.34 +
                        // 0.4 = 0.74; at the bottom edge the fade term reaches 0.
                        coverage[py * width + px] *= (selected ? 0.24f : 0.34f) * (1f - Math.max(0f, Math.min(1f, yn))) + central * (selected ? 0.15f : 0.4f);
                    }
                    // Layer order: 0 solid fill, 1 shaded fill, 2 outlines, 3 brackets, 4 bracket
                    // glow.
                    return new float[][] { fill.alpha(), coverage, mid.alpha(), bright.alpha(), glow.alpha() };
                });
        // The offset undoes the 6-unit padding so the chamfered outline lands on the rect itself.
        float dx = r.x() - 6, dy = r.y() - 6;
        MaskTextures.draw(g, sprite, 0, dx, dy, 0xFF0B141D, alpha);
        MaskTextures.draw(g, sprite, 1, dx, dy, 0xFF102C48, alpha * 0.6f);
        MaskTextures.draw(g, sprite, 2, dx, dy, 0xFF1C6E8C, alpha);
        // Glow (layer 4) is drawn before the brackets (layer 3) so the bright strokes sit on top
        // of their own halo.
        MaskTextures.draw(g, sprite, 4, dx, dy, 0xFF168BFF, alpha * 0.7f);
        MaskTextures.draw(g, sprite, 3, dx, dy, accent, alpha * (selected ? 0.52f : 0.9f));
    }

    /**
     * This is a switch expression with no default, so adding an InventoryPage constant without a
     * case here fails to compile.
     */
    public static int accent(InventoryPage page) {
        return switch (page) {
            case CHARACTER -> 0xFFF4F1E8;
            case ACCESSORIES -> 0xFF78E2D4;
            case MAP -> 0xFF91E3A5;
            case RECIPES -> 0xFFC9A8FF;
            case SETTINGS -> 0xFFA9B7CC;
        };
    }

    /**
     * Builds a closed octagon by cutting each corner of the box diagonally by `bevel`; callers
     * keep bevel at or below half of w and h.
     */
    private static Path chamfer(float x, float y, float w, float h, float bevel) {
        return new Path().moveTo(x + bevel, y).lineTo(x + w - bevel, y)
                .lineTo(x + w, y + bevel).lineTo(x + w, y + h - bevel)
                .lineTo(x + w - bevel, y + h).lineTo(x + bevel, y + h)
                .lineTo(x, y + h - bevel).lineTo(x, y + bevel).close();
    }

    /**
     * Here s is the socket's side length in GUI units, and (x, y) is its top-left corner.
     */
    public static void socket(GuiGraphics g, float x, float y, float s, boolean hot, boolean active) {
        final int px = MaskTextures.scale();
        // Adds 3 units of padding per side; e.g. s = 16 at scale 2 gives ss = 44.
        int ss = Math.round((s + 6f) * px);
        MaskTextures.Sprite socket = MaskTextures.get(
                "inventory/socket/" + ss, ss, ss, () -> {
                    float inset = 3 * px, size = s * px;
                    VectorMask fill = new VectorMask(ss, ss), mid = new VectorMask(ss, ss);
                    VectorMask bright = new VectorMask(ss, ss), glow = new VectorMask(ss, ss);
                    Path plate = chamfer(inset, inset, size, size, 2 * px);
                    fill.fill(plate, 1f);
                    mid.stroke(plate, 0.6f * px, 1f);
                    // Bright corner ticks run only at the top-left and bottom-right corners, each
                    // with 6-unit arms around a 2-unit bevel.
                    bright.stroke(new Path().moveTo(inset, inset + 6 * px).lineTo(inset, inset + 2 * px)
                                    .lineTo(inset + 2 * px, inset).lineTo(inset + 6 * px, inset)
                                    .moveTo(inset + size - 6 * px, inset + size).lineTo(inset + size - 2 * px, inset + size)
                                    .lineTo(inset + size, inset + size - 2 * px).lineTo(inset + size, inset + size - 6 * px),
                            0.9f * px, 1f);
                    glow.glow(plate, 1.4f * px, 0.2f);
                    float[] coverage = fill.alpha().clone();
                    for (int py = 0; py < ss; py++) for (int xx = 0; xx < ss; xx++) {
                        // Shading falls linearly from 0.65 at the sprite's top row toward 0 at its
                        // bottom.
                        coverage[py * ss + xx] *= 0.65f * (1f - py / (float) ss);
                    }
                    return new float[][] { fill.alpha(), coverage, mid.alpha(), bright.alpha(), glow.alpha() };
                });
        MaskTextures.draw(g, socket, 0, x - 3, y - 3, 0xFF020A18, 1f);
        // The hover flag raises the shaded fill from 0.55 to 0.95 alpha.
        MaskTextures.draw(g, socket, 1, x - 3, y - 3, 0xFF102C48, hot ? 0.95f : 0.55f);
        MaskTextures.draw(g, socket, 2, x - 3, y - 3, active || hot ? 0xFF63D8FF : 0xFF536579, active || hot ? 1f : 0.65f);
        // Active takes precedence over hot for the corner tick colour.
        MaskTextures.draw(g, socket, 3, x - 3, y - 3, active ? 0xFF78E2D4 : hot ? 0xFFD8F6FF : 0xFF1C6E8C, active || hot ? 1f : 0.55f);
        // The glow layer is drawn only while the socket is active or hovered.
        if (active || hot) MaskTextures.draw(g, socket, 4, x - 3, y - 3, 0xFF168BFF, 1f);
    }

    /** Draws the vector glyph of a page centred on (cx, cy). */
    public static void glyph(GuiGraphics g, InventoryPage page, float cx, float cy, float r, int color, float alpha) {
        final int sc = MaskTextures.scale();
        // The sprite is 2r + 6 units wide, giving 3 units of margin around the glyph radius for
        // strokes and glow.
        int gs = Math.round((r * 2f + 6f) * sc);
        MaskTextures.Sprite s = MaskTextures.get(
                "inventory/glyph/smooth/" + page + "/" + gs, gs, gs, () -> {
                    float o = gs / 2f, rr = r * sc;
                    // Every glyph is line art: both paths are stroked, never filled. `fill`
                    // carries the main figure and `ink` its accent diamonds.
                    Path fill = new Path(), ink = new Path();
                    switch (page) {
                        case CHARACTER -> {
                            // An open ring from -0.78π to 0.78π leaves a gap at the bottom; the
                            // diamond at 0.75·rr below the centre sits in that gap.
                            circle(fill, o, o, rr * 0.91f, -Math.PI * 0.78, Math.PI * 0.78);
                            circle(fill, o, o - rr * 0.31f, rr * 0.22f, 0, Math.PI * 2);
                            fill.moveTo(o - rr * 0.48f, o + rr * 0.46f).lineTo(o - rr * 0.38f, o + rr * 0.08f)
                                    .quadTo(o, o - rr * 0.10f, o + rr * 0.38f, o + rr * 0.08f)
                                    .lineTo(o + rr * 0.48f, o + rr * 0.46f);
                            fill.moveTo(o - rr * 0.48f, o + rr * 0.46f).lineTo(o + rr * 0.48f, o + rr * 0.46f);
                            ink.diamond(o, o + rr * 0.75f, rr * 0.13f);
                        }
                        case ACCESSORIES -> {
                            fill.moveTo(o, o - rr * 0.88f).lineTo(o + rr * 0.62f, o - rr * 0.08f)
                                    .lineTo(o, o + rr * 0.86f).lineTo(o - rr * 0.62f, o - rr * 0.08f).close();
                            fill.moveTo(o, o - rr * 0.88f).lineTo(o + rr * 0.22f, o - rr * 0.08f)
                                    .lineTo(o, o + rr * 0.86f).lineTo(o - rr * 0.22f, o - rr * 0.08f).close();
                            fill.moveTo(o - rr * 0.62f, o - rr * 0.08f).lineTo(o + rr * 0.62f, o - rr * 0.08f);
                            fill.moveTo(o - rr * 0.84f, o - rr * 0.38f).lineTo(o - rr * 0.97f, o - rr * 0.08f)
                                    .lineTo(o - rr * 0.84f, o + rr * 0.22f);
                            fill.moveTo(o + rr * 0.84f, o - rr * 0.38f).lineTo(o + rr * 0.97f, o - rr * 0.08f)
                                    .lineTo(o + rr * 0.84f, o + rr * 0.22f);
                            ink.diamond(o, o - rr * 0.08f, rr * 0.12f);
                        }
                        case MAP -> {
                            // Four quarter arcs, each shortened by 0.2 rad at both ends, plus a
                            // tick at each point straight up, right, down and left from the
                            // centre, running from 0.88·rr to rr.
                            for (int i = 0; i < 4; i++) {
                                double a = i * Math.PI / 2;
                                circle(fill, o, o, rr * 0.76f, a + 0.2, a + Math.PI / 2 - 0.2);
                                float dx = (float) Math.sin(a), dy = -(float) Math.cos(a);
                                fill.moveTo(o + dx * rr * 0.88f, o + dy * rr * 0.88f)
                                        .lineTo(o + dx * rr, o + dy * rr);
                            }
                            fill.moveTo(o + rr * 0.26f, o - rr * 0.61f).lineTo(o + rr * 0.2f, o + rr * 0.16f)
                                    .lineTo(o - rr * 0.26f, o + rr * 0.61f).lineTo(o - rr * 0.2f, o - rr * 0.16f).close();
                            fill.moveTo(o + rr * 0.26f, o - rr * 0.61f).lineTo(o, o)
                                    .lineTo(o - rr * 0.26f, o + rr * 0.61f);
                            ink.diamond(o, o, rr * 0.12f);
                        }
                        case RECIPES -> {
                            circle(fill, o - rr * 0.55f, o - rr * 0.50f, rr * 0.22f, 0, Math.PI * 2);
                            circle(fill, o + rr * 0.55f, o - rr * 0.50f, rr * 0.22f, 0, Math.PI * 2);
                            fill.moveTo(o - rr * 0.48f, o - rr * 0.24f).lineTo(o - rr * 0.18f, o + rr * 0.04f);
                            fill.moveTo(o + rr * 0.48f, o - rr * 0.24f).lineTo(o + rr * 0.18f, o + rr * 0.04f);
                            fill.diamond(o, o + rr * 0.20f, rr * 0.28f);
                            fill.moveTo(o, o + rr * 0.49f).lineTo(o, o + rr * 0.78f);
                            fill.moveTo(o - rr * 0.57f, o + rr * 0.60f).lineTo(o - rr * 0.37f, o + rr * 0.86f)
                                    .lineTo(o + rr * 0.37f, o + rr * 0.86f).lineTo(o + rr * 0.57f, o + rr * 0.60f);
                            ink.diamond(o, o - rr * 0.78f, rr * 0.10f);
                            ink.diamond(o, o + rr * 0.20f, rr * 0.10f);
                        }
                        case SETTINGS -> {
                            // Six arc segments with 0.11-rad gaps, plus six spokes running outward
                            // from 0.61·rr to 0.96·rr.
                            for (int i = 0; i < 6; i++) {
                                double a = i * Math.PI / 3;
                                float dx = (float) Math.sin(a), dy = -(float) Math.cos(a);
                                circle(fill, o, o, rr * 0.73f, a + 0.11, a + Math.PI / 3 - 0.11);
                                fill.moveTo(o + dx * rr * 0.61f, o + dy * rr * 0.61f)
                                        .lineTo(o + dx * rr * 0.96f, o + dy * rr * 0.96f);
                            }
                            circle(fill, o, o, rr * 0.31f, 0, Math.PI * 2);
                            fill.moveTo(o, o - rr * 0.32f).lineTo(o + rr * 0.16f, o - rr * 0.53f);
                            ink.diamond(o, o, rr * 0.12f);
                        }
                    }
                    VectorMask fillMask = new VectorMask(gs, gs), glow = new VectorMask(gs, gs),
                            inkMask = new VectorMask(gs, gs);
                    fillMask.stroke(fill, 0.9f * sc, 1f);
                    // Glow for both paths accumulates in one mask, layer 1.
                    glow.glow(fill, 1.6f * sc, 0.2f);
                    inkMask.stroke(ink, 0.9f * sc, 1f);
                    glow.glow(ink, 1.6f * sc, 0.2f);
                    return new float[][] { fillMask.alpha(), glow.alpha(), inkMask.alpha() };
                });
        // side equals r + 3 GUI units, so subtracting it centres the sprite on (cx, cy).
        float side = gs / (2f * sc);
        MaskTextures.draw(g, s, 1, cx - side, cy - side, 0xFF168BFF, alpha);
        MaskTextures.draw(g, s, 0, cx - side, cy - side, color, alpha);
        // The accent diamonds use the caller's colour mixed with a pale cyan at 0.4, so they read
        // brighter than the main strokes.
        MaskTextures.draw(g, s, 2, cx - side, cy - side, Palette.mix(color, 0xFFD8F6FF, 0.4f), alpha);
    }

    /** Appends an arc to the path; angles run clockwise from straight up. */
    public static void circle(Path path, float cx, float cy, float radius,double a0,double a1){int n=Math.max(8,(int)Math.ceil(Math.abs(a1-a0)*radius/0.8));for(int i=0;i<=n;i++){double a=a0+(a1-a0)*i/n;float x=cx+(float)Math.sin(a)*radius,y=cy-(float)Math.cos(a)*radius;if(i==0)path.moveTo(x,y);else path.lineTo(x,y);}}

    /**
     * (cx, cy) is the centre and r the radius in GUI units; sides == 6 draws a hexagon with a
     * vertex at the top, and any other value draws a circle.
     */
    public static void orbitSocket(GuiGraphics g, float cx, float cy, float r, int sides, boolean hot, boolean active, boolean target) {
        final int scale = MaskTextures.scale();
        // The sprite is padded 7 units per side to leave room for the outer ring at r + 3 and its
        // glow.
        int size = Math.round((r * 2 + 14f) * scale);
        MaskTextures.Sprite s = MaskTextures.get(
                "inventory/orbit_socket/" + sides + "/" + size, size, size, () -> {
                    float c = size / 2f, rad = r * scale;
                    Path plate = new Path();
                    // The loop runs i = 0..6, so the seventh point repeats the first and closes
                    // the hexagon.
                    if (sides == 6) for (int i = 0; i <= 6; i++) {
                        double a = Math.PI * i / 3; float x = c + (float) Math.sin(a) * rad, y = c - (float) Math.cos(a) * rad;
                        if (i == 0) plate.moveTo(x, y); else plate.lineTo(x, y); }
                    else circle(plate, c, c, rad, 0, Math.PI * 2);
                    plate.close();
                    VectorMask fill = new VectorMask(size, size), mid = new VectorMask(size, size),
                            glow = new VectorMask(size, size), bracket = new VectorMask(size, size);
                    fill.fill(plate, 1f); mid.stroke(plate, 0.8f * scale, 1f);
                    glow.glow(plate, 2 * scale, 0.3f);
                    Path br = new Path(); circle(br, c, c, rad + 3 * scale, 0, Math.PI * 2);
                    bracket.stroke(br, 0.8f * scale, 0.8f); bracket.glow(br, 2 * scale, 0.22f);
                    // Layer order: 0 fill, 1 outline, 2 outline glow, 3 outer target ring with its
                    // glow.
                    return new float[][] { fill.alpha(), mid.alpha(), glow.alpha(), bracket.alpha() };
                });
        float side = size / (2f * scale); float x = cx - side, y = cy - side;
        MaskTextures.draw(g, s, 0, x, y, hot ? 0xFF102C48 : 0xFF0B141D, 1f);
        MaskTextures.draw(g, s, 1, x, y, active || hot ? 0xFF63D8FF : 0xFF1C6E8C, active || hot ? 1f : .6f);
        if (active || hot) MaskTextures.draw(g, s, 2, x, y, 0xFF168BFF, 1f);
        // The outer ring is shown only when the socket is both a target and hovered.
        if (target && hot) MaskTextures.draw(g, s, 3, x, y, 0xFF63D8FF, 1f);
    }
}
