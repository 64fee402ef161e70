package com.chad.tensuragui.client.invui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Codex style: a cut-corner panel with five tabs across the top, equipment,
 * crafting, pack and hotbar on the left, stats and the in-hand inspection in
 * the middle, and a scanned player stage with vitals on the right.
 */
final class RefinedCodex extends RefinedStyle {

    // Panel bounds; every page shares this frame.
    static final float FX = 78f, FY = 20f, FW = 804f, FH = 464f;

    // Tab row: five equal segments across the panel.
    private static final float TAB_X0 = 102f, TAB_X1 = 858f, TAB_Y = FY + 68f;

    @Override void place(InventoryReferenceLayout l) {
        // ── chrome ────────────────────────────────────────────────────────
        l.frame(FX, FY, FW, FH);                                   // composed panel frame
        l.content(102f, 112f, 494f, 360f);                        // page content bounds
        l.area(FX, FY, FW, FH);                                    // whole-panel hit target
        // ── tabs ─────────────────────────────────────────────────────────
        l.part(LayoutParts.Part.TABS);
        // (858 - 102) / 5 = 151.2 per tab; each tab is inset 1 on both sides, so adjacent tabs
        // leave a 2-wide gap.
        final float tw = (TAB_X1 - TAB_X0) / 5f; // 151.2
        for (int i = 0; i < 5; i++) l.tab(i, TAB_X0 + i * tw + 1f, TAB_Y - 12f, tw - 2f, 24f);
        // ── equipment and crafting ───────────────────────────────────────
        l.part(LayoutParts.Part.EQUIPMENT);
        l.area(102f, 128f, 196f, 70f); // 4 worn-equipment slots
        // Armour slots 5..8 sit 36 apart; the offhand at 45 and the output at 0 are placed
        // separately below.
        for (int i = 0; i < 4; i++) l.slot(5 + i, 118 + i * 36, 180f, RefinedCell.square(30f));
        l.slot(45, 270f, 180f, RefinedCell.square(30f)); // offhand
        l.part(LayoutParts.Part.CRAFTING);
        l.area(334f, 128f, 150f, 90f); // 2x2 grid, arrow and output
        // Grid slots 1..4 fill row-major: i % 2 picks the column and i >> 1 the row, each 34
        // apart.
        for (int i = 0; i < 4; i++)
            l.slot(1 + i, 352f + (float) (i % 2) * 34f, 163f + (float) (i >> 1) * 34f, RefinedCell.square(30f));
        l.slot(0, 442f, 180f, RefinedCell.square(34f)); // output
        l.part(LayoutParts.Part.PACK);
        l.area(102f, 226f, 344f, 130f);
        // Pack slots 9..35 run in three rows of nine at a 38 pitch, so index 9 + i maps to column
        // i % 9 and row i / 9.
        for (int i = 0; i < 27; i++) l.slot(9 + i, 119 + (i % 9) * 38, 262 + (i / 9) * 38, RefinedCell.square(32f));
        l.part(LayoutParts.Part.HOTBAR);
        l.area(102f, 370f, 344f, 54f);
        // Hotbar slots 36..44 share the pack's 38 pitch and left edge so the columns line up.
        for (int i = 0; i < 9; i++) l.slot(36 + i, 119 + i * 38, 406f, RefinedCell.square(32f));
        // ── four physical stat readouts ──────────────────────────────────
        l.part(LayoutParts.Part.ATTRIBUTES);
        l.metrics(474f, 228f, 122f, 118f);
        l.area(474f, 226f, 122f, 120f);
        // ── in-hand inspection and player stage ──────────────────────────
        l.part(LayoutParts.Part.INSPECT);
        l.focus(474f, 372f, 122f, 56f);
        l.player(737f, 334f, 178f, 640f, 112f, 194f, 246f);
        // ── vitals ───────────────────────────────────────────────────────
        l.part(LayoutParts.Part.VITALS);
        l.area(652f, 360f, 170f, 110f);
        // Action row along the foot of the panel.
        l.actions(TAB_X0, TAB_Y + 358f, 360f, 18f, 4f);
    }

