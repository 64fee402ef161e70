/*
 * Lays out and paints a circular inventory style: place() positions the frame, five seal tabs, hex
 * slots and side panels, solid() reports which points belong to the screen, and the render hooks
 * draw the circle, sockets, tabs, labels, model stage and vitals panel. The shared constants CX,
 * CY, R and RIN tie these together, so the tabs from seal() sit on the same band radius that
 * arrayAt() fills with glyphs. Most elements fade in on animation time through RefinedKit.smooth
 * or Ctx.in, with slot cells delayed by their distance from the centre through cellIn.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.ui.Draw;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

/** The Magic Circle inventory style. */
final class RefinedCircle extends RefinedStyle {
    /**
     * CX, CY is the circle centre in layout coordinates, R its outer radius and RIN the inner ring
     * radius; layout, hit testing and drawing all read these.
     */
    static final float CX = 380f, CY = 250f, R = 232f, RIN = 204f;

    /**
     * Midpoint of two radii, pulled in by one pixel; for R = 232 and RIN = 204 it gives 217.
     */
    static float band(float rOut, float rIn) {
        return (rOut + rIn) / 2f - 1f;
    }

    /** Five seals on the ring band, 21° apart, starting at 232°. */
    static float[] seal(int i) {
        // Angles run 232, 211, 190, 169 and 148 degrees for i = 0 to 4, which with screen y
        // growing downward places the seals down the left side. For i = 0, cos ≈ -0.616 and sin ≈
        // -0.788 at radius 217, giving about (246, 79); the third value is the angle in radians.
        double rad = Math.toRadians(232 - i * 21);
        float seat = band(R, RIN);
        return new float[]{
                CX + (float) Math.cos(rad) * seat,
                CY + (float) Math.sin(rad) * seat,
                (float) rad
        };
    }

    @Override
    void place(InventoryReferenceLayout l) {
        // The frame is the square that bounds the circle: 148, 18, 464 by 464.
        l.frame(CX - R, CY - R, R * 2f, R * 2f);
        l.content(245f, 125f, 270f, 250f);

        l.area(CX - R, CY - R, R * 2f, R * 2f);
        l.part(LayoutParts.Part.TABS);
        for (int i = 0; i < 5; i++) {
            float[] s = seal(i);
            // Each tab is a 26 by 26 box centred on its seal point.
            l.tab(i, s[0] - 13, s[1] - 13, 26, 26);
        }
        l.part(LayoutParts.Part.EQUIPMENT);
        // Slots 5 to 8 stack 27 px apart in one column; slot 45 sits alone at 448, 205.
        for (int i = 0; i < 4; i++) l.slot(5 + i, 312, 124 + i * 27, RefinedCell.hex(13f));
        l.slot(45, 448, 205, RefinedCell.hex(13f));
        l.part(LayoutParts.Part.CRAFTING);
        // Slots 1 to 4 take the grid centres in CRAFT_AT, and slot 0 gets a larger 15 px hex.
        for (int i = 0; i < 4; i++) l.slot(1 + i, CRAFT_AT[i][0], CRAFT_AT[i][1], RefinedCell.hex(12.5f));
        l.slot(0, 516, 140, RefinedCell.hex(15f));
        l.part(LayoutParts.Part.PACK);
        for (int i = 0; i < 27; i++) {
            int row = i / 9;
            // Pack slots 9 to 35 form three rows of nine, 23 px apart, with odd rows shifted half
            // a step (11.5) so the hexes interlock. For example i = 10 is row 1, column 1: x = 282
            // + 23 + 11.5 = 316.5, y = 297.
            l.slot(9 + i, 282 + (i % 9) * 23 + (row % 2) * 11.5f, 276 + row * 21,
                    RefinedCell.hex(12.5f));
        }
        l.part(LayoutParts.Part.HOTBAR);
        // Hotbar slots 36 to 44 share one row at y 350.
        for (int i = 0; i < 9; i++) l.slot(36 + i, 288 + i * 23, 350, RefinedCell.hex(12.5f));

        l.part(LayoutParts.Part.ATTRIBUTES);
        l.metrics(232f, CY + 150f, 296f, 44f);
        l.part(LayoutParts.Part.INSPECT);
        // The held-item focus box starts 36 px right of the circle's edge, at x 648.
        l.focus(CX + R + 36f, CY + 30f, R + 24f, 56f);
        l.player(CX, CY - 16f, 128f, 330f, 96f, 100f, 150f);
        l.part(LayoutParts.Part.VITALS);
        // The vitals area starts at x 646, y 116, just right of the circle.
        l.area(CX + R + 34f, CY - 134f, 260f, 140f);
        l.actions(652f, 440f, 280f, 18f, 4f);
    }

