/*
 * Draws the astral-map inventory style. `place` pins the tabs, slots and panels to fixed
 * coordinates, working out equipment and hotbar positions from points on two tilted ellipses. The
 * draw hooks then paint the sky, orbit tracks, pack links and panels around those positions.
 * `socket` draws each slot as a star, with its fade-in alpha taken from `socketIn`, which staggers
 * the entrance by slot id. The star table is filled once by the static initializer, so star
 * positions stay fixed while their twinkle follows the animation time.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.ui.Draw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Inventory;

/** Astral map style: the page tabs are small galaxies along a route,
 *  equipment sits on the inner orbit, the hotbar on the outer one, and
 *  the pack is a starfield whose filled neighbours are linked by glows. */
final class RefinedAstral extends RefinedStyle {

    /* ── pinned geometry (290×282 viewer) ── */
    static final float PX = 290f, PY = 282f;
    /**
     * Tab centres as x, y. `place` centres a 28×28 tab on each one. `body` joins consecutive
     * entries with lines and starts the travel streak at the entry for the current page's ordinal,
     * so page ordinals must stay below five.
     */
    private static final float[][] GALAXY = {
            {468f, 64f}, {566f, 48f}, {664f, 66f}, {762f, 48f}, {860f, 64f}
    };
    /** Floating orbits: cx, cy, rx, ry, rotation(rad). */
    record Orbit(float x, float y, float rx, float ry, float rot) {
        /**
         * Returns the point at parametric angle a, in radians, on the ellipse, rotated by rot
         * about its centre. For example, O1.at(0) gives u=122 and v=0; with rot of -6 degrees that
         * lands near (411.3, 281.2).
         */
        float[] at(double a) {
            float cr = (float) Math.cos(rot), sr = (float) Math.sin(rot);
            float u = rx * (float) Math.cos(a), v = ry * (float) Math.sin(a);
            return new float[] { x + u * cr - v * sr, y + u * sr + v * cr };
        }
    }
    /**
     * Inner orbit for equipment. The outer orbit below shares its tilt, sits lower and wider,
     * holds the hotbar and also bounds the cursor test in `solid`.
     */
    private static final Orbit O1 = new Orbit(290f, 294f, 122f, 50f, (float) Math.toRadians(-6));
    private static final Orbit O2 = new Orbit(290f, 334f, 214f, 78f, (float) Math.toRadians(-6));
    /**
     * Centre of the top-left pack slot and the pitch between pack slots. `place` and the link
     * lines in `pack` both use these values, so the slots and their links move together.
     */
    private static final float CX0 = 576f, CY0 = 160f, PC = 36f;

    static final float[][] STARS     = new float[170][];   // x, y, size, alpha, freq, phase
    static {
        for (int i = 0; i < STARS.length; i++) {
            // Each star's values come from hashes of different multiples of its index, so the
            // columns are not correlated. Position is scaled to 960 by 496.
            STARS[i] = new float[] { RefinedKit.hash(i * 3 + 1) * 960f,
                    RefinedKit.hash(i * 3 + 2) * 496f, 0.3f + RefinedKit.hash(i * 7 + 5) * 0.9f,
                    0.12f + RefinedKit.hash(i * 11 + 3) * 0.45f,
                    0.4f + RefinedKit.hash(i * 13) * 1.4f, RefinedKit.hash(i * 17) * (float) Math.PI * 2f };
        }
    }
    /** Gear positions on the inner orbit, in degrees. */
    private static final double[] GEAR = { 228, 198, 168, 138 };

