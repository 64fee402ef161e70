/*
 * Draws the catalogue inventory layout: a dark column along the left edge of the screen, with page
 * tabs along its right border and stacked sections for attributes, equipment, crafting, the
 * in-hand item, the pack and the hotbar. place fixes the coordinates of every slot and panel. The
 * drawing hooks reuse the same literal y values, so a row moved in one place must be moved in the
 * other too. The entrance animation is driven by the time value x.t: columnAt, tab and ink each
 * map it to a staggered 0..1 progress, and RefinedKit.still() jumps straight to the finished
 * state.
 */
package com.chad.tensuragui.client.invui;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

final class RefinedCatalogue extends RefinedStyle {

    /**
     * Right edge of the column; tabs hang off it, and solid and most widths derive from it, e.g.
     * rows span RX - 54 = 286 px starting at x 48.
     */
    static final float RX = 340f;

    @Override
    void place(InventoryReferenceLayout l) {
        l.frame(0f, 14f, RX, 470f);
        l.content(52f, 214f, 280f, 256f);
        l.area(0f, 14f, RX + 28f, 470f);

        l.part(LayoutParts.Part.TABS);
        // Five tabs are stacked 36 px apart starting at y 60, so the last one starts at y 204.
        for (int i = 0; i < 5; i++) l.tab(i, RX, 60 + i * 36, 26f, 32f);

        l.part(LayoutParts.Part.EQUIPMENT);
        l.area(52f, 210f, 280f, 44f);
        // Slots 5 to 8 sit 30 px apart on row y 240 (x 68, 98, 128, 158); slot 45 joins the same
        // row at x 196.
        for (int i = 0; i < 4; i++) l.slot(5 + i, 68 + i * 30, 240f, RefinedCell.square(24f));
        l.slot(45, 196f, 240f, RefinedCell.square(24f));

        l.part(LayoutParts.Part.CRAFTING);
        l.area(52f, 262f, 120f, 62f);
        // Slots 1 to 4 form a 2x2 grid where i % 2 picks the column and i >> 1 the row, so slot 4
        // (i = 3) lands at (96, 320); slot 0 is the larger cell to the right.
        for (int i = 0; i < 4; i++) l.slot(1 + i, 68 + (i % 2) * 28, 292 + (i >> 1) * 28, RefinedCell.square(24f));
        l.slot(0, 146f, 306f, RefinedCell.square(26f));

        l.part(LayoutParts.Part.PACK);
        l.area(20f, 334f, 312f, 100f);
        // 27 slots from index 9 form a 9-by-3 grid with a 31 px column pitch and a 28 px row
        // pitch, so index 35 ends at (316, 418); pack draws its row bands at these same y values.
        for (int i = 0; i < 27; i++) l.slot(9 + i, 68 + (i % 9) * 31, 362 + (i / 9) * 28, RefinedCell.square(24f));

        l.part(LayoutParts.Part.HOTBAR);
        l.area(20f, 436f, 312f, 42f);
        for (int i = 0; i < 9; i++) l.slot(36 + i, 68 + i * 31, 464f, RefinedCell.square(24f));

        l.part(LayoutParts.Part.ATTRIBUTES);
        l.metrics(52f, 180f, 280f, 26f);
        l.part(LayoutParts.Part.INSPECT);
        l.focus(178f, 262f, 150f, 60f);
        l.player(86f, 167f, 92f, 50f, 66f, 74f, 108f);
        l.part(LayoutParts.Part.VITALS);
        l.area(124f, 76f, 206f, 98f);
        l.actions(372f, 462f, 540f, 18f, 4f);
    }

    @Override
    boolean solid(float x, float y) {
        // Treats the column plus a 30 px margin past RX as opaque, from the top to the bottom of
        // the frame.
        return x <= RX + 30f && y >= 14f && y <= 484f;
    }

