/*
 * Lays out two inventory screens on a band of 18-pixel cells that rings the window. The shared Rim
 * turns the window size into that band grid. Each layout's place positions slots, hit boxes and
 * areas through the inherited cell, put, hit and area calls. drawBack then paints the band and
 * each part's backing from the fields place stored, and solid reports which mouse points land on
 * drawn chrome. place must run before drawBack or solid, because both read rim, which is null
 * until then.
 */
package com.chad.tensuragui.client.invui.layout;

import com.chad.tensuragui.client.invui.CreativeLayout;
import com.chad.tensuragui.client.invui.Hit;
import com.chad.tensuragui.client.invui.InvUiArt;
import com.chad.tensuragui.client.invui.LayoutParts;
import com.chad.tensuragui.client.invui.SurvivalLayout;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Belt layout: slots are laid out on a two-cell-wide band that rings the
 * window, with the remaining controls placed inside the band.
 */
public final class BeltUi {

    /**
     * Only the nested layouts are used, so the outer class is never instantiated.
     */
    private BeltUi() {}

    /** Band frame proportions shared by both belt views. */
    static final class Rim {
        /**
         * cols and rows give the band's size in 18-pixel cells, and gx and gy give the pixel of
         * its top-left cell, chosen so the grid is centred in the window.
         */
        final int cols, rows, gx, gy;

        Rim(int w, int h) {
            // The two-argument form keeps a floor of 14 columns, which the creative view uses.
            this(w, h, 14);
        }

        Rim(int w, int h, int minCols) {
            // Columns are the cells that fit after a 6-pixel margin each side, never fewer than
            // minCols; a 300-wide window gives (300-12)/18 = 16.
            cols = Math.max(minCols, (w - 12) / 18);
            // Rows get the same 6-pixel margins with a floor of 10: a 200-tall window gives
            // (200-12)/18 = 10.
            rows = Math.max(10, (h - 12) / 18);
            // When the floor forces more cells than fit, the offset goes negative and the band
            // overhangs the window; for example w=200 with 14 columns gives (200-252)/2 = -26.
            gx = (w - cols * 18) / 2;
            gy = (h - rows * 18) / 2;
        }

        /**
         * Also called with col equal to cols, or row equal to rows, to get the right or bottom
         * edge of the grid.
         */
        int x(int col) {
            return gx + col * 18;
        }

        int y(int row) {
            return gy + row * 18;
        }

        /**
         * The inner rect is the grid less the two-cell band thickness on every side; for 16
         * columns it spans (16-4)*18 = 216 pixels.
         */
        int innerX0() {
            return gx + 2 * 18;
        }

        int innerY0() {
            return gy + 2 * 18;
        }

        int innerX1() {
            return gx + (cols - 2) * 18;
        }

        int innerY1() {
            return gy + (rows - 2) * 18;
        }

        /**
         * A point counts as on the band when it lies within the outer grid grown by 4 pixels and
         * outside the inner rect shrunk by 3 pixels, so the interior never registers as band.
         */
        boolean on(double mx, double my) {
            boolean outer = mx >= gx - 4 && mx < gx + cols * 18 + 4
                    && my >= gy - 4 && my < gy + rows * 18 + 4;
            boolean inner = mx >= innerX0() + 3 && mx < innerX1() - 3
                    && my >= innerY0() + 3 && my < innerY1() - 3;
            return outer && !inner;
        }

        /** The band plating plus the outlines of the outer edge and the inner
         *  recess; contents seat inside the innerX0/innerX1 rect. */
        void draw(GuiGraphics g) {
            // The outer plate reaches 3 pixels past the grid, and the recess edge sits 2 pixels
            // inside the inner rect.
            int ox = gx - 3, oy = gy - 3;
            int ax = gx + cols * 18 + 3, ay = gy + rows * 18 + 3;
            int ix0 = innerX0() + 2, iy0 = innerY0() + 2;
            int ix1 = innerX1() - 2, iy1 = innerY1() - 2;
            // Four dark strips, one pixel wider than the plate, cover the top, bottom, left and
            // right of the band separately, leaving the interior unpainted.
            Draw.fill(g, ox - 1, oy - 1, ax + 1, iy0 + 1, 0xFF05040C);
            Draw.fill(g, ox - 1, iy1 - 1, ax + 1, ay + 1, 0xFF05040C);
            Draw.fill(g, ox - 1, iy0, ix0 + 1, iy1, 0xFF05040C);
            Draw.fill(g, ix1 - 1, iy0, ax + 1, iy1, 0xFF05040C);
            // The top and bottom strips get gradients and the flanks get the flat colour shared by
            // both gradients at the join.
            Draw.vGradient(g, ox, oy, ax, iy0, 0xFF141C45, 0xFF0A1C2F);
            Draw.vGradient(g, ox, iy1, ax, ay, 0xFF0A1C2F, 0xFF0A0F2A);
            Draw.fill(g, ox, iy0, ix0, iy1, 0xFF0A1C2F);
            Draw.fill(g, ix1, iy0, ax, iy1, 0xFF0A1C2F);
            Draw.outline(g, ox, oy, ax - ox, ay - oy,
                    1f, 0xFF63D8FF);
            Draw.outline(g, ix0 - 1, iy0 - 1, ix1 - ix0 + 2, iy1 - iy0 + 2,
                    1f, 0xFF63D8FF);
            Draw.outline(g, ix0 + 1, iy0 + 1, ix1 - ix0 - 2, iy1 - iy0 - 2,
                    0.5f, Palette.alpha(0xFF1C6E8C, 0.8f));
        }
    }