    /** Centres of the 2x2 crafting grid cells. */
    private static final float[][] CRAFT_AT = {{446, 128}, {469, 128}, {457.5f, 148}, {480.5f, 148}};

    /** Solid over the circle (with a small margin) and over the side panel to its right. */
    @Override
    boolean solid(float x, float y) {
            // A point is solid within R + 4 = 236 of the centre, or inside the side panel
            // rectangle x 640 to 910, y 110 to 345.
            double from = Math.hypot(x - CX, y - CY);
            return from <= R + 4
                || (x >= 640 && x <= 910
                        && y >= 110 && y <= CY + 95);
    }

    @Override
    boolean showModel(InventoryPage page) {
        return page == InventoryPage.CHARACTER;
    }

    /** Cells fade in later the further they sit from the circle's centre. */
    static float cellIn(float t, float fromKey) {
        // At the centre a cell fades in over t 0.25 to 0.40; each 200 px of distance shifts that
        // window 0.30 later, so a distance of 120 fades over 0.43 to 0.58. With motion stilled,
        // cells show fully at once.
        return RefinedKit.still() ? 1f
                : RefinedKit.smooth(t,
                0.25f + (fromKey / 200f) * 0.30f,
                0.40f + (fromKey / 200f) * 0.30f);
    }

    /** A hex socket: gradient fill with an outline, glowing when selected or dimmed. */
    static void hexCell(GuiGraphics g, float s, boolean hover, boolean key, boolean sel,
                        boolean dim, float in) {
        // The outer hex gets a gradient fill spanning -s to s, lighter for key cells; the inner
        // hex, half a pixel smaller, carries the outline.
        float[] h = RefinedKit.hex(0, 0, s);
        RefinedKit.fillPoly(g, h,
                key ? RefinedKit.a(0xFF0E2842, 0.85f * in) : RefinedKit.a(0xFF040C18, 0.85f * in),
                key ? RefinedKit.a(0xFF081A2E, 0.85f * in) : RefinedKit.a(0xFF081424, 0.85f * in),
                -s, s);
        float[] hi = RefinedKit.hex(0, 0, s - .5f);
        // socket() passes hasItem as sel; filled or dimmed cells get a tint and a glowing outline,
        // and dim without sel uses the paler colour.
        if (sel || dim) {
            RefinedKit.fillPoly(g, h, RefinedKit.a(0xFF63D8FF, 0.07f * in));
            RefinedKit.glowPoly(g, hi, true, .7f, (dim && !sel) ? 0xFFD8F6FF : 0xFF63D8FF, 0.75f * in);
        } else {
            // Otherwise a plain outline whose alpha is 0.32 on hover, 0.26 for key cells and 0.14
            // else, all scaled by the fade.
            RefinedKit.poly(g, hi, true, .6f, 0xFF63D8FF,
                    (hover ? 0.32f : (key ? 0.26f : 0.14f)) * in);
        }
    }

    @Override
    void socket(GuiGraphics g, InventoryWorkspaceLayout l, int slot, RefinedCell sel,
                boolean hasItem, boolean dim, boolean hover) {
        // Adding 8 gives the centre of the 16 px slot, and board.bx/by map it into the coordinates
        // of CX and CY, so the fade distance matches the drawn circle.
        float mx = l.board.bx(l.slotX(slot) + 8);
        float my = l.board.by(l.slotY(slot) + 8);
        float in = cellIn(RefinedKit.t(), (float) Math.hypot(mx - CX, my - CY));
        // Nearly invisible cells are skipped entirely.
        if (in <= 0.01f) return;
        // Key cells are slot 0 and the hotbar slots 36 to 44.
        hexCell(g, sel.a(), hover, slot == 0 || (slot >= 36 && slot < 45), hasItem, dim, in);
    }