    /**
     * Staggered reveal for line i: each index starts 0.03 later than the one before and takes 0.22
     * to complete, e.g. u = 0.27 and i = 1 gives (0.27 - 0.19) / 0.22 ≈ 0.36 before easing.
     */
    static float ink(float u, int i) {
        return RefinedKit.still() ? 1f : RefinedKit.outC((u - 0.16f - i * 0.03f) / 0.22f);
    }

    /**
     * Draws a cell of side s centred on the current origin, so the caller must translate to the
     * slot centre first. Idle cells get a faint outline whose opacity doubles when filled; active
     * or hovered cells get a glow outline instead, drawn pale only when hovered but not active.
     */
    static void indexCell(GuiGraphics g, float s, boolean filled, boolean active, boolean hot) {
        float o = -s / 2f;
        RefinedKit.rect(g, o, o, s, s, active ? 0xFF12304E : 0xFF020812, active ? 0.7f : 0.62f);
        if (!active && !hot) {
            RefinedKit.poly(g, RefinedKit.rectPts(o + 0.5f, o + 0.5f, s - 1f, s - 1f), true, 0.6f, 0xFF63D8FF, filled ? 0.2f : 0.1f);
            RefinedKit.line(g, o + 1f, o + s - 0.5f, o + s - 1f, o + s - 0.5f, 0.6f, 0xFF63D8FF, filled ? 0.4f : 0.22f);
        } else {
            RefinedKit.glowPoly(g, RefinedKit.rectPts(o + 0.5f, o + 0.5f, s - 1f, s - 1f), true, 0.7f,
                    hot && !active ? 0xFFD8F6FF : 0xFF63D8FF, 0.75f);
        }
    }

    @Override
    void socket(GuiGraphics g, InventoryWorkspaceLayout c, int idx, RefinedCell cell, boolean active, boolean hot, boolean filled) {
        indexCell(g, cell.w(), filled, active, hot);
    }

    /**
     * Fades the column in over the first quarter of u and slides it in from 24 px to the left
     * until u reaches 0.32; the push/pop keeps that offset from leaking into later drawing. The
     * gradient stops at rx - 8, and the polygon after it adds the chamfered strip out to rx.
     */
    static void columnAt(GuiGraphics g, float u, float rx) {
        float a = RefinedKit.still() ? 1f : RefinedKit.smooth(u, 0f, 0.25f);
        float sx = RefinedKit.still() ? 0f : -24f * (1f - RefinedKit.outQ(u / 0.32f));
        g.pose().pushPose();
        g.pose().translate(sx, 0f, 0f);
        RefinedKit.hGrad(g, 0f, 14f, rx - 8f, 470f, RefinedKit.a(0xFF030913, 0.95f * a), RefinedKit.a(0xFF081322, 0.94f * a));
        RefinedKit.fillPoly(g, new float[]{rx - 8f, 14f, rx, 22f, rx, 476f, rx - 8f, 484f}, RefinedKit.a(0xFF081322, 0.94f * a));
        RefinedKit.glow(g, rx, 22f, rx, 476f, 0.8f, 0xFF63D8FF, 0.45f * a);
        RefinedKit.poly(g, new float[]{0f, 14f, rx - 8f, 14f, rx, 22f}, false, 0.7f, 0xFF63D8FF, 0.30f * a);
        RefinedKit.poly(g, new float[]{rx, 476f, rx - 8f, 484f, 0f, 484f}, false, 0.7f, 0xFF63D8FF, 0.30f * a);
        RefinedKit.line(g, 46f, 30f, 46f, 470f, 0.6f, 0xFF63D8FF, 0.14f * a);
        RefinedKit.end(g);
        g.pose().popPose();
    }

    static void thumb(GuiGraphics g, float x, float y, float h, boolean sel, boolean hot, float op) {
        // Width grows with state (18 idle, 22 hovered, 26 selected) and is scaled by op; the
        // points give the two right-hand corners a 5 px chamfer.
        float w = (sel ? 26f : hot ? 22f : 18f) * op;
        float[] p = {x, y, x + w - 5f, y, x + w, y + 5f, x + w, y + h - 5f, x + w - 5f, y + h, x, y + h};
        RefinedKit.fillPoly(g, p, sel ? RefinedKit.a(0xFF0E2844, 0.95f) : RefinedKit.a(0xFF050E1B, 0.95f));
        if (sel) RefinedKit.glowPoly(g, p, true, 0.7f, 0xFF63D8FF, 0.7f);
        else RefinedKit.poly(g, p, true, 0.6f, 0xFF63D8FF, hot ? 0.5f : 0.28f);
    }