    /** Creative: the item cells walk the band — the top two rows left to
     *  right, the right flank down, the bottom two rows right to left, the
     *  left flank up. Categories, search and hotbar sit inside the band. */
    public static final class Creative extends CreativeLayout {

        private Rim rim;
        private int titleX, titleY, titleW;

        public Creative(int index) {
            super(index);
        }

        @Override
        protected void place(View v) {
            // Rebuilt on each place call so the band reflects the current w and h.
            rim = new Rim(w, h);
            // i numbers the cells in ring order, so scrolled items travel around the band.
            int i = 0;
            for (int row = 0; row < 2; row++)
                for (int col = 0; col < rim.cols; col++)
                    cell(i++, rim.x(col) + 1, rim.y(row) + 1);
            for (int row = 2; row < rim.rows - 2; row++)
                for (int col = rim.cols - 2; col < rim.cols; col++)
                    cell(i++, rim.x(col) + 1, rim.y(row) + 1);
            // Both bottom rows run right to left, the upper of the two first.
            for (int row = rim.rows - 2; row < rim.rows; row++)
                for (int col = rim.cols - 1; col >= 0; col--)
                    cell(i++, rim.x(col) + 1, rim.y(row) + 1);
            // The left flank is walked from the bottom row up to row 2, closing the ring.
            for (int row = rim.rows - 3; row >= 2; row--)
                for (int col = 0; col < 2; col++)
                    cell(i++, rim.x(col) + 1, rim.y(row) + 1);
            // At this point i equals the ring's cell count, 4*(cols+rows-4); a 16 by 10 band gives
            // 88.
            single(i, 26);

            // top of the interior: title plaque, category strip, search field
            int span = rim.innerX1() - rim.innerX0();
            titleX = rim.innerX0() + 8;
            titleY = rim.innerY0() + 8;
            // A quarter of the interior span, kept within 90 to 150; a 216-pixel span gives 54, so
            // 90 is used.
            titleW = Math.max(90, Math.min(150, span / 4));
            int searchW = Math.max(90, Math.min(150, span / 4));
            int catX = titleX + titleW + 8;
            part(LayoutParts.Part.CATEGORIES);
            area(titleX, titleY, titleX + titleW, titleY + 20);
            hit(Hit.Kind.CAT_PREV, 0, catX, titleY, 12, 20);
            catX += 14;
            // Fits 22-pixel category buttons between the previous chevron and the room kept for
            // the next chevron, a gap and the search field, then keeps the count between 3 and 12.
            catVisible = Math.max(3, Math.min(12,
                    (rim.innerX1() - 8 - searchW - 12 - 14 - catX) / 22));
            catStep = catVisible;
            for (int c = 0; c < catVisible; c++)
                hit(Hit.Kind.CATEGORY, c, catX + 22 * c, titleY, 20, 20);
            hit(Hit.Kind.CAT_NEXT, 0, catX + 22 * catVisible, titleY, 12, 20);
            part(LayoutParts.Part.SEARCH);
            search(rim.innerX1() - 8 - searchW, titleY + 1, searchW, 18);

            // bottom of the interior: the hotbar, inventory button to its right
            int hotX = w / 2 - 9 * 18 / 2;
            // Sits 8 pixels above the interior's bottom edge, leaving 22 pixels of height for the
            // row.
            int hotY = rim.innerY1() - 8 - 22;
            part(LayoutParts.Part.HOTBAR);
            hotbarRow(hotX, hotY);
            hit(Hit.Kind.INVENTORY, 0, hotX + 9 * 18 + 8, hotY - 3, 22, 22);
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            Rim r = rim;
            r.draw(g);
            // scroll thumb along the top edge of the interior
            float span = r.innerX1() - r.innerX0();
            // thumb is used as the shown fraction and scrolled as a 0 to 1 position; the left edge
            // moves over span*(1-thumb), so at scrolled 1 the thumb's right end lands on innerX1.
            float thumb = v.shown(0, cells);
            float tx = r.innerX0() + span * (1f - thumb) * v.scrolled(0, cells);
            Draw.fill(g, tx, r.innerY0() + 0.5f, tx + span * thumb,
                    r.innerY0() + 2.5f, 0xFFD8F6FF);
            // title plaque with the pane's item count
            begin(g, v, LayoutParts.Part.CATEGORIES);
            InvUiArt.plaque(g, titleX, titleY, titleW, 20, true, false);
            // The title is fitted to titleW-46 so it stays clear of the item count right-aligned
            // 10 pixels from the plaque's end.
            InvUiArt.fitted(g, v.title(0), titleX + 9, titleY + 6, titleW - 46,
                    0xFFF4F1E8, false);
            TextStyles.right(g, Component.literal(Integer.toString(v.paneItems[0])),
                    titleX + titleW - 10, titleY + 6, 0xFFF4F1E8, false);
            end(g, v);
            eachHit(g, v, hit -> {
                switch (hit.kind()) {
                    case CATEGORY -> {
                        // Button slots are offset by the first visible category; slots past the
                        // end of the list draw nothing, so the last page can look short.
                        int idx = v.catFirst + hit.index();
                        if (idx < v.categories.size()) {
                            InvUiArt.plaque(g, hit.x(), hit.y(), hit.w(), hit.h(),
                                    v.open(idx), hit == v.hover);
                            g.renderItem(v.categories.get(idx).icon(),
                                    hit.x() + 2, hit.y() + 2);
                        }
                    }
                    // Each chevron is dimmed when there is nothing further to scroll in its
                    // direction.
                    case CAT_PREV -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 0, 4f,
                            v.catFirst > 0 ? 0xFFD8F6FF : 0xFF536579);
                    case CAT_NEXT -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 1, 4f,
                            v.catFirst + catVisible < v.categories.size()
                                    ? 0xFFD8F6FF : 0xFF536579);
                    case INVENTORY -> {
                        InvUiArt.plaque(g, hit.x(), hit.y(), hit.w(), hit.h(),
                                false, hit == v.hover);
                        Draw.sprite(g, Sprites.Icon.HELM, hit.x() + 3, hit.y() + 3);
                    }
                    default -> {
                    }
                }
            });
            begin(g, v, LayoutParts.Part.SEARCH);
            InvUiArt.searchField(g, searchX, searchY, searchW, searchH, v.searchFocused);
            end(g, v);
            // hotbar backing panel
            begin(g, v, LayoutParts.Part.HOTBAR);
            InvUiArt.panel(g, hx[0] - 5, hy[0] - 5, 9 * 18 + 10, 26);
            end(g, v);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.hint.creative"),
                    r.innerX0() + 8, r.innerY1() - 16, Palette.muted(), true);
        }

        @Override
        public boolean solid(double mx, double my) {
            // The band, every hit box, the hotbar backing and the title plaque count as solid; the
            // rest of the interior does not.
            return rim.on(mx, my) || onHit(mx, my)
                    || in(mx, my, hx[0] - 6, hy[0] - 6, hx[0] + 9 * 18 + 6, hy[0] + 22)
                    || in(mx, my, titleX, titleY, titleX + titleW, titleY + 20);
        }
    }

    /** Survival: equipment on the left flank, crafting on the right flank,
     *  main inventory and hotbar along the bottom band, and vitals, tabs and
     *  actions along the top band. */
    public static final class Survival extends SurvivalLayout {

        private Rim rim;
        private int gearRow, packCol, vitalsX, vitalsW;

        @Override
        protected void place() {
            // The band holds the 18-wide inventory rows, so it never has fewer than 18 columns.
            rim = new Rim(w, h, 18);
            // Centres the four armour rows vertically; 10 rows gives 3, which fills rows 3 to 6
            // inside the flank rows 2 to 7.
            gearRow = (rim.rows - 4) / 2;
            // armour slots down the left flank
            loose(LayoutParts.Part.EQUIPMENT);
            area(rim.x(0) - 2, rim.y(gearRow) - 2,
                    rim.innerX0() + 7 * 8, rim.y(gearRow) + 74);
            // Slots 5 to 8 stack down the outer left column.
            for (int k = 0; k < 4; k++)
                put(5 + k, rim.x(0) + 1, rim.y(gearRow + k) + 1);
            // slot 45 beside the top armour slot
            put(45, rim.x(1) + 1, rim.y(gearRow) + 1);
            // crafting grid and result on the right flank
            int craftCol = rim.cols - 2;
            loose(LayoutParts.Part.CRAFTING);
            // The area reaches 56 pixels into the interior so it also covers the crafting label
            // drawn there.
            area(rim.innerX1() - 7 * 8, rim.y(gearRow) - 2,
                    rim.x(craftCol) + 38, rim.y(gearRow + 3) + 19);
            put(1, rim.x(craftCol) + 1, rim.y(gearRow) + 1);
            put(2, rim.x(craftCol + 1) + 1, rim.y(gearRow) + 1);
            put(3, rim.x(craftCol) + 1, rim.y(gearRow + 1) + 1);
            put(4, rim.x(craftCol + 1) + 1, rim.y(gearRow + 1) + 1);
            // The result sits two rows below the grid; x+10 is the grid's 9-pixel centring offset
            // plus the 1-pixel slot inset.
            put(0, rim.x(craftCol) + 10, rim.y(gearRow + 3) + 1);

            // main inventory and hotbar along the bottom band
            packCol = (rim.cols - 18) / 2;
            loose(LayoutParts.Part.PACK);
            area(rim.x(packCol) - 2, rim.innerY1() - 16,
                    rim.x(packCol) + 18 * 18 + 2, rim.y(rim.rows) + 2);
            // The upper bottom row holds slots 9 to 26 left to right, and the lower row splits
            // into 27 to 35 on the left and 36 to 44 on the right.
            for (int k = 0; k < 18; k++)
                put(9 + k, rim.x(packCol + k) + 1, rim.y(rim.rows - 2) + 1);
            for (int k = 0; k < 9; k++) {
                put(27 + k, rim.x(packCol + k) + 1, rim.y(rim.rows - 1) + 1);
                put(36 + k, rim.x(packCol + 9 + k) + 1, rim.y(rim.rows - 1) + 1);
            }

            // top band: vitals on the left, tabs after them, actions at the right end
            int bandW = rim.cols * 18;
            int tabY = rim.gy + 4;
            int actN = actions.size();
            int actW = actN * 24;
            vitalsX = rim.gx + 8;
            // A quarter of the band width clamped to 120 to 232; a 400-wide window gives 21
            // columns, a band width of 378, and 94, so 120 is used.
            vitalsW = Math.max(120, Math.min(232, bandW / 4));
            loose(LayoutParts.Part.VITALS);
            area(vitalsX, rim.gy + 4, vitalsX + vitalsW, rim.gy + 32);
            part(LayoutParts.Part.TABS);
            // At least 1, which keeps the per-tab division below from dividing by zero when there
            // are no tabs.
            int tabN = Math.max(1, tabs.size());
            // Width left after the margins, the vitals, the actions and the gaps, split across the
            // tabs less a 4-pixel gap each, then held between 40 and 84.
            int tabW = Math.max(40, Math.min(84,
                    (bandW - 16 - vitalsW - 12 - actW - 12) / tabN - 4));
            // Tabs are centred in the window but never start before 12 pixels past the vitals.
            int tabX0 = Math.max(vitalsX + vitalsW + 12, (w - tabN * (tabW + 4) + 4) / 2);
            for (int k = 0; k < tabs.size(); k++)
                hit(Hit.Kind.TAB, k, tabX0 + k * (tabW + 4), tabY, tabW, 28);
            // Actions are right-aligned 8 pixels from the band's end, each 22 wide on a 24-pixel
            // pitch.
            int actX = rim.gx + bandW - 8 - actW;
            part(LayoutParts.Part.ACTIONS);
            for (int k = 0; k < actN; k++)
                hit(Hit.Kind.ACTION, k, actX + k * 24, tabY + 3, 22, 22);
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            Rim r = rim;
            r.draw(g);
            begin(g, v, LayoutParts.Part.EQUIPMENT);
            // The frame covers two columns by four rows: the armour column plus slot 45's column.
            frame(g, r.x(0), r.y(gearRow), 36, 72);
            label(g, "tensura_gui.inv.gear", r.innerX0() + 8, r.y(gearRow) + 2);
            end(g, v);
            begin(g, v, LayoutParts.Part.CRAFTING);
            frame(g, r.x(r.cols - 2), r.y(gearRow), 36, 36);
            // The chevron is centred across the two grid columns and on the middle of the row
            // between the grid and the result.
            InvUiArt.chevron(g, r.x(r.cols - 2) + 18, r.y(gearRow + 2) + 9, 3, 4f,
                    0xFFD8F6FF);
            TextStyles.right(g, Component.translatable("tensura_gui.inv.crafting"),
                    r.innerX1() - 8, r.y(gearRow) + 2, 0xFFF4F1E8, true);
            end(g, v);
            // inventory frame, with the hotbar half outlined separately
            begin(g, v, LayoutParts.Part.PACK);
            frame(g, r.x(packCol), r.y(rim.rows - 2), 18 * 18, 36);
            // Outlines the right half of the bottom row, where slots 36 to 44 were put.
            Draw.outline(g, r.x(packCol + 9) - 1, r.y(rim.rows - 1) - 1,
                    9 * 18 + 2, 20, 1f, 0xFFD8F6FF);
            label(g, "tensura_gui.inv.pack", r.x(packCol), r.innerY1() - 14);
            TextStyles.right(g, Component.translatable("tensura_gui.inv.hotbar"),
                    r.x(packCol + 18), r.innerY1() - 14, 0xFFF4F1E8, true);
            end(g, v);
            begin(g, v, LayoutParts.Part.VITALS);
            vitals(g, v);
            end(g, v);
            drawTabPlaques(g, v);
        }

        private static void frame(GuiGraphics g, int x, int y, int w, int h) {
            Draw.outline(g, x - 2, y - 2, w + 4, h + 4, 1f, 0xFF1C6E8C);
        }

        private static void label(GuiGraphics g, String key, int x, int y) {
            TextStyles.draw(g, Component.translatable(key), x, y, 0xFFF4F1E8, true);
        }

        /** Name, level and energy bars from the codex data; without data only
         *  a health bar is shown. */
        private void vitals(GuiGraphics g, View v) {
            int x = vitalsX, y = rim.gy + 5, w = vitalsW;
            CodexData d = v.data;
            // Uses the codex name when data exists, or the player's name otherwise, clipped to
            // w-60 so it stays clear of the right-aligned level text.
            TextStyles.clipped(g, d != null ? d.name : v.player.getName(),
                    x, y, w - 60, 0xFFF4F1E8, true);
            TextStyles.right(g, Component.literal("Lv " + v.player.experienceLevel
                    + (d != null ? "  EP " + Fmt.shortNum(d.maxEP) : "")),
                    x + w, y, Palette.muted(), true);
            // Three bars share the width with 4-pixel gaps: a width of 120 gives (120-8)/3 = 37
            // each.
            int third = (w - 8) / 3;
            if (d == null) {
                // The floor of 1 keeps the division off zero or negative max health.
                InvUiArt.bar(g, x, y + 12, w, 3, v.player.getHealth()
                                / Math.max(1f, v.player.getMaxHealth()),
                        0xFF8E0E24, 0xFFFF5A6E);
                return;
            }
            energy(g, x, y + 12, third, d, CodexData.Energy.HP, "hp", 0xFF8E0E24, 0xFFFF5A6E);
            energy(g, x + third + 4, y + 12, third, d, CodexData.Energy.MP, "mp", 0xFF0E3A8C, 0xFF6FC8FF);
            energy(g, x + 2 * (third + 4), y + 12, third, d, CodexData.Energy.AP, "ap", 0xFF195F66, 0xFF78E2D4);
        }

        private static void energy(GuiGraphics g, int x, int y, int w, CodexData d,
                                   CodexData.Energy e, String tag, int fill, int frame) {
            InvUiArt.bar(g, x, y, w, 3, d.fraction(e), fill, frame);
            MutableComponent pair = Component.literal(
                    Fmt.shortPair(d.cur(e), d.max(e)));
            MutableComponent name = Component.translatable("tensura_gui.inv." + tag);
            // The label and value are drawn side by side only when both fit with a 6-pixel gap;
            // otherwise only the value is drawn, fitted to the bar width.
            if (TextStyles.width(name) + 6 + TextStyles.width(pair) <= w) {
                TextStyles.draw(g, name, x, y + 5, Palette.muted(), true);
                TextStyles.right(g, pair, x + w, y + 5, 0xFFEFE6CF, true);
            } else {
                InvUiArt.fitted(g, pair, x, y + 5, w, 0xFFEFE6CF, true);
            }
        }

        @Override
        public boolean solid(double mx, double my) {
            // Unlike the creative view, only the band and the hit boxes count as solid here.
            return rim.on(mx, my) || onHit(mx, my);
        }
    }
}