    /* ── frame ── */
    @Override void place(InventoryReferenceLayout f) {
        f.frame(16, 10, 928, 476);
        f.content(556, 120, 324, 350);
        f.part(LayoutParts.Part.TABS);
        // Each tab is offset by 14 from its galaxy centre, so the 28-unit box is centred on it.
        for (int i = 0; i < 5; i++) f.tab(i, GALAXY[i][0] - 14, GALAXY[i][1] - 14, 28, 28);
        f.part(LayoutParts.Part.EQUIPMENT);
        for (int i = 0; i < 4; i++) {
            // Angles from 228 down to 138 degrees have negative cosine, so all four armour slots
            // sit on the left arc of the inner orbit.
            float[] p = O1.at(Math.toRadians(GEAR[i]));
            f.slot(5 + i, p[0], p[1], RefinedCell.round(12));   // menu order: helmet,chest,legs,boots
        }
        {
            float[] p = O1.at(0);
            f.slot(45, p[0], p[1], RefinedCell.round(12.5f)); // off-hand at the orbit's right end
        }
        f.part(LayoutParts.Part.HOTBAR);
        for (int i = 0; i < 9; i++) {
            // Slot 36 sits at 160 degrees and slot 44 at 20 degrees. Every angle has a positive
            // sine, so the hotbar runs below the orbit centre from left to right.
            float[] p = O2.at(Math.toRadians(160 - i * 17.5));  // bottom fan
            f.slot(36 + i, p[0], p[1], RefinedCell.round(13));
        }
        f.part(LayoutParts.Part.PACK);
        f.area(550, 120, 336, 146);
        // Slot id 9+i lies at column i%9 and row i/9. For example, i=10 gives column 1, row 1, at
        // (612, 196).
        for (int i = 0; i < 27; i++) f.slot(9 + i, CX0 + (i % 9) * PC, CY0 + (i / 9) * PC,
                RefinedCell.round(12.5f));
        f.part(LayoutParts.Part.CRAFTING);
        f.area(550, 280, 150, 90);
        // Crafting inputs 1–4 form a 2×2 grid with a 34 pitch, where i>>1 picks the row. The
        // result slot is to the right, on the grid's middle height.
        for (int i = 0; i < 4; i++) f.slot(1 + i, 586 + (i % 2) * 34, 318 + (i >> 1) * 34,
                RefinedCell.round(12));
        f.slot(0, 682, 335, RefinedCell.round(15));
        f.part(LayoutParts.Part.ATTRIBUTES);
        f.metrics(726, 282, 154, 100);
        f.part(LayoutParts.Part.INSPECT);
        f.focus(556, 414, 324, 58);
        f.player(PX, PY + 62, 150, 230, 180, 120, 178);
        f.part(LayoutParts.Part.VITALS);
        f.area(34, 92, 196, 134);
        f.actions(40, 466, 360, 18, 4);
    }

    /* ── cursor: orbit tracks, panels, vitals, tab row ── */
    @Override boolean solid(float x, float y) {
        // Scales the point by the outer orbit's radii grown by 16, so a sum of squares at or below
        // 1 means inside the padded ellipse. For example, x=520, y=334 gives dx=1, which is
        // exactly on the edge.
        float dx = (x - O2.x()) / (O2.rx() + 16), dy = (y - O2.y()) / (O2.ry() + 16);
        if (dx * dx + dy * dy <= 1f) return true;     // inside the outer orbit
        if (x >= 546 && x <= 890 && y >= 116 && y <= 474) return true;   // crafting/pack panels
        if (x >= 30 && x <= 236 && y >= 30 && y <= 230) return true;    // name / vitals block
        return x >= 440 && x <= 892 && y >= 28 && y <= 100;    // tab row
    }

    /* ── eased socket entrance in stages: pack bloom first,
       hotbar glides along the orbit, equipment seats late,
       everything else settles last ── */
    private static float socketIn(int id, float t) {
        // When `still()` holds, every slot is shown fully at once, with no staging.
        if (RefinedKit.still()) return 1f;
        if (id >= 9 && id < 36) {   // pack bloom, diagonal wave from the top-left
            int k = id - 9;
            // The delay grows by 0.025 per step of column+row. Slot 9 fades in over 0.2–0.4 and
            // slot 35 (diagonal 10) over 0.45–0.65.
            float d = 0.2f + ((k % 9) + k / 9) * 0.025f;
            return RefinedKit.smooth(t, d, d + 0.2f);
        }
        if (id >= 36 && id < 45) {  // hotbar flows along the orbit
            // Time is remapped through `outC` over 0.1–0.55, then each hotbar slot is offset by
            // 1/12. Slot 44 therefore runs from about 0.667 to 0.917 of the remapped time.
            float tt = RefinedKit.outC((t - 0.1f) / 0.45f);
            float d = (id - 36) / 12f;
            return RefinedKit.smooth(tt, d, d + 0.25f);
        }
        if ((id >= 5 && id < 9) || id == 45) {   // equipment seats late
            // Armour ids 5–8 and off-hand 45 share one eased window, which only starts once the
            // remapped time passes 0.4.
            return RefinedKit.smooth(RefinedKit.outC((t - 0.05f) / 0.4f), 0.4f, 1f);
        }
        // Remaining ids, which are the crafting slots 0–4, fade in between 0.3 and 0.55.
        return RefinedKit.smooth(t, 0.3f, 0.55f);
    }