    @Override
    void body(Ctx x) {
        columnAt(x.g, x.t, RX);
        float in = x.in(0.12f, 0.34f);
        RefinedKit.pageIcon(x.g, InventoryPage.CHARACTER, 28f, 41f, 13f, 0xFF63D8FF, 0.85f * in);
        RefinedKit.caps(x.g, titleOf(InvUiStyle.CATALOGUE), 56f, 41f + 3f, 14f, 2.2f, RefinedKit.a(0xFFF4F1E8, in), -1);
        RefinedKit.caps(x.g, detailOf(InvUiStyle.CATALOGUE), 57f, 41f + 15f, 6f, 1.8f, RefinedKit.a(0xFF788398, in), -1);
        RefinedKit.diamond(x.g, 28f, 55f + 41f, 2f, 0xFF63D8FF, 0.6f * in);
    }

    @Override
    void tab(Ctx x, int idx, InventoryPage p, float tx, float ty, float tw, float th, boolean sel, boolean hot) {
        // Each tab starts 0.04 later than the previous one, after a 0.18 delay.
        float pScale = RefinedKit.still() ? 1f : RefinedKit.outC((x.t - 0.18f - idx * 0.04f) / 0.2f);
        thumb(x.g, RX, ty, th, sel, hot, pScale);
        // Recomputes thumb's width so the icon stays centred on the drawn tab; the two formulas
        // must stay identical.
        float w = (sel ? 26f : hot ? 22f : 18f) * pScale;
        RefinedKit.pageIcon(x.g, p, RX + w / 2f + 1f, ty + th / 2f, 11f, sel ? 0xFFD8F6FF : 0xFFA9B7CC, sel || hot ? 1f : 0.7f);
        if (hot) RefinedKit.caps(x.g, p.title().getString(), RX + 34f, ty + th / 2f + 2.5f, 6.5f, 1.4f, 0xFFF4F1E8, -1);
    }

    private static void rowBand(Ctx x, float y, float h) {
        // The faint band shows only while the pointer is over the row.
        if (x.over(48f, y - h / 2f, RX - 54f, h))
            RefinedKit.rect(x.g, 48f, y - h / 2f, RX - 54f, h, 0xFF63D8FF, 0.04f);
    }

    @Override
    void attributes(Ctx x) {
        GuiGraphics g = x.g;
        float in = x.in(0.12f, 0.34f);
        float cx = 56f;
        RefinedKit.diamond(g, 28f, 190f, 2f, 0xFF63D8FF, 0.6f * in);
        for (String[] st : x.stats()) {
            String lab = st[0].toUpperCase(Locale.ROOT);
            RefinedKit.text(g, lab, cx, 190f + 3f, RefinedKit.Face.DISPLAY, 6f, 1.2f, RefinedKit.a(0xFF788398, in), -1);
            float labW = RefinedKit.width(lab, RefinedKit.Face.DISPLAY, 6f, 1.2f);
            RefinedKit.text(g, st[1], cx + labW + 4f, 190f + 4f, RefinedKit.Face.DISPLAY, 10f, 0f, RefinedKit.a(0xFFF4F1E8, in), -1);
            // Pairs are laid out left to right: the next label starts after this label, a 4 px
            // gap, the value and a 16 px spacer.
            cx += labW + RefinedKit.width(st[1], RefinedKit.Face.DISPLAY, 10f, 0f) + 16f;
        }
        // The underline grows with ink index 0, ahead of the pack rows, which use indices 1 to 3.
        RefinedKit.line(g, 48f, 202f, 48f + (RX - 54f) * ink(x.t, 0), 202f, 0.6f, 0xFF63D8FF, 0.1f);
    }

