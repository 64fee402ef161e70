/*
 * Lays out and paints an inventory screen shaped as a quarter-circle fan with its apex at (OX,
 * OY), where angles are in degrees counterclockwise from the rightward baseline. place converts
 * polar bands, a radius range plus an angle range, into wedge slot cells through cell, px and py,
 * and registers tabs, panels and the player preview with the layout. The drawing methods run the
 * time value through sweep, so the body, rim ticks, tabs and sockets appear only once the opening
 * angle has passed them. body paints the fan bands, vital arcs, rim, orb, titles and vital
 * readouts in that order.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

/**
 * <p><b>Command Fan</b>: the body is a quarter-circle fan anchored at the bottom-left; slot
 * cells are wedges laid out along the fan's angle; a level orb sits at the apex and the rim
 * carries a tick scale.</p>
 */
final class RefinedFan extends RefinedStyle {

    /**
     * Apex of every polar coordinate here; R_EDGE is the outer radius shared by the body, the rim
     * and the solid test.
     */
    static final float OX = 50f, OY = 446f;
    static final float R_EDGE = 430f;
    /** Bounds handed to the layout as the page content area. */
    static final float[] PAGE = {134f, 174f, 236f, 264f};
    /** Angle of the first column and angular width of one column, in degrees; x of the player preview. */
    private static final float D0 = 6f, DW = 104f / 12f, PX = 812f;

    /**
     * px and py map a radius and a degree angle to screen points; py subtracts because screen y
     * grows downward, so px(100, 90) and py(100, 90) give (50, 346).
     */
    static float px(float r, float a) { return OX + r * (float) Math.cos(Math.toRadians(a)); }
    static float py(float r, float a) { return OY - r * (float) Math.sin(Math.toRadians(a)); }
    /**
     * Negating the radians turns a degree angle into the screen-space angle passed to arc, wedge
     * and glowArc calls; ca(90) is -π/2.
     */
    static double ca(float a) { return -Math.toRadians(a); }
    /** Angular extent of the fan in degrees, opening to 90 as {@code t} reaches 0.42. */
    static float sweep(float t) { return RefinedKit.still() ? 90f : 90f * RefinedKit.outQ(t / 0.42f); }

    /**
     * Anchors the slot at the band's middle radius and middle angle, e.g. radii 108 to 140 give cr
     * = 124, and gives the wedge its offset back to the apex; ca(aHi) comes first because negation
     * reverses the order.
     */
    private static void cell(InventoryReferenceLayout l, int slot, float r0, float r1, float aLo, float aHi) {
        float cr = (r0 + r1) / 2f, ca = (aLo + aHi) / 2f;
        float cx = px(cr, ca), cy = py(cr, ca);
        l.slot(slot, cx, cy, RefinedCell.wedge(OX - cx, OY - cy, r0, r1, ca(aHi), ca(aLo)));
    }