    @Override boolean solid(float mx, float my) {
        // Bounds are inclusive on all four edges, matching the whole-panel hit target placed in
        // place().
        return mx >= FX && mx <= FX + FW && my >= FY && my <= FY + FH;
    }

    /**
     * A cut-corner plate: dark body, a glowing edge that draws in on entry, a
     * beveled inner rule, the ringed crest glyph, an optional ruler along the
     * top, and a tracked caps title with a small caps detail line.
     */
    static void window(GuiGraphics g, float ta, float x, float y, float w, float h,
                       String title, String detail, boolean ruler) {
        // In reduced-motion mode every entry animation is pinned to its finished state; otherwise
        // the edge draws in over the first 0.35 of entry.
        float oe = RefinedKit.still() ? 1f : RefinedKit.outC(ta / 0.35f);
        float fade = RefinedKit.still() ? 1f : RefinedKit.smooth(ta, 0f, 0.22f);
        RefinedKit.fillPoly(g, RefinedKit.chamfer(x, y, w, h, 14f),
                RefinedKit.a(0xFF0A1420, 0.93f * fade), RefinedKit.a(0xFF040B16, 0.95f * fade), y, y + h);
        RefinedKit.glowPoly(g, RefinedKit.partial(RefinedKit.chamfer(x, y, w, h, 14f), true, oe),
                false, 0.8f, 0xFF63D8FF, 0.38f);
        // beveled inner rule
        RefinedKit.poly(g, RefinedKit.chamfer(x + 4, y + 4, w - 8, h - 8, 11f), true, 0.6f,
                0xFF63D8FF, 0.08f * oe);
        // crest glyph and title slot
        float tx = x + 26f, ty = y + 27f;
        // The crest, ruler and title share this ease so they appear together, after the body has
        // started fading in.
        float ce = RefinedKit.still() ? 1f : RefinedKit.smooth(ta, 0.08f, 0.30f);
        RefinedKit.ring(g, tx, ty, 9.5f, 0.8f, 0xFF63D8FF, 0.55f * ce);
        RefinedKit.ring(g, tx, ty, 6.0f, 0.6f, 0xFF63D8FF, 0.30f * ce);
        RefinedKit.glowPoly(g, RefinedKit.diamondPts(tx, ty, 3.4f), true, 0.8f, 0xFF8FF3FF, 0.60f * ce);
        if (ruler) {
            for (int i = 0; i <= 64; i++) {
                // 65 ticks at a 4 pitch cover x 600 to 856; every fifth tick is longer and
                // brighter.
                float mx = 600 + i * 4;
                float len = (i % 5 == 0) ? 5f : 2.5f;
                RefinedKit.rect(g, mx, 42f - len, 0.6f, len, 0xFF63D8FF,
                        (i % 5 == 0 ? 0.32f : 0.16f) * ce);
            }
        }
        // Geometry is flushed before the text so the titles draw on top of the plate.
        RefinedKit.end(g);
        RefinedKit.caps(g, title, tx + 18f, ty + 5f, 18f, 2.4f, RefinedKit.a(0xFFF4F1E8, ce), 0xFFFFFFFF);
        RefinedKit.caps(g, detail, tx + 19f, ty + 17f, 6.2f, 1.8f, RefinedKit.a(0xFF788398, ce), 0xFFFFFFFF);
    }