    /* ── module: a slot is a star system; filled slots are glowing nodes ── */
    static void star(GuiGraphics g, float r, boolean used, boolean deep,
                     boolean active, float a) {
        // Draws around the origin, so the star lands wherever the caller's current pose places it.
        Draw.annulus(g, 0, 0, 0, r, 0, Math.PI * 2, RefinedKit.a(0xFF102C48, 0.75f * a),
                RefinedKit.a(0xFF030914, 0.85f * a));
        if (!deep && !active)
            RefinedKit.ring(g, 0, 0, r, 0.6f, 0xFF63D8FF, (used ? 0.38f : 0.16f) * a);
        else {
            // Deep or active slots get a glowing ring, which is pale only when active and not
            // deep. Four ticks then run from r+1 to r+6 along each axis.
            RefinedKit.glowRing(g, 0, 0, r, 0.7f, active && !deep ? 0xFFD8F6FF : 0xFF63D8FF, 0.8f * a);
            float r2 = r + 6;
            RefinedKit.line(g, -r2, 0, -r - 1, 0, 0.6f, 0xFFD8F6FF, 0.6f * a);
            RefinedKit.line(g, r + 1, 0, r2, 0, 0.6f, 0xFFD8F6FF, 0.6f * a);
            RefinedKit.line(g, 0, -r2, 0, -r - 1, 0.6f, 0xFFD8F6FF, 0.6f * a);
            RefinedKit.line(g, 0, r + 1, 0, r2, 0.6f, 0xFFD8F6FF, 0.6f * a);
        }
        // A filled slot shows a glowing centre node. An empty one shows only a faint pinpoint.
        if (used) RefinedKit.dot(g, 0, 0, 2.6f, 0xFF63D8FF, 0.35f * a);
        else RefinedKit.disc(g, 0, 0, 0.8f, RefinedKit.a(0xFF63D8FF, 0.35f * a));
    }

    @Override void socket(GuiGraphics g, InventoryWorkspaceLayout l, int id, RefinedCell c, boolean deep, boolean active, boolean used) {
        float a = socketIn(id, RefinedKit.t());
        // Skips drawing while the entrance alpha is still near zero.
        if (a > 0.01f) star(g, c.a(), used, deep, active, a);
    }

    static void skyAt(GuiGraphics g, float t, float ta, float cx, float cy) {
        // The sky fades in over the first 0.3 of t.
        float fade = RefinedKit.still() ? 1f : RefinedKit.smooth(t, 0, 0.3f);
        for (float[] s : STARS) {
            // Twinkle swings between 0.5 and 1.0, using each star's own frequency and phase.
            float tw = RefinedKit.still() ? 1f : 0.75f + 0.25f * (float) Math.sin(ta * s[4] + s[5]);
            RefinedKit.disc(g, s[0], s[1], s[2], RefinedKit.a(0xFFD8F6FF, s[3] * tw * fade));
            // Brighter stars carry a small color halo.
            if (s[2] > 1.0f)
                RefinedKit.dot(g, s[0], s[1], s[2] * 0.8f, 0xFF63D8FF, s[3] * 0.5f * fade);
        }
        // Faint sensor rings and radial rays around the centre.
        float[] radii = { 150, 270, 400 };
        // Three faint rings around the centre, at radii 150, 270 and 400.
        for (float rr : radii) RefinedKit.ring(g, cx, cy, rr, 0.6f, 0xFF63D8FF, 0.035f * fade);
        // Twelve rays spaced 30 degrees apart, each running from radius 70 to radius 430.
        for (int k = 0; k < 12; k++) {
            double ang = Math.toRadians(k * 30);
            float dx = (float) Math.cos(ang), dy = (float) Math.sin(ang);
            RefinedKit.line(g, cx + dx * 70, cy + dy * 70, cx + dx * 430, cy + dy * 430, 0.6f,
                    0xFF63D8FF, 0.022f * fade);
        }
    }