    @Override
    void place(InventoryReferenceLayout l) {
        l.frame(10f, 16f, 470f, 470f);
        l.content(PAGE[0], PAGE[1], PAGE[2], PAGE[3]);
        l.area(20, 20, 490, 476);
        // tab buttons on a small arc around the orb
        l.part(LayoutParts.Part.TABS);
        // Five 16×16 tabs centred at radius 70 on angles 12, 30, 48, 66 and 84; tab() hides each
        // tab with the same 12 + 18·i formula, so both must change together.
        for (int t = 0; t < 5; t++) {
            l.tab(t, px(70f, 12 + 18 * t) - 8f, py(70f, 12 + 18 * t) - 8f, 16f, 16f);
        }
        l.part(LayoutParts.Part.EQUIPMENT);
        for (int i = 0; i < 5; i++) {
            // Five 14.8° columns inset to 13.4° each; the fifth cell maps to slot 45, the others
            // to slots 5 to 8.
            float c1 = 8f + i * 14.8f;
            cell(l, i == 4 ? 45 : 5 + i, 108f, 140f, c1 + 0.7f, c1 + 14.1f);
        }
        l.part(LayoutParts.Part.HOTBAR);
        for (int i = 0; i < 9; i++) {
            // Hotbar slots 36 to 44 fill nine columns of 104/12 ≈ 8.667° from 6° to 84°, each
            // inset 0.5° per side.
            cell(l, 36 + i, 158f, 190f, D0 + i * DW + 0.5f, D0 + (i + 1) * DW - 0.5f);
        }
        l.part(LayoutParts.Part.PACK);
        for (int i = 0; i < 27; i++) {
            // i/9 picks the band (radii 198, 234, 270, each 33 deep with 3 between) and i%9 the
            // column; i = 10 gives radius 234 and angle 6 + 8.667.
            float ro = 198f + (i / 9) * 36f, c = D0 + (i % 9) * DW;
            cell(l, 9 + i, ro, ro + 33f, c + 0.5f, c + DW - 0.5f);
        }
        l.part(LayoutParts.Part.CRAFTING);
        for (int i = 0; i < 4; i++) {
            // Odd i steps 7.2° back and i>>1 steps 29 inward; i = 0 sits at 57.6° and radius 359,
            // i = 3 at 50.4° and radius 330.
            float c = 57.6f - (i % 2) * 7.2f, rr = 359 - (i >> 1) * 29;
            cell(l, 1 + i, rr, rr + 26f, c + 0.4f, c + 6.8f);
        }
        // The result slot sits at 38° to 45.2°, past the grid's lower angles; crafting() draws its
        // arrow at 47.2° between the two.
        cell(l, 0, 343f, 371f, 38f, 45.2f);
        l.part(LayoutParts.Part.ATTRIBUTES);
        l.metrics(522f, 152f, 170f, 104f);
        l.part(LayoutParts.Part.INSPECT);
        l.focus(522f, 280f, 170f, 52f);
        l.player(PX, 444f, 168f, 750f, 250f, 124f, 192f);
        l.part(LayoutParts.Part.VITALS);
        l.area(520f, 84f, 220f, 50f);
        l.actions(522f, 440f, 400f, 18f, 4f);
    }

    @Override
    boolean solid(float x, float y) {
        float a = x - OX, b = OY - y;
        // Everything within 44 px of the apex counts as solid, margin or not.
        if (Math.hypot(x - OX, y - OY) <= 44) return true;     // the orb's crater
        if (a < -40f || b < -40f) return false;                // outside the fan's margin
        // Negative offsets are clamped to zero, so the 40 px margin strips count as solid along
        // the fan's straight edges; x = OX - 20, y = OY - 300 gives hypot(0, 300) = 300, which is
        // solid.
        return Math.hypot(Math.max(0f, a), Math.max(0f, b)) <= R_EDGE;
    }

    @Override
    void socket(GuiGraphics g, InventoryWorkspaceLayout l, int slot, RefinedCell c,
                boolean hot, boolean mana, boolean open) {
        float a = c.a(), b = c.b(), r0 = c.c(), r1 = c.d();
        double a0 = c.e(), a1 = c.f();
        // Negating and converting back to degrees recovers the cell's middle angle from its
        // screen-space wedge angles.
        float apiece = (float) -Math.toDegrees((a0 + a1) / 2.0);
        float sw = sweep(RefinedKit.t());
        // dim comes from the sweep against a window 4° either side of the cell's middle angle;
        // cells with dim at most 0.01 are skipped entirely.
        float dim = RefinedKit.still() ? 1f : RefinedKit.smooth(sw, apiece - 4f, apiece + 4f);
        if (dim <= 0.01f) return;
        // Hotbar slots 36 to 44 and the result slot 0 get the lighter fill and a brighter idle
        // outline.
        boolean shard = (slot >= 36 && slot < 45) || slot == 0;
        // These angles are shifted by π/2 while the RefinedKit wedge calls below take a0 and a1
        // unshifted; body uses the same π/2 offset for its annuli.
        Draw.annulus(g, a, b, r0, r1, a0 + Math.PI / 2, a1 + Math.PI / 2,
                shard ? RefinedKit.a(0xFF102C48, 0.78f * dim) : RefinedKit.a(0xFF06101E, 0.78f * dim),
                shard ? RefinedKit.a(0xFF0A1E34, 0.78f * dim) : RefinedKit.a(0xFF030A14, 0.78f * dim));
        if (hot || mana) {
            RefinedKit.wedge(g, a, b, r0, r1, a0, a1, RefinedKit.a(0xFF63D8FF, 0.07f * dim));
            int col = hot ? 0xFF63D8FF : 0xFFD8F6FF;
            // A wide faint stroke under a thin strong one, both scaled by dim.
            RefinedKit.wedgeLine(g, a, b, r0, r1, a0, a1, 2.1f, col, 0.06f * dim);
            RefinedKit.wedgeLine(g, a, b, r0, r1, a0, a1, 0.7f, col, 0.55f * dim);
        } else {
            // idle: a thin outline, a little brighter for open, hotbar and result cells
            RefinedKit.wedgeLine(g, a, b, r0, r1, a0, a1, 0.6f, 0xFF63D8FF,
                    (open ? 0.26f : shard ? 0.22f : 0.13f) * dim);
        }
        // a spark runs outward from the orb along the hovered cell's ray
        if (hot && !RefinedKit.still()) {
            double amid = (a0 + a1) / 2.0;
            float rm = (r0 + r1) / 2f;
            float cos = (float) Math.cos(amid), sin = (float) Math.sin(amid);
            // u loops from 0 to 1 every 1/1.3 time units; the dot moves from radius 40 to the
            // cell's middle while its alpha falls from 1 to 0.4.
            float u = (RefinedKit.ta() * 1.3f) % 1f;
            RefinedKit.line(g, a + cos * 40f, b + sin * 40f, a + cos * rm, b + sin * rm, 0.6f, 0xFF63D8FF, 0.12f);
            float rr = RefinedKit.lerp(40f, rm, RefinedKit.outC(u));
            RefinedKit.dot(g, a + cos * rr, b + sin * rr, 1.6f, 0xFF8FF3FF, 1f - 0.6f * u);
        }
    }