    /**
     * A slot well centred on the origin: a vertical gradient (darker at top),
     * an outline that brightens when occupied and more when active or blocked,
     * and corner ticks on the larger cells that glow when active or blocked
     * (a paler tint when only blocked).
     */
    static void well(GuiGraphics g, float s, boolean occ, boolean act, boolean blk) {
        // The well is drawn around the origin, so the caller must translate to the slot centre
        // first.
        float x = -s / 2f, y = -s / 2f, t = 4f;
        RefinedKit.vGrad(g, x, y, s, s, RefinedKit.a(0xFF020812, 0.78f), RefinedKit.a(0xFF0A1626, 0.78f));
        if (act || blk)
            RefinedKit.rect(g, x, y, s, s, 0xFF63D8FF, 0.07f);
        RefinedKit.poly(g, RefinedKit.rectPts(x + 0.5f, y + 0.5f, s - 1f, s - 1f), true, 0.6f,
                0xFF63D8FF, (act || blk) ? 0.5f : (occ ? 0.17f : 0.10f));
        float[][] segs = {{x, y + t, x, y, x + t, y}, {x + s - t, y, x + s, y, x + s, y + t},
                {x + s, y + s - t, x + s, y + s, x + s - t, y + s}, {x + t, y + s, x, y + s, x, y + s - t}};
        for (float[] sg : segs) {
            // Cells under 24 skip the corner ticks; instead the whole outline glows below when
            // active or blocked.
            if (s < 24f) continue; // smallest cells read as pure nested rules
            if (act || blk) {
                // Active wins over blocked: the pale tint and stronger alpha apply only when
                // blocked and not active.
                RefinedKit.glowPoly(g, sg, false, 0.8f, (blk && !act) ? 0xFFD8F6FF : 0xFF63D8FF, (blk && !act) ? 0.9f : 0.75f);
            } else {
                RefinedKit.poly(g, sg, false, 0.7f, 0xFF63D8FF, occ ? 0.50f : 0.30f);
            }
        }
        // Small-cell counterpart of the corner glow, so an active or blocked small cell still
        // stands out.
        if (s < 24f && (act || blk))
            RefinedKit.glowPoly(g, RefinedKit.rectPts(x + 0.5f, y + 0.5f, s - 1f, s - 1f), true, 0.7f, (blk && !act) ? 0xFFD8F6FF : 0xFF63D8FF, 0.7f);
    }

    @Override void socket(GuiGraphics g, InventoryWorkspaceLayout m, int i, RefinedCell c,
                          boolean active, boolean blocked, boolean occ) {
        well(g, c.w(), occ, active, blocked);
    }

    // ── decoration ──────────────────────────────────────────────────────
    @Override void body(Ctx c) {
        window(c.g, c.t, FX, FY, FW, FH, titleOf(InvUiStyle.CODEX), detailOf(InvUiStyle.CODEX), true);
        float r = c.in(0.12f, 0.34f);
        RefinedKit.line(c.g, TAB_X0, TAB_Y + 11f, TAB_X1, TAB_Y + 11f, 0.6f, 0xFF63D8FF, 0.14f * r);
        // Small diamond dividers between the tabs.
        final float tw = (TAB_X1 - TAB_X0) / 5f;
        for (int i = 1; i < 5; i++) {
            // Dividers sit on the four inner tab boundaries, using the same 151.2 pitch as the hit
            // targets.
            RefinedKit.diamond(c.g, TAB_X0 + i * tw, TAB_Y - 2f, 1.4f, 0xFF63D8FF, 0.30f * r);
        }
    }

    // ── tabs: pictogram + tracked caps, underline when selected ──
    @Override void tab(Ctx c, int i, InventoryPage p, float x, float y, float w, float h, boolean selected, boolean hover) {
        float r  = c.in(0.12f, 0.34f);
        float cy = TAB_Y;
        RefinedKit.pageIcon(c.g, p, x + 18f, cy - 3f, 11f,
                selected ? 0xFF8FF3FF : 0xFFA9B7CC, (selected ? 1f : (hover ? 0.9f : 0.6f)) * r);
        RefinedKit.caps(c.g, p.title().getString(), x + 30f, cy, 7.5f, 1.5f,
                RefinedKit.a(selected ? 0xFFF4F1E8 : 0xFFA9B7CC,
                        (selected ? 1f : (hover ? 0.95f : 0.70f)) * r), 0xFFFFFFFF);
        // The underline sits 11 below the tab row, the same offset as the shared rule drawn in
        // body().
        if (selected) RefinedKit.glow(c.g, x + 10f, cy + 11f, x + w - 10f, cy + 11f,
                1.1f, 0xFF63D8FF, 0.9f * r);
    }