    static void galaxyAt(GuiGraphics g, float ta, float cx, float cy, float rad,
                          boolean hot, boolean on, float phase) {
        // Each tab passes its own phase, so galaxies sharing the same time are not aligned.
        float spin = ta * 0.15f + phase;
        RefinedKit.disc(g, cx, cy, rad, RefinedKit.a(0xFF030914, 0.85f));
        if (!hot && !on) RefinedKit.ring(g, cx, cy, rad, 0.6f, 0xFF63D8FF, 0.25f);
        else RefinedKit.glowRing(g, cx, cy, rad, 0.7f, 0xFF63D8FF, hot ? 0.8f : 0.6f);
        for (int arm = 0; arm < 2; arm++) {
            for (int k = 1; k < 9; k++) {
                // The two arms are π apart. Each has eight dots stepping 0.42 rad, starting at
                // rad+4.25 and moving 1.25 further out per dot. The y offset is squashed to 0.8,
                // and alpha falls as 1-k/10.
                double ang = spin + arm * Math.PI + k * 0.42;
                float d = rad + 3 + k * 1.25f;
                RefinedKit.disc(g, cx + (float) Math.cos(ang) * d, cy + (float) Math.sin(ang) * d * 0.8f,
                        0.55f, RefinedKit.a(0xFFD8F6FF, (hot ? 0.55f : 0.25f) * (1 - k / 10f)));
            }
        }
        RefinedKit.dot(g, cx, cy, hot ? 2.4f : 1.6f, 0xFF8FF3FF, hot ? 0.9f : 0.5f);
    }

    /* ── backdrop: the night sky plus the dashed orbital maps ── */
    @Override void body(Ctx c) {
        GuiGraphics g = c.g;
        // The sky is centred on the inner orbit's centre.
        skyAt(g, c.t, c.ta, 290, 294);

        // Header
        float hi = c.in(0.10f, 0.35f);
        RefinedKit.pageIcon(g, InventoryPage.MAP, 50, 45, 16, 0xFF63D8FF, 0.8f * hi);
        RefinedKit.caps(g, titleOf(InvUiStyle.ASTRAL_MAP), 66, 51, 18, 2.4f,
                RefinedKit.a(0xFFF4F1E8, hi), 0xFFFFFFFF);
        RefinedKit.caps(g, detailOf(InvUiStyle.ASTRAL_MAP), 67, 63, 6.2f, 1.8f,
                RefinedKit.a(0xFF788398, hi), 0xFFFFFFFF);

        // Galactic map lines + a travel streak from the current page's tab to the stage
        float ga = c.in(0.28f, 0.55f);
        for (int i = 1; i < GALAXY.length; i++)
            RefinedKit.line(g, GALAXY[i - 1][0], GALAXY[i - 1][1],
                    GALAXY[i][0], GALAXY[i][1], 0.6f, 0xFF63D8FF, 0.16f * ga);
        // The current page's ordinal selects the tab where the streak starts.
        float[] from = GALAXY[c.v.page.ordinal()];
        // Even i from 0 to 28 gives 15 dashes. Each covers 1/30 of the route to (PX, PY-90), with
        // equal gaps between them.
        for (int i = 0; i < 30; i += 2) {  // dashes along the travel route
            RefinedKit.line(g, RefinedKit.lerp(from[0], PX, i / 30f), RefinedKit.lerp(from[1], PY - 90, i / 30f),
                    RefinedKit.lerp(from[0], PX, (i + 1) / 30f), RefinedKit.lerp(from[1], PY - 90, (i + 1) / 30f),
                    0.6f, 0xFF63D8FF, 0.08f * ga);
        }

        // Orbit tracks, drawn in: fine dashes on the upper half, long dashes on the lower half
        float e1 = RefinedKit.still() ? 1f : RefinedKit.outC((c.t - 0.05f) / 0.4f);
        // The outer track starts later and runs longer than the inner one. `off` scrolls the dash
        // pattern with animation time.
        float e2 = RefinedKit.still() ? 1f : RefinedKit.outC((c.t - 0.10f) / 0.45f);
        float off = c.ta * 4f;
        // Angles π to 2π have negative sine, which puts them on the upper half. Those arcs get
        // short, faint dashes, while 0 to π below gets longer, brighter ones. Each arc's sweep
        // grows with e1 or e2.
        RefinedKit.dashedEllipse(g, O2.x(), O2.y(), O2.rx(), O2.ry(), O2.rot(), Math.PI, Math.PI + Math.PI * e2,
                3.0f, 5.0f, off, 0.7f, 0xFF63D8FF, 0.12f);
        RefinedKit.dashedEllipse(g, O1.x(), O1.y(), O1.rx(), O1.ry(), O1.rot(), Math.PI, Math.PI + Math.PI * e1,
                3.0f, 5.0f, off, 0.7f, 0xFF63D8FF, 0.12f);
        RefinedKit.dashedEllipse(g, O1.x(), O1.y(), O1.rx(), O1.ry(), O1.rot(), 0, Math.PI * e1,
                14, 4, off, 0.7f, 0xFF63D8FF, 0.28f);
        RefinedKit.dashedEllipse(g, O2.x(), O2.y(), O2.rx(), O2.ry(), O2.rot(), 0, Math.PI * e2,
                14, 4, off, 0.7f, 0xFF63D8FF, 0.28f);
    }