    // ---------- the orb ----------

    static void orb(GuiGraphics g, float t, float ta, int lv, float xpF) {
        // The orb grows over the first 0.2 of t to a radius of 36 and is skipped while it is under
        // 1 px.
        float o = RefinedKit.still() ? 1f : RefinedKit.outC(t / 0.2f), R = 36f * o;
        if (R < 1f) return;
        RefinedKit.halo(g, OX, OY, 70f, 70f, 0xFF168BFF, 0.12f);
        RefinedKit.disc(g, OX, OY, R, 0xFF07182C);
        RefinedKit.halo(g, OX - 10f, OY - 12f, R, R, 0xFF12304F, 0.9f);
        // liquid level rises with xpF; its wavy surface is also traced as a line
        float wl = OY + R - 2f * R * xpF * (RefinedKit.still() ? 1f : RefinedKit.smooth(t, 0.05f, 0.4f));
        float ph = ta * 1.4f, ro = R - 1.5f;
        // This wave formula is repeated in the loop below; both must match, or the traced line
        // leaves the liquid's edge.
        GuiShapes.liquid(g, OX, OY, ro,
                x -> wl + (float) (Math.sin(x * 0.12f + ph) * 1.4f + Math.sin(x * 0.05f - ph * 0.6f) * 0.8f),
                OY + ro, RefinedKit.a(0xFF63D8FF, 0.82f), RefinedKit.a(0xFF168BFF, 0.95f));
        float prevX = 0f, prevY = 0f;
        // Samples every 2 px; a segment is drawn only when the point lies inside the circle's
        // vertical chord, and never for the first sample, whose previous point is unset.
        for (float sx = -ro; sx <= ro; sx += 2f) {
            float y = wl + (float) (Math.sin(sx * 0.12f + ph) * 1.4f + Math.sin(sx * 0.05f - ph * 0.6f) * 0.8f);
            float cw = (float) Math.sqrt(Math.max(0f, ro * ro - sx * sx));
            if (sx > -ro && y > OY - cw && y < OY + cw)
                RefinedKit.line(g, OX + prevX, prevY, OX + sx, y, 0.7f, 0xFF63D8FF, 0.6f);
            prevX = sx;
            prevY = y;
        }
        RefinedKit.glowRing(g, OX, OY, R, 0.9f, 0xFF63D8FF, 0.7f);
        RefinedKit.arc(g, OX, OY, R - 5f, 1.2f, ca(160f), ca(110f), 0xFFD8F6FF, 0.35f);
        RefinedKit.end(g);
        RefinedKit.caps(g, "LV", OX, OY - 10f, 5.5f, 1.2f, RefinedKit.a(0xFFA9B7CC, 0.8f * o), 0);
        RefinedKit.text(g, Integer.toString(lv), OX, OY + 8f, RefinedKit.Face.DISPLAY, 20f, 0f,
                RefinedKit.a(0xFFF4F1E8, o), 0);
    }