    // ── equipment ──────────────────────────────────────────────────────
    @Override void equipment(Ctx c) {
        RefinedKit.heading(c.g, tr("tensura_gui.inv.gear"), 102f, 138f, 196f, null);
    }

    @Override void crafting(Ctx c) {
        // Heading over the 2x2 grid and output, with the arrow between them.
        RefinedKit.heading(c.g, tr("tensura_gui.inv.crafting"), 334f, 138f, 262f, null);
        // The arrow points right, centred at y 180 to line up with the output slot's centre.
        RefinedKit.glowPoly(c.g, new float[]{408f, 175f, 416f, 180f, 408f, 185f}, false, 0.9f, 0xFF63D8FF, 0.6f);
    }

    // ── backpack ─────────────────────────────────────────────────────────
    @Override void pack(Ctx c) {
        // The count is shown against a fixed 27, the number of pack slots placed in place().
        RefinedKit.heading(c.g, tr("tensura_gui.inv.pack"), 102f, 236f, 344f, c.packUsed() + " / 27");
    }

    @Override void hotbar(Ctx c) {
        RefinedKit.heading(c.g, tr("tensura_gui.inv.hotbar"), 102f, 380f, 344f, null);
    }

    // ── physical readout ───────────────────────────────────────────────
    @Override void attributes(Ctx c) {
        RefinedKit.heading(c.g, tr("tensura_gui.inventory.physical"), 474f, 236f, 122f, null);
        String[][] st = c.stats();
        for (int i = 0; i < 4; i++) {
            // Only the first four rows are read, so stats() must return at least four name/value
            // pairs.
            RefinedKit.readout(c.g, st[i][0], st[i][1], 474f, 266 + i * 26, 122f, 11f, 0xFFF4F1E8);
        }
    }

    @Override void inspect(Ctx c) {
        RefinedKit.heading(c.g, tr("tensura_gui.inventory.in_hand"), 474f, 380f, 122f, null);
        inHand(c, 474f, 402f, 122f);
    }

    /**
     * The scan band's position in frame fractions: NEGATIVE in the
     * reduced-motion path or while no band is showing. During entry the band
     * sweeps once; afterwards it sweeps at the start of each scan period.
     */
    static float scanPhase(float entryProgress, float gameTime, float scanPeriod) {
        if (RefinedKit.still()) return -1f;
        // While entering, the band sweeps from entry 0.18 to 0.78: at 0.18 the phase is 0, at 0.78
        // it is 1, and before 0.18 it is negative so no band shows.
        if (entryProgress < 1.0f) return (entryProgress - 0.18f) / 0.6f;
        // After entry the band runs for 1.6 time units at the start of each period; with a period
        // of 9 it is visible for 1.6 and hidden for the remaining 7.4. A period under 1.6 would
        // keep the band always on.
        float wv = (gameTime % scanPeriod) / 1.6f;
        return wv <= 1.0f ? wv : -1f;
    }