    /* ── tabs: spinning galaxy glyphs with the page icon ── */
    @Override void tab(Ctx c, int i, InventoryPage page, float rx, float ry, float w, float h,
                        boolean hover, boolean on) {
        float cx = rx + w / 2, cy = ry + h / 2;
        float a = c.in(0.28f, 0.55f);
        // Tabs are not drawn until their fade-in has begun.
        if (a <= 0.01f) return;
        // Offsetting the phase by 1.7 per tab index keeps the galaxies from spinning in step.
        galaxyAt(c.g, c.ta, cx, cy, 11, hover, on, i * 1.7f);
        RefinedKit.pageIcon(c.g, page, cx, cy, 9, hover ? 0xFFD8F6FF : 0xFFA9B7CC,
                (hover ? 1f : 0.7f) * a);
        RefinedKit.caps(c.g, page.title().getString(), cx, cy + 26, 6.5f, 1.4f,
                RefinedKit.a(hover ? 0xFFF4F1E8 : 0xFFA9B7CC,
                        (hover || on ? 1f : 0.7f) * a), 0);
    }

    /* ── whole-page decor: one dark bloom behind the content ── */
    @Override void page(Ctx c) {
        // Centres the dark halo on the content rectangle, at three quarters of its width and
        // height.
        float[] r = c.board(c.l.content);
        RefinedKit.halo(c.g, r[0] + r[2] / 2, r[1] + r[3] / 2,
                r[2] * 0.75f, r[3] * 0.75f, 0xFF020A18, 0.85f);
    }

    /* ── blooming pack: filled stars linked with traced lines ── */
    @Override void pack(Ctx c) {
        GuiGraphics g = c.g;
        float ga = c.in(0.20f, 0.45f);
        // The heading shows how many of the 27 pack slots are filled.
        RefinedKit.heading(g, tr("tensura_gui.inv.pack"), 556, 132, 324, c.packUsed() + " / 27");
        RefinedKit.line(g, 556, 254, 880, 254, 0.6f, 0xFF63D8FF, 0.14f * ga);
        // Adds a short tick under each pack column on the divider.
        for (int i = 0; i < 9; i++)
            RefinedKit.rect(g, CX0 + i * PC - 0.3f, 254, 0.6f, 4, 0xFF63D8FF, 0.3f * ga);
        Inventory inv = c.player().getInventory();
        for (int r = 0; r < 3; r++) for (int cc = 0; cc < 9; cc++) {
            float x = CX0 + cc * PC, y = CY0 + r * PC;
            // Links are only brightened when both ends hold items. This slot's index is 9+r*9+cc.
            boolean a = !inv.getItem(9 + r * 9 + cc).isEmpty();
            if (cc < 8) {
                // The right neighbour is this index +1. Limiting this to cc<8 stops a link from
                // wrapping onto the next row.
                boolean b = a && !inv.getItem(10 + r * 9 + cc).isEmpty();
                // Each link runs from 13 past this centre to 13 short of the next, leaving a
                // 10-unit segment. For example, slots 9 and 10 filled glow between x=589 and x=599
                // at y=160.
                if (b) RefinedKit.glow(g, x + 13, y, x + PC - 13, y, 0.7f, 0xFF63D8FF, 0.55f * ga);
                else RefinedKit.line(g, x + 13, y, x + PC - 13, y, 0.6f, 0xFF63D8FF, 0.05f * ga);
            }
            if (r < 2) {
                // The lower neighbour is this index +9. Only the first two rows have one.
                boolean b = a && !inv.getItem(18 + r * 9 + cc).isEmpty();
                if (b) RefinedKit.glow(g, x, y + 13, x, y + PC - 13, 0.7f, 0xFF63D8FF, 0.55f * ga);
                else RefinedKit.line(g, x, y + 13, x, y + PC - 13, 0.6f, 0xFF63D8FF, 0.05f * ga);
            }
        }
    }