    // ---------- the rim: tick scale ----------

    static void rim(GuiGraphics g, float t, float ta, float sw) {
        // The outer arc runs from the baseline up to the current sweep angle.
        RefinedKit.glowArc(g, OX, OY, R_EDGE, 0.8f, ca(sw), 0, 0xFF63D8FF, 0.55f);
        for (float deg = 0; deg <= sw; deg += 1.5f) {
            // Ticks fall every 1.5°, so deg = 7.5 rounds to 5 and is long (7 px rather than 3.5).
            boolean maj = Math.round(deg / 1.5f) % 5 == 0;   // every fifth tick is long
            float r0 = R_EDGE - (maj ? 7f : 3.5f);
            RefinedKit.line(g, px(r0, deg), py(r0, deg), px(429f, deg), py(429f, deg),
                    0.6f, 0xFF63D8FF, maj ? 0.3f : 0.14f);
        }
        if (!RefinedKit.still()) {                           // a spark travels along the rim
            // p cycles through 0 to 140 at 7° per time unit; the 6° streak shows only in the first
            // 90 and within the sweep, so it hides for 50 of every 140.
            float p = (ta * 7f) % 140f;
            if (p <= 90f && p <= sw)
                RefinedKit.glowArc(g, OX, OY, R_EDGE, 1.0f, ca(Math.min(90f, p + 6f)), ca(p), 0xFFD8F6FF, 0.5f);
        }
        RefinedKit.line(g, OX, OY, OX + R_EDGE, OY, 0.6f, 0xFF63D8FF, 0.3f);
        // The vertical edge starts 40 px above the apex and fades in as sw approaches 90.
        RefinedKit.line(g, OX, OY - 40f, OX, OY - R_EDGE, 0.6f, 0xFF63D8FF, 0.3f * sw / 90f);
        RefinedKit.end(g);
    }

    // ---------- body ----------

    /** Vital meter: a dim track from 2° to 88° with a glowing fill for the clamped fraction. */
    private static void vitalArc(Ctx c, float r, double f, int col) {
        RefinedKit.arc(c.g, OX, OY, r, 1.6f, ca(88f), ca(2f), col, 0.12f);
        // The fraction is clamped to 0 to 1 and scaled by the intro factor; f = 0.5, fully in,
        // ends the fill at 2 + 43 = 45°.
        float eb = 2f + 86f * (float) Math.max(0.0, Math.min(1.0, f)) * c.in(0.1f, 0.45f);
        RefinedKit.glowArc(c.g, OX, OY, r, 2.2f, ca(eb), ca(2f), col, 1f);
        RefinedKit.arc(c.g, OX, OY, r - 0.55f, 0.45f, ca(eb), ca(2f), 0xFFD8F6FF, 0.5f);
    }