    /**
     * The analysis frame: cut-corner viewfinder brackets, a graduation down the
     * left side and a scan band. phase is the band's position in frame
     * fractions, outside 0..1 = no band.
     */
    static void analysis(GuiGraphics g, float ta, float x, float y, float w, float h, float phase) {
        float r = RefinedKit.still() ? 1f : RefinedKit.smooth(ta, 0.14f, 0.40f);
        float cut = 14f;
        float[][] corners = {
                {x, y + cut, x, y, x + cut, y}, {x + w - cut, y, x + w, y, x + w, y + cut},
                {x + w, y + h - cut, x + w, y + h, x + w - cut, y + h},
                {x + cut, y + h, x, y + h, x, y + h - cut}};
        for (float[] c : corners)
            RefinedKit.glowPoly(g, c, false, 0.8f, 0xFF63D8FF, 0.55f * r);
        int gi = 0;
        // Graduation ticks every 8 down the left edge, stopping 6 short of the bottom; every fifth
        // tick is longer and brighter.
        for (float gy = y + 8f; gy < y + h - 6f; gy += 8f, gi++)
            RefinedKit.rect(g, x - 7f - (gi % 5 == 0 ? 2f : 0f), gy, (gi % 5 == 0 ? 5f : 3f), 0.6f,
                    0xFF63D8FF, (gi % 5 == 0 ? 0.35f : 0.18f) * r);
        // Phases outside 0..1, including the negative "no band" value, draw nothing.
        if (phase >= 0.0f && phase <= 1.0f) {
            // The band stays 4 inside the top and bottom edges: phase 0 sits at y + 4 and phase 1
            // at y + h - 4.
            float sy = y + 4f + (h - 8f) * phase;
            // Two halves fade in toward the centre line and out again, and a faint trail is drawn
            // 18 above the band.
            RefinedKit.hGrad(g, x + 4f, sy - 0.5f, (w - 8f) / 2f, 1f, RefinedKit.a(0xFF8FF3FF, 0.0f), RefinedKit.a(0xFF8FF3FF, 0.55f * r));
            RefinedKit.hGrad(g, x + w / 2f, sy - 0.5f, (w - 8f) / 2f, 1f, RefinedKit.a(0xFF8FF3FF, 0.55f * r), RefinedKit.a(0xFF8FF3FF, 0.0f));
            RefinedKit.vGrad(g, x + 4f, sy - 18f, w - 8f, 18f, RefinedKit.a(0xFF63D8FF, 0.0f), RefinedKit.a(0xFF63D8FF, 0.06f * r));
        }
    }

    // ── player stage, framed by the analysis viewfinder ────
    @Override void stage(Ctx c) {
        float px = 652f, py = 122f, pw = 170f, ph = 226f;
        float cx = px + pw / 2f;
        // The entry progress and the game time are passed as c.t and c.ta respectively, matching
        // scanPhase's parameter order.
        analysis(c.g, c.t, px, py, pw, ph, scanPhase(c.t, c.ta, 9.0f));
        // A wide, faint blue bloom behind the player model.
        RefinedKit.halo(c.g, cx, py + 128f, 70f, 90f, 0xFF168BFF, 0.08f * c.in(0.14f, 0.40f));
        // An elliptical dais beneath the figure, squashed vertically.
        PoseStack ps = c.g.pose(); ps.pushPose(); ps.translate(cx, py + 212f, 0); ps.scale(1f, 0.13636364f, 1f);
        // With the y scale of 0.13636364, the radius-44 disc becomes an ellipse about 88 wide and
        // 12 tall.
        RefinedKit.disc(c.g, 0f, 0f, 44f, RefinedKit.a(0xFF63D8FF, 0.06f));
        RefinedKit.ring(c.g, 0f, 0f, 44f, 4.4f, 0xFF63D8FF, 0.20f);
        // Restores the pose so the squash does not leak into later drawing.
        ps.popPose();
    }

    @Override void vitals(Ctx c) {
        float r = c.in(0.30f, 0.55f);
        // 78 + 659 = 737, the same centre x as the player stage passed to l.player.
        float tcx = FX + 659f;
        RefinedKit.fitted(c.g, c.name(), tcx, 380f, RefinedKit.Face.SERIF, 26f,
                           0f, RefinedKit.a(0xFFF4F1E8, r), 0, 166f);
        RefinedKit.text(c.g, c.race(), tcx, 394f, RefinedKit.Face.BODY, 8.5f, 0f,
                             RefinedKit.a(0xFF78E2D4, r), 0);
        // One row per vital, 22 apart.
        final float vx = 652f, vy = 360f, vw = 170f;
        // Rows start 56 below the vitals area top, below the name and race lines.
        c.eachVital((i, n, f, m, col) -> RefinedKit.vital(c.g, vx + 4f, vy + 56 + i * 22, vw - 8f, n, f, m, col));
    }
}