    /** The circle itself: two filled bands, animated rings, tick marks, a turning glyph band
     *  and two crossed triangles. */
    static void arrayAt(GuiGraphics g, float t, float ta, float cx, float cy, float R, float r) {
        // spin eases in over the first 0.30 of t; ema rises over 0.28 to 0.34 then falls by 0.70,
        // briefly brightening the outer arc by up to 1.2; pool fades the fills in over 0.25.
        float spin = RefinedKit.still() ? 1f : RefinedKit.outC(t / 0.30f);
        float ema = RefinedKit.still() ? 0f : RefinedKit.smooth(t, 0.28f, 0.34f)
                * (1 - RefinedKit.smooth(t, 0.34f, 0.70f));
        float pool = RefinedKit.still() ? 1f : RefinedKit.smooth(t, 0f, 0.25f);

        // The inner disc covers up to 0.8R, and a second band covers 0.8R to R.
        Draw.annulus(g, cx, cy, 0, R * .80f, 0, Math.PI * 2,
                RefinedKit.a(0xFF0A1A2E, 0.9f * pool), RefinedKit.a(0xFF050E1C, 0.92f * pool));
        Draw.annulus(g, cx, cy, R * .80f, R, 0, Math.PI * 2,
                RefinedKit.a(0xFF050E1C, 0.92f * pool), RefinedKit.a(0xFF040B16, 0.94f * pool));

        // The arcs start at the top and sweep a growing fraction of the full circle as spin rises.
        double start = -Math.PI / 2, sweep = Math.PI * 2 * spin;
        RefinedKit.glowArc(g, cx, cy, R, .9f, start, start + sweep, 0xFF63D8FF, 0.55f + ema * 1.2f);
        // The inner arcs start 0.08 later than the outer one.
        float inner = RefinedKit.still() ? 1f : RefinedKit.outC((t - 0.08f) / 0.30f);
        RefinedKit.arc(g, cx, cy, r, .7f, start, start + Math.PI * 2 * inner, 0xFF63D8FF, 0.32f);
        RefinedKit.arc(g, cx, cy, r - 8, .6f, start, start + Math.PI * 2 * inner, 0xFF63D8FF, 0.10f);

        // 180 ticks, one every 2 degrees; every tenth degree gets a longer, brighter 6 px tick.
        for (int d = 0; d < 360; d += 2) {
            double rad = Math.toRadians(d);
            float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            int len = d % 10 == 0 ? 6 : 3;
            RefinedKit.line(g, cx + cos * (R - 1), cy + sin * (R - 1),
                    cx + cos * (R - 1 - len), cy + sin * (R - 1 - len), .6f,
                    0xFF63D8FF, (d % 10 == 0 ? .30f : .14f) * spin);
        }

        float band = band(R, r);
        // One full turn per 240 units of ta.
        float turn = RefinedKit.still() ? 0f : (float) (ta / 240f * Math.PI * 2);
        float patIn = RefinedKit.still() ? 1f : RefinedKit.smooth(t, 0.20f, 0.45f);
        // The glyph count keeps glyphs about 13 px apart along the band: 2π × 217 / 13 ≈ 104.9,
        // rounded to 105.
        int n = Math.round((float) (Math.PI * 2 * band / 13));
        for (int i = 0; i < n; i++) {
            double ang = turn + i * Math.PI * 2 / n;
            // Push and pop keep each glyph's translation and rotation from leaking into the next;
            // the quarter-turn rotation sets each glyph tangent to the circle.
            g.pose().pushPose();
            g.pose().translate(cx + (float) Math.cos(ang) * band, cy + (float) Math.sin(ang) * band, 0);
            g.pose().mulPose(Axis.ZP.rotation((float) (ang + Math.PI / 2)));
            RefinedKit.glyph(g, 0, 0, 9, i * 13 + 7, 0xFF63D8FF, 0.30f * patIn);
            g.pose().popPose();
        }

        float tri = RefinedKit.still() ? 1f : RefinedKit.smooth(t, 0.25f, 0.45f);
        float rr = r - 8;
        // Two triangles on radius r - 8, the second turned by 60 degrees, form a six-pointed star
        // whose first vertex lies 30 degrees past the top.
        for (int pair = 0; pair < 2; pair++) {
            float[][] pt = new float[3][];
            for (int i = 0; i < 3; i++) {
                double ang = start + Math.PI / 6 + pair * Math.PI / 3 + i * Math.PI * 2 / 3;
                pt[i] = new float[]{cx + (float) Math.cos(ang) * rr, cy + (float) Math.sin(ang) * rr};
            }
            for (int i = 0; i < 3; i++) {
                float[] p = pt[i];
                float[] q = pt[(i + 1) % 3];
                // Only corner stubs are drawn: 11% of each edge from both ends, leaving the middle
                // of every edge open.
                float lx = RefinedKit.lerp(p[0], q[0], .11f), ly = RefinedKit.lerp(p[1], q[1], .11f);
                float qx = RefinedKit.lerp(q[0], p[0], .11f), qy = RefinedKit.lerp(q[1], p[1], .11f);
                RefinedKit.line(g, p[0], p[1], lx, ly, .6f, 0xFF63D8FF, .20f * tri);
                RefinedKit.line(g, q[0], q[1], qx, qy, .6f, 0xFF63D8FF, .20f * tri);
            }
            for (float[] p : pt) RefinedKit.dot(g, p[0], p[1], 1.2f, 0xFF8FF3FF, .7f * tri);
        }
        RefinedKit.end(g);
    }