    @Override
    void equipment(Ctx x) {
        RefinedKit.heading(x.g, tr("tensura_gui.inv.gear"), 56f, 222f, RX - 72f, null);
        RefinedKit.diamond(x.g, 28f, 219f, 2f, 0xFF63D8FF, 0.6f);
        rowBand(x, 240f, 26f);
    }

    @Override
    void crafting(Ctx x) {
        RefinedKit.heading(x.g, tr("tensura_gui.inv.crafting"), 56f, 274f, RX - 228f, null);
        RefinedKit.diamond(x.g, 28f, 271f, 2f, 0xFF63D8FF, 0.6f);
        // Open arrow between the 2x2 grid (right edge near x 108) and the result cell (left edge
        // near x 133).
        RefinedKit.glowPoly(x.g, new float[]{118f, 301f, 124f, 306f, 118f, 311f}, false, 0.8f, 0xFF63D8FF, 0.6f);
    }

    @Override
    void inspect(Ctx x) {
        RefinedKit.heading(x.g, tr("tensura_gui.inventory.in_hand"), 182f, 274f, RX - 198f, null);
        // Uses the focus box set in place (x 178, width 150), inset by 4 px on each side.
        inHand(x, 182f, 299f, RX - 198f);
    }

    @Override
    void pack(Ctx x) {
        GuiGraphics g = x.g;
        // The heading's right-hand text counts used slots against the 27 pack slots.
        RefinedKit.heading(g, tr("tensura_gui.inv.pack"), 56f, 344f, RX - 72f, x.packUsed() + " / 27");
        for (int r = 0; r < 3; r++) {
            // Same row y as the pack slots in place, so the band, the row number and the slots
            // line up.
            float y = 362 + r * 28;
            rowBand(x, y, 28f);
            RefinedKit.text(g, "0" + (r + 1), 28f, y + 3f, RefinedKit.Face.DISPLAY, 7f, 0f, RefinedKit.a(0xFFA9B7CC, 0.8f), 0);
            RefinedKit.line(g, 48f, y + 14f, 48f + (RX - 54f) * ink(x.t, r + 1), y + 14f, 0.6f, 0xFF63D8FF, 0.08f);
        }
    }

    @Override
    void hotbar(Ctx x) {
        RefinedKit.heading(x.g, tr("tensura_gui.inv.hotbar"), 56f, 446f, RX - 72f, null);
        rowBand(x, 464f, 28f);
        RefinedKit.text(x.g, "H", 28f, 467f, RefinedKit.Face.DISPLAY, 7f, 0f, RefinedKit.a(0xFFA9B7CC, 0.8f), 0);
    }

    @Override
    void stage(Ctx x) {
        GuiGraphics g = x.g;
        g.pose().pushPose();
        g.pose().translate(86f, 168f, 0f);
        // Squashes the ring vertically, so its 26 px radius becomes about 4 px tall; it is drawn
        // at roughly the point given to l.player.
        g.pose().scale(1f, 0.15384616f, 1f);
        RefinedKit.ring(g, 0f, 0f, 26f, 2.6f, 0xFF63D8FF, 0.2f);
        g.pose().popPose();
    }

    @Override
    void vitals(Ctx x) {
        float in = x.in(0.12f, 0.34f);
        // The name is fitted into RX - 140 = 200 px.
        RefinedKit.fitted(x.g, x.name(), 128f, 94f, RefinedKit.Face.SERIF, 22f, 0f,
                RefinedKit.a(0xFFF4F1E8, in), -1, RX - 140f);
        RefinedKit.text(x.g, x.race(), 129f, 94f + 14f, RefinedKit.Face.BODY, 8f, 0f, RefinedKit.a(0xFF78E2D4, in), -1);
        // Each vital gets an 18 px row, starting at y 128.
        x.eachVital((i, lab, val, frac, pre) ->
                RefinedKit.vital(x.g, 128f, 128 + i * 18, RX - 144f, lab, val, frac, pre));
    }
}