    @Override
    void body(Ctx c) {
        var g = c.g;
        float sw = sweep(c.t);                               // the one forward sweep
        double a1 = Math.PI / 2f - Math.toRadians(sw), a0 = Math.PI / 2f;
        // Three bands at radii 0 to 30, 30 to 301 and 301 to R_EDGE, each spanning 90° - sw to 90°
        // in the annulus convention.
        Draw.annulus(g, OX, OY, 0, 30, a1, a0, RefinedKit.a(0xFF0C1C30, 0.94f), RefinedKit.a(0xFF0C1C30, 0.94f));
        Draw.annulus(g, OX, OY, 30, 301, a1, a0, RefinedKit.a(0xFF0C1C30, 0.94f), RefinedKit.a(0xFF060F1C, 0.93f));
        Draw.annulus(g, OX, OY, 301, R_EDGE, a1, a0, RefinedKit.a(0xFF060F1C, 0.93f), RefinedKit.a(0xFF040B16, 0.9f));
        // column guides across the hotbar and pack bands
        if (c.v.page == InventoryPage.CHARACTER) {
            // Ten lines bound the nine columns from radius 154 to 306, covering the hotbar and all
            // three pack bands.
            for (int i = 0; i <= 9; i++) {
                float deg = D0 + i * DW;
                if (deg <= sw) RefinedKit.line(g, px(154f, deg), py(154f, deg),
                        px(306f, deg), py(306f, deg), 0.6f, 0xFF63D8FF, 0.06f);
            }
            RefinedKit.arc(g, OX, OY, 154f, 0.6f, ca(sw), 0, 0xFF63D8FF, 0.08f);
            RefinedKit.arc(g, OX, OY, 306f, 0.6f, ca(sw), 0, 0xFF63D8FF, 0.10f);
        }
        // backdrop of the crafting area
        if (sw > 67f && c.v.page == InventoryPage.CHARACTER) {
            RefinedKit.wedge(g, OX, OY, 324f, 392f, ca(67f), ca(35f), RefinedKit.a(0xFF63D8FF, 0.025f));
            RefinedKit.wedgeLine(g, OX, OY, 324f, 392f, ca(67f), ca(35f), 0.6f, 0xFF63D8FF, 0.08f);
        }

        // inner arc: health; outer arc: the fourth vital
        vitalArc(c, 46f, c.data() == null ? c.player().getHealth()
                / Math.max(1f, c.player().getMaxHealth()) : c.data().cur[0] / Math.max(1.0, c.data().max[0]), 0xFFE0788C);
        // The outer arc uses index 3 and stays empty without data; max is floored at 1.0 so a zero
        // max cannot divide by zero.
        vitalArc(c, 52f, c.data() == null ? 0 : c.data().cur[3] / Math.max(1.0, c.data().max[3]), 0xFF78E2D4);

        rim(g, c.t, c.ta, sw);
        RefinedKit.end(g);
        if (sw > 67f && c.v.page == InventoryPage.CHARACTER) {
            String lab = tr("tensura_gui.inv.crafting").toUpperCase(Locale.ROOT);
            RefinedKit.arcText(g, lab, OX, OY, 400f, ca(57f), RefinedKit.Face.DISPLAY, 6f, 1.6f, 0xFF788398, false);
        }

        // The orb's fill fraction comes from index 2, or 0 when there is no data.
        orb(c.g, c.t, c.ta, c.player().experienceLevel,
                c.data() == null ? 0f : (float) (c.data().cur[2] / Math.max(1.0, c.data().max[2])));

        float tIn = c.in(0.3f, 0.55f);
        RefinedKit.arcText(g, titleOf(InvUiStyle.ORB_FAN), OX, OY, 446f, ca(64f),
                RefinedKit.Face.DISPLAY, 12f, 3.2f, RefinedKit.a(0xFFF4F1E8, tIn), false);
        RefinedKit.arcText(g, detailOf(InvUiStyle.ORB_FAN), OX, OY, 446f, ca(38f),
                RefinedKit.Face.DISPLAY, 6f, 1.8f, RefinedKit.a(0xFF788398, tIn), false);

        // vital readouts in a row below the baseline: diamond, label, exact value
        float tIn2 = c.in(0.25f, 0.5f);
        // A one-element array lets the lambda advance the x position between vitals.
        float[] dx = {OX + 68f};
        c.eachVital((idx, label, cur, max, col) -> {
            String name = label.toUpperCase(Locale.ROOT);
            String value = Fmt.exactPair(cur, max);
            RefinedKit.diamond(g, dx[0], 467f, 2f, col, 0.9f * tIn2);
            RefinedKit.text(g, name, dx[0] + 7f, 470f, RefinedKit.Face.DISPLAY, 6.5f, 1.4f,
                    RefinedKit.a(col, tIn2), -1);
            float lw = RefinedKit.width(name, RefinedKit.Face.DISPLAY, 6.5f, 1.4f);
            RefinedKit.text(g, value, dx[0] + 12f + lw, 470.5f, RefinedKit.Face.UI, 8.5f, 0f,
                    RefinedKit.a(0xFFF4F1E8, tIn2), -1);
            // Each entry takes 24 px plus label and value widths plus a 10 px gap.
            dx[0] += 24f + lw + RefinedKit.width(value, RefinedKit.Face.UI, 8.5f, 0f) + 10f;
        });

        // tick scale continuing the rim's baseline to the right
        float sIn = c.in(0.2f, 0.5f);
        RefinedKit.line(g, OX + R_EDGE, OY, 936f, OY, 0.6f, 0xFF63D8FF, 0.2f * sIn);
        for (float x = OX + R_EDGE + 10f; x < 936f; x += 10f) {
            // q counts 10 px steps from the fan's edge; every fifth tick is 5 px tall, the rest
            // 2.5.
            int q = Math.round((x - OX - R_EDGE) / 10f);
            RefinedKit.rect(g, x, OY, 0.6f, q % 5 == 0 ? 5f : 2.5f, 0xFF63D8FF, 0.2f * sIn);
        }
    }