    /** Seal disc behind a page tab; glows when active or hovered. */
    static void sealDisc(GuiGraphics g, float cx, float cy, float r, boolean active, boolean hover) {
        // A dark disc 3 px larger than the face forms its rim.
        RefinedKit.disc(g, cx, cy, r + 3, 0xFF040B16);
        RefinedKit.disc(g, cx, cy, r, active ? 0xFF0E2A4A : 0xFF06101E);
        if (active || hover) RefinedKit.glowRing(g, cx, cy, r, .8f, 0xFF63D8FF, active ? 0.85f : 0.60f);
        else RefinedKit.ring(g, cx, cy, r, .7f, 0xFF63D8FF, .35f);
        RefinedKit.ring(g, cx, cy, r - 3, .5f, 0xFF63D8FF, active ? .30f : .12f);
    }

    @Override
    void body(Ctx c) {
        arrayAt(c.g, c.t, c.ta, CX, CY, R, RIN);
        // The title runs along an arc of radius R - 50, centred at the top.
        RefinedKit.arcText(c.g, titleOf(InvUiStyle.MAGIC_CIRCLE), CX, CY, R - 50f, -Math.PI / 2,
                RefinedKit.Face.DISPLAY, 10f, 3.2f, RefinedKit.a(0xFFF4F1E8, 0.9f * c.in(0.25f, 0.5f)), false);
    }

    @Override
    void tab(Ctx c, int i, InventoryPage page, float x, float y, float w, float h,
             boolean on, boolean hover) {
        float in = c.in(0.25f, 0.5f);
        float cx = x + w / 2, cy = y + h / 2;
        if (in <= 0.01f) return;
        sealDisc(c.g, cx, cy, 12, on, hover);
        RefinedKit.pageIcon(c.g, page, cx, cy, 10, on ? 0xFFD8F6FF : 0xFFA9B7CC, (on || hover ? 1f : .7f) * in);
        // The label sits outward from the centre along the line through the tab, at radius R + 14
        // = 246.
        double ang = Math.atan2(cy - CY, cx - CX);
        float lx = CX + (float) Math.cos(ang) * (R + 14), ly = CY + (float) Math.sin(ang) * (R + 14);
        RefinedKit.caps(c.g, page.title().getString(), lx, ly + 2.5f, 6.5f, 1.4f,
                RefinedKit.a(on ? 0xFFF4F1E8 : 0xFFA9B7CC, (on || hover ? 1f : .7f) * in),
                1);
    }

    @Override
    void equipment(Ctx c) {
        // A fixed distance of 120 makes this label fade with the nearby cells, over t 0.43 to
        // 0.58.
        float in = cellIn(c.t, 120);
        RefinedKit.caps(c.g, tr("tensura_gui.inv.gear"), 312, 104, 6f, 1.6f,
                RefinedKit.a(0xFF788398, in), 0);
    }

    @Override
    void crafting(Ctx c) {
        float in = c.in(0.35f, 0.55f);
        RefinedKit.caps(c.g, tr("tensura_gui.inv.crafting"), 458, 110, 6f, 1.6f,
                RefinedKit.a(0xFF788398, in), 0);
        // A small right-pointing triangle between the 2x2 grid and the result slot at x 516.
        RefinedKit.glowPoly(c.g, new float[]{492, 136, 498, 140, 492, 144}, false, .8f,
                0xFF63D8FF, .6f * in);
    }