    /* ── crafting: grid outline and an arrow to the result ── */
    @Override void crafting(Ctx c) {
        GuiGraphics g = c.g;
        float ga = c.in(0.30f, 0.55f);
        RefinedKit.heading(g, tr("tensura_gui.inv.crafting"), 556, 290, 150, null);
        // The square's corners fall on the centres of crafting slots 1 and 4, so it passes through
        // all four inputs.
        RefinedKit.poly(g, RefinedKit.rectPts(586, 318, 34, 34), true, 0.6f,
                0xFF63D8FF, 0.12f * ga);
        // The arrow shaft and its chevron end at x=664, on the result slot's row at y=335.
        RefinedKit.line(g, 634, 335, 664, 335, 0.6f, 0xFF63D8FF, 0.3f * ga);
        RefinedKit.glowPoly(g, new float[]{658, 331, 664, 335, 658, 339}, false, 0.7f,
                0xFF63D8FF, 0.6f * ga);
    }

    /* ── attributes ── */
    @Override void attributes(Ctx c) {
        float ga = c.in(0.30f, 0.55f);
        RefinedKit.heading(c.g, tr("tensura_gui.inventory.physical"), 726, 290, 154, null);
        var stats = c.stats();
        // Reads the first four rows of `stats`, so that array must hold at least four entries.
        for (int i = 0; i < 4; i++)
            RefinedKit.readout(c.g, stats[i][0], stats[i][1], 726, 318 + i * 22, 154, 11,
                    RefinedKit.a(0xFFF4F1E8, ga));
    }

    /* ── inspect: heading and the held item ── */
    @Override void inspect(Ctx c) {
        RefinedKit.heading(c.g, tr("tensura_gui.inventory.in_hand"), 556, 424, 324, null);
        inHand(c, 556, 448, 324);
    }

    /* ── projection cast: emitter ring under the player, brief glow pulse ── */
    @Override void stage(Ctx c) {
        float t = c.t;
        // The pulse rises between t=0.2 and 0.3, then falls back by 0.6, peaking at 0.2 extra
        // alpha when t=0.3.
        float pulse = RefinedKit.still() ? 0 :
                0.20f * (RefinedKit.smooth(t, 0.2f, 0.3f) - RefinedKit.smooth(t, 0.3f, 0.6f));
        RefinedKit.halo(c.g, PX, PY - 10, 80, 100, 0xFF168BFF, 0.10f + pulse);
        GuiGraphics g = c.g;
        g.pose().pushPose();
        // Scaling y by 0.125 flattens the ring into an ellipse beneath the player. Push and pop
        // keep the scale from reaching later draws.
        g.pose().translate(PX, PY + 64, 0);
        g.pose().scale(1f, 0.125f, 1f);
        RefinedKit.ring(g, 0, 0, 40, 4, 0xFF63D8FF, 0.20f);
        g.pose().popPose();
    }

    /* ── vitals ── */
    @Override void vitals(Ctx c) {
        float ga = c.in(0.10f, 0.35f);
        // Fits the player's name into 190 units of width.
        RefinedKit.fitted(c.g, c.name(), 40, 118, RefinedKit.Face.SERIF, 26, 0,
                RefinedKit.a(0xFFF4F1E8, ga), 0xFFFFFFFF, 190);
        RefinedKit.text(c.g, c.race(), 41, 133, RefinedKit.Face.BODY, 8.5f, 0,
                RefinedKit.a(0xFF78E2D4, ga), 0xFFFFFFFF);
        // Each vital gauge sits 25 below the previous one, starting at y=158.
        c.eachVital((i, name, cur, max, col) ->
                RefinedKit.vitalGauge(c.g, 40, 158 + i * 25, 188, name, cur, max, col, ga));
    }

}