    // ---------- parts ----------

    @Override
    void tab(Ctx c, int i, InventoryPage p, float x, float y, float w, float h, boolean hot, boolean act) {
        var g = c.g;
        float cx = x + w / 2f, cy = y + h / 2f, r = 9f;
        // Uses the same angle formula as place, so each tab appears when the sweep reaches its
        // position.
        if (12 + 18 * i > sweep(c.t)) return;                // not yet reached by the sweep
        RefinedKit.disc(g, cx, cy, r, hot ? RefinedKit.a(0xFF168BFF, 0.22f) : RefinedKit.a(0xFF040C18, 0.9f));
        // highlighted tabs get a glowing ring
        if (hot || act) RefinedKit.glowRing(g, cx, cy, r, 0.8f, 0xFF63D8FF, hot ? 0.8f : 0.6f);
        else RefinedKit.ring(g, cx, cy, r, 0.6f, 0xFF63D8FF, 0.3f);
        RefinedKit.pageIcon(g, p, cx, cy, r, hot ? 0xFFD8F6FF : 0xFFA9B7CC, hot || act ? 1f : 0.7f);
    }

    @Override
    void crafting(Ctx c) {
        var g = c.g;
        // arrow between the crafting grid and the result slot
        double ang = Math.toRadians(47.2);
        // atan2(cos, sin) of 47.2° equals 90° - 47.2° = 42.8°, in radians, which is the chevron's
        // direction.
        RefinedKit.chevron(g, px(357f, 47.2f), py(357f, 47.2f), 3.5f, Math.atan2(Math.cos(ang), Math.sin(ang)),
                0xFF63D8FF, 0.6f);
    }

    // no page-specific decoration in this style
    @Override
    void page(Ctx c) {}

    @Override
    void attributes(Ctx c) {
        String[][] st = c.stats();
        float tIn = c.in(0.2f, 0.5f);
        for (int i = 0; i < 4; i++) {
            // Reads the first four rows of stats, which must hold at least four, placed at y 170,
            // 196, 222 and 248.
            RefinedKit.readout(c.g, st[i][0], st[i][1], 522f, 170 + 26 * i, 170f, 11f, RefinedKit.a(0xFFF4F1E8, tIn));
        }
    }

    @Override
    void inspect(Ctx c) {
        RefinedKit.heading(c.g, tr("tensura_gui.inventory.in_hand"), 522f, 290f, 170f, null);
        inHand(c, 522f, 310f, 170f);
    }

    @Override
    void stage(Ctx c) {
        float tIn = c.in(0.2f, 0.5f);
        RefinedKit.halo(c.g, PX, OY - 96f, 70f, 100f, 0xFF168BFF, 0.07f * tIn);
        var g = c.g;
        g.pose().pushPose();                                 // squash a ring into a ground line
        g.pose().translate(PX, OY, 0);
        // 0.11363637 is 5/44, so the radius-44 ring flattens to an ellipse 5 px tall.
        g.pose().scale(1f, 0.11363637f, 1f);
        RefinedKit.ring(g, 0, 0, 44f, 4.4f, 0xFF63D8FF, 0.25f * tIn);
        g.pose().popPose();
    }

    @Override
    void vitals(Ctx c) {
        float tIn = c.in(0.2f, 0.5f);
        // The name is fitted into 220 px.
        RefinedKit.fitted(c.g, c.name(), 522f, 112f, RefinedKit.Face.SERIF, 30f, 0f,
                RefinedKit.a(0xFFF4F1E8, tIn), -1, 220f);
        RefinedKit.text(c.g, c.race(), 523f, 128f, RefinedKit.Face.BODY, 8.5f, 0f,
                RefinedKit.a(0xFF78E2D4, tIn), -1);
    }

}