    @Override
    void pack(Ctx c) {
        RefinedKit.text(c.g, c.packUsed() + " / 27", 504, CY + 50, RefinedKit.Face.DISPLAY, 7f, 0,
                RefinedKit.a(0xFF63D8FF, .85f * c.in(0.4f, 0.6f)), -1);
    }

    @Override
    void hotbar(Ctx c) {
        RefinedKit.caps(c.g, tr("tensura_gui.inv.hotbar"), 268, CY + 103, 6f, 1.6f,
                RefinedKit.a(0xFF788398, c.in(0.4f, 0.6f)), 1);
    }

    @Override
    void attributes(Ctx c) {
        String[][] line = c.stats();
        StringBuilder sb = new StringBuilder();
        // Reads the first four stat rows, each as label and value, and joins the upper-cased
        // labels and values with dot separators.
        for (int i = 0; i < 4; i++)
            sb.append(i > 0 ? "  ·  " : "").append(line[i][0].toUpperCase(Locale.ROOT))
                    .append(' ').append(line[i][1]);
        // Drawn along an arc of radius R - 52 centred at the bottom of the circle.
        RefinedKit.arcText(c.g, sb.toString(), CX, CY, R - 52, Math.PI / 2,
                RefinedKit.Face.DISPLAY, 8f, 1.6f, RefinedKit.a(0xFFF4F1E8, 0.9f * c.in(0.4f, 0.6f)), true);
    }

    /** Held item panel to the right of the circle. */
    @Override
    void inspect(Ctx c) {
        RefinedKit.heading(c.g, tr("tensura_gui.inventory.in_hand"),
                652, CY + 30 + 10, 250, null);
        // The held item is drawn 20 px below its heading.
        inHand(c, 652, CY + 30 + 30, 250);
    }

    /** Elliptical rings and orbiting diamonds under the player model. */
    @Override
    void stage(Ctx c) {
        // The stage is drawn only on the character page, the same page where showModel() enables
        // the model.
        if (c.v.page != InventoryPage.CHARACTER) return;
        var g = c.g;
        float sin = c.in(0.30f, 0.55f);
        float cx = CX, cy = CY - 14;
        RefinedKit.halo(g, cx, cy - 56, 60, 80, 0xFF168BFF, 0.12f * sin);
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        // The vertical scale flattens the ring into an ellipse: 46 × 0.17391305 ≈ 8, matching the
        // 8 px vertical reach of the orbiting diamonds; the inner ring flattens to 34 × 0.16176471
        // = 5.5.
        g.pose().scale(1f, 0.17391305f, 1f);
        RefinedKit.ring(g, 0, 0, 46, 4.6f, 0xFF63D8FF, .30f * sin);
        g.pose().popPose();
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(1f, 0.16176471f, 1f);
        RefinedKit.ring(g, 0, 0, 34, 3.4f, 0xFF63D8FF, .16f * sin);
        g.pose().popPose();
        for (int i = 0; i < 6; i++) {
            // Six diamonds 60 degrees apart drift at 0.05 radians per unit of ta along the 46 by 8
            // path of the outer ellipse.
            double a = i * Math.PI * 2 / 6 + c.ta * .05f;
            RefinedKit.diamond(g, cx + (float) Math.cos(a) * 46, cy + (float) Math.sin(a) * 8,
                    1.4f, 0xFF63D8FF, .5f * sin);
        }
    }

    @Override
    void vitals(Ctx c) {
        float in = c.in(0.30f, 0.55f);
        RefinedKit.fitted(c.g, c.name(), 652, 150, RefinedKit.Face.SERIF, 30, 0, RefinedKit.a(0xFFF4F1E8, in), -1, 250);
        RefinedKit.text(c.g, c.race(), 653, 166, RefinedKit.Face.BODY, 8.5f, 0, RefinedKit.a(0xFF78E2D4, in), -1);
        // Vitals are listed 22 px apart starting at y 200, each 250 px wide.
        c.eachVital((j, name, cur, mx, col) ->
                RefinedKit.vital(c.g, 652, 200 + j * 22, 250, name, cur, mx, col));
    }
}
