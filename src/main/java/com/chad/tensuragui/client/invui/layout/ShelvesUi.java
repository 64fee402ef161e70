/*
 * Builds and paints two shelf-styled inventory screens, one for the creative item browser and one
 * for the survival inventory. Each layout's place method computes window bounds and registers slot
 * cells, hit boxes and clip parts through the inherited helpers. Its drawBack method later reads
 * those stored fields, so place has to run before drawBack. Painting is split into begin/end pairs
 * per layout part, and the static label and glow helpers are shared by both layouts.
 */
package com.chad.tensuragui.client.invui.layout;

import com.chad.tensuragui.client.invui.CreativeLayout;
import com.chad.tensuragui.client.invui.Hit;
import com.chad.tensuragui.client.invui.InvUiArt;
import com.chad.tensuragui.client.invui.LayoutParts;
import com.chad.tensuragui.client.invui.SurvivalLayout;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * "Shelves" — creative and survival inventory layouts drawn as stacked shelves, each with a
 * label chip at its left and the item cells resting on ledges to the right of it.
 */
public final class ShelvesUi {
    private ShelvesUi() {}

    /** A shelf LABEL (category/header chip): a dark border under a two-stop fill + rim. */
    static void label(GuiGraphics g, int x, int y, int w, int h, boolean lit, boolean hover) {
        // The dark border reaches one pixel past every edge, so the gradient sits inside a
        // one-pixel frame.
        Draw.fill(g, x - 1, y - 1, x + w + 1, y + h + 1, 0xFF05040C);
        // Lit takes priority over hover for the top colour, while the bottom colour depends only
        // on lit.
        int top = lit ? 0xFF34479A : (hover ? 0xFF24337A : 0xFF1B2558);
        int bot = lit ? 0xFF1B2558 : 0xFF10173C;
        Draw.vGradient(g, x, y, x + w, y + h, top, bot);
        int rim = (lit || hover) ? 0xFF63D8FF : 0xFF1C6E8C;
        Draw.outline(g, x, y, w, h, 0.5F, rim);
    }

    /** Highlight behind the slot under the cursor. */
    static void glow(GuiGraphics g, int x, int y) {
        // Covers the 18x18 box from x-1 to x+17, the same bounds the drawBack hover tests use, so
        // the glow matches the hit area.
        Draw.fill(g, x - 1, y - 1, x + 17, y + 17, 0x40FFF1BF);
    }

    static String upper(String key) {
        // Locale.ROOT keeps the upper-casing independent of the user's default locale.
        return Component.translatable(key).getString().toUpperCase(Locale.ROOT);
    }

    /*
     * CREATIVE — a centred window holding one shelf per visible category; the open shelf shows
     * three rows, the others one. Search sits at the top right, the hotbar and the inventory
     * button along the bottom.
     */

    public static final class Creative extends CreativeLayout {
        /**
         * Window edges, label chip width, cells per shelf row, left edge of the item cells, and
         * the index of the shelf drawn with three rows.
         */
        private int x0, y0, x1, y1, labelW, cols, itemsX, open;
        /**
         * Top y of each visible shelf; eight entries match maxPanes and the cap of eight in
         * splitRows.
         */
        private final int[] shelfY = new int[8];

        public Creative(int rows) {
            super(rows);
            stripPanes = 1;
            maxPanes = 8;
        }

        @Override public boolean ownSeats() { return true; }

        @Override
        protected void place(View v) {
            // Centres a window at most 780 wide with a margin of at least 12; for w = 1000 this
            // gives x0 = 110 and x1 = 890.
            x0 = Math.max(12, (w - 780) / 2);
            x1 = w - x0;
            // A sixth of the window width, clamped to 84..112; 780 / 6 = 130, so it becomes 112.
            labelW = Math.max(84, Math.min(112, (x1 - x0) / 6));
            // Width left after margins, the label, its gap and a 22-pixel chevron column, divided
            // by the 18-pixel cell pitch; 780-16-112-8-22 = 622, and 622 / 18 gives 34 columns.
            cols = Math.max(6, Math.min(40, (x1 - x0 - 16 - labelW - 8 - 22) / 18));
            itemsX = x0 + 8 + labelW + 8;
            // Counts how many shelves fit after the fixed header and footer space, one per 28
            // pixels plus one, clamped to 1..8; h = 400 gives 238 / 28 + 1 = 9, which is capped at
            // 8.
            int splitRows = Math.max(1, Math.min(8, (h - 24 - 32 - 38 - 68) / 28 + 1));
            // At least one pane is shown, even when catFirst is already past the last category.
            int shown = Math.max(1, Math.min(splitRows, v.categories.size() - v.catFirst));
            stripPanes = shown;
            // Uses the total category count rather than the count left after catFirst, so the
            // window height does not change while scrolling.
            catVisible = Math.max(1, Math.min(splitRows, v.categories.size()));
            // 32 for the header plus 68 for the open shelf makes the 100, each further one-row
            // shelf adds 28, and the 38 holds the hotbar strip; three categories give 194.
            int splitH = 100 + (catVisible - 1) * 28 + 38;
            y0 = Math.max(12, (h - splitH) / 2);
            y1 = y0 + splitH;
            int shelfTop = y0 + 32, latchY = y1 - 36;
            catStep = 1;
            // Clamps the active pane into 0..shown-1 so the three-row shelf always exists.
            open = Math.max(0, Math.min(shown - 1, v.active));
            part(LayoutParts.Part.MAIN);
            area(x0 - 1, y0 - 1, x1 + 1, y1 + 1);
            int ry = shelfTop;
            int g = 0;
            // g is a running cell index, so each pane records where its cells start, how many it
            // has, and the row step; with 34 columns and open = 1, pane 0 holds cells 0..33 and
            // pane 1 starts at 34 with 102 cells.
            for (int p = 0; p < shown; p++) {
                int rows = p == open ? 3 : 1;
                shelfY[p] = ry;
                paneStart[p] = g;
                paneCells[p] = rows * cols;
                paneStep[p] = cols;
                for (int c = 0; c < rows * cols; c++) cell(g++, itemsX + (c % cols) * 18 + 1, ry + 4 + (c / cols) * 20);
                // The category hit spans the label column for the full height of the shelf's rows.
                hit(Hit.Kind.CATEGORY, p, x0 + 8, ry + 3, labelW, rows * 20);
                // Each shelf advances by 20 per row plus an 8-pixel gap, which gives the 28 and 68
                // used in splitH.
                ry += rows * 20 + 8;
            }
            cells = g;
            int searchW = Math.max(100, Math.min(200, (x1 - x0) / 3));
            sub(LayoutParts.Part.SEARCH);
            search(x1 - 8 - searchW, y0 + 6, searchW, 18);
            part(LayoutParts.Part.MAIN);
            // Prev sits at the top of the shelf column and next just above the latch line, which
            // is 36 above the window bottom.
            hit(Hit.Kind.CAT_PREV, 0, x1 - 24, shelfTop + 2, 16, 14);
            hit(Hit.Kind.CAT_NEXT, 0, x1 - 24, latchY - 16, 16, 14);
            sub(LayoutParts.Part.HOTBAR);
            // Nine slots at 18 pixels make 162, so subtracting 81 centres the row.
            hotbarRow(w / 2 - 81, y1 - 26);
            // The inventory button starts 8 pixels past the hotbar's right end (w/2 + 81).
            hit(Hit.Kind.INVENTORY, 0, w / 2 + 89, y1 - 29, 22, 22);
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            InvUiArt.window(g, x0, y0, x1, y1, 28);
            TextStyles.heading(g, Component.literal(upper("tensura_gui.inv.treasury")), x0 + 12, y0 + 20, 0xFFF4F1E8, 14, true);
            end(g, v);
            begin(g, v, LayoutParts.Part.SEARCH);
            InvUiArt.searchField(g, searchX, searchY, searchW, searchH, v.searchFocused);
            end(g, v);
            begin(g, v, LayoutParts.Part.MAIN);
            for (int p = 0; p < stripPanes; p++) {
                int rows = p == open ? 3 : 1, y = shelfY[p];
                // Only the open shelf gets a tinted backing; the outline width x1-33-x0 ends at
                // x1-28, matching the fill's right edge.
                if (p == open) {
                    Draw.fill(g, x0 + 5, y, x1 - 28, y + rows * 20 + 5, 0x66141C48);
                    Draw.outline(g, x0 + 5, y, x1 - 33 - x0, rows * 20 + 5, 0.75F, 0xFF63D8FF);
                }
                for (int r = 0; r < rows; r++) InvUiArt.ledge(g, itemsX - 2, y + 21 + r * 20, cols * 18 + 4);
                // Occupied cells are items after the scroll offset, clamped to the pane's
                // capacity; 50 items with paneFirst 34 and 34 cells gives 16, and only those cells
                // can glow.
                int fill = Math.max(0, Math.min(paneCells[p], v.paneItems[p] - v.paneFirst[p]));
                for (int c = 0; c < fill; c++) {
                    int cell = paneStart[p] + c;
                    if (v.mouseX >= cx[cell] - 1 && v.mouseX < cx[cell] + 17
                            && v.mouseY >= cy[cell] - 1 && v.mouseY < cy[cell] + 17) ShelvesUi.glow(g, cx[cell], cy[cell]);
                }
            }
            end(g, v);
            eachHit(g, v, hit -> {
                switch (hit.kind()) {
                    case CATEGORY -> {
                        int p = hit.index(), cat = v.catFirst + p;
                        // Panes past the category list draw no label unless they are the search
                        // pane.
                        if (cat >= v.categories.size() && p != v.searchPane) break;
                        boolean cur = p == open;
                        ShelvesUi.label(g, hit.x(), hit.y(), hit.w(), hit.h() - 2, cur, hit == v.hover);
                        if (cat < v.categories.size()) g.renderItem(v.categories.get(cat).icon(), hit.x() + 3, hit.y() + 1);
                        InvUiArt.fitted(g, v.title(p), hit.x() + 22, hit.y() + 5, hit.w() - 25,
                                cur ? 0xFFD8F6FF : 0xFFEFE6CF, true);
                        if (cur) {
                            Draw.hline(g, hit.x() + 5, hit.y() + 22, hit.w() - 10, 0.5F, Palette.alpha(0xFF1C6E8C, 0.7F));
                            InvUiArt.fitted(g, Component.translatable("tensura_gui.inv.count", v.paneItems[p]),
                                    hit.x() + 6, hit.y() + 28, hit.w() - 10, 0xFFEFE6CF, true);
                            // Ceiling of items over columns, at least 1; 50 items in 34 columns
                            // gives 2, and with paneFirst 34 the text reads row 2 to min(2, 4) = 2
                            // of 2.
                            int lastRow = Math.max(1, (v.paneItems[p] + cols - 1) / cols);
                            InvUiArt.fitted(g, Component.translatable("tensura_gui.inv.rows",
                                    v.paneFirst[p] / cols + 1, Math.min(lastRow, v.paneFirst[p] / cols + 3), lastRow),
                                    hit.x() + 6, hit.y() + 40, hit.w() - 10, Palette.muted(), true);
                        }
                    }
                    // Each chevron dims when no further scrolling is possible in its direction.
                    case CAT_PREV -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 2, 4,
                            v.catFirst > 0 ? 0xFFD8F6FF : 0xFF536579);
                    case CAT_NEXT -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 3, 4,
                            v.catFirst + catVisible < v.categories.size() ? 0xFFD8F6FF : 0xFF536579);
                    case INVENTORY -> {
                        InvUiArt.plaque(g, hit.x(), hit.y(), hit.w(), hit.h(), false, hit == v.hover);
                        Draw.sprite(g, Sprites.Icon.HELM, hit.x() + 3, hit.y() + 3);
                    }
                    default -> { }
                }
            });
            begin(g, v, LayoutParts.Part.MAIN);
            // Divider line separating the shelves from the hotbar strip below.
            Draw.hline(g, x0 + 6, y1 - 34, x1 - x0 - 12, 0.5F, Palette.alpha(0xFF1C6E8C, 0.8F));
            end(g, v);
            begin(g, v, LayoutParts.Part.HOTBAR);
            for (int i = 0; i < 9; i++) {
                boolean hot = v.mouseX >= hx[i] - 1 && v.mouseX < hx[i] + 17
                        && v.mouseY >= hy[i] - 1 && v.mouseY < hy[i] + 17;
                // held marks the selected hotbar well, independent of hover.
                InvUiArt.well(g, hx[i], hy[i], hot, i == v.held);
            }
            end(g, v);
            begin(g, v, LayoutParts.Part.MAIN);
            ItemStack insp = v.inspect;
            // The inspected item's name fills the footer left of the hotbar, with its width
            // bounded by hx[0].
            if (insp != null && !insp.isEmpty()) {
                InvUiArt.fitted(g, insp.getHoverName(), x0 + 12, y1 - 22, hx[0] - x0 - 24, 0xFFF4F1E8, true);
            }
            end(g, v);
        }

        @Override
        public boolean solid(double mx, double my) {
            // Counts the window plus a 4-pixel margin on every side as solid.
            return in(mx, my, x0 - 4, y0 - 4, x1 + 4, y1 + 4);
        }
    }


    /*
     * SURVIVAL — labelled shelves for gear, hotbar, pack and crafting on the left, the player
     * model and, when there is room, the vitals panel on the right; tabs and actions along the top.
     */

    public static final class Survival extends SurvivalLayout {
        /**
         * Fixed width of every survival shelf label chip.
         */
        private static final int LABEL = 70;
        private int x0, y0, x1, y1, top, itemsX, sideX;
        private int vitalsX, vitalsW;

        @Override public boolean ownSeats() { return true; }

        @Override
        protected void place() {
            // A 600x226 window centred with a margin of at least 12; y1 mirrors y0, so the height
            // grows if h - 24 exceeds 226.
            x0 = Math.max(12, (w - 600) / 2);
            x1 = w - x0;
            y0 = Math.max(12, (h - 226) / 2);
            y1 = h - y0;
            // Leaves 38 pixels under the window top for the tab and action row.
            top = y0 + 38;
            itemsX = x0 + 8 + LABEL + 8;
            part(LayoutParts.Part.MAIN);
            area(x0 - 1, y0 - 1, x1 + 1, y1 + 1);
            sub(LayoutParts.Part.EQUIPMENT);     // 4 armour + offhand
            area(x0 + 7, top + 2, itemsX + 182, top + 27);
            for (int i = 0; i < 4; i++) put(5 + i, itemsX + i * 20 + 1, top + 4);
            // The offhand sits 13 pixels past the fourth armour cell, set apart by a gap at the
            // 20-pixel pitch.
            put(45, itemsX + 80 + 13, top + 4);
            sub(LayoutParts.Part.HOTBAR);        // hotbar gets its own shelf
            area(x0 + 7, top + 30, itemsX + 182, top + 55);
            // Slots 36..44 form the hotbar, which drawBack relies on when it outlines 36 + held.
            for (int c = 0; c < 9; c++) put(36 + c, itemsX + c * 20 + 1, top + 32);
            sub(LayoutParts.Part.PACK);          // 27-slot pack below
            area(x0 + 7, top + 58, itemsX + 182, top + 123);
            // Slots 9..35 fill three rows of nine.
            for (int c = 0; c < 27; c++) put(9 + c, itemsX + (c % 9) * 20 + 1, top + 60 + (c / 9) * 20);
            sub(LayoutParts.Part.CRAFTING);      // 2x2 crafting grid and its result slot
            area(x0 + 7, top + 126, itemsX + 94, top + 171);
            put(1, itemsX + 1, top + 128);
            put(2, itemsX + 21, top + 128);
            put(3, itemsX + 1, top + 148);
            put(4, itemsX + 21, top + 148);
            // Result slot 0 at y + 138 sits midway between the grid rows at 128 and 148.
            put(0, itemsX + 73, top + 138);
            // Nine cells at a 20-pixel pitch take 180, plus a 16-pixel gap before the side column.
            sideX = itemsX + 180 + 16;
            sub(LayoutParts.Part.PLAYER);
            // The model box is 80 wide, and its bottom is capped at 160 below top or 12 above the
            // window bottom.
            modelX0 = sideX + 6; modelY0 = top; modelX1 = sideX + 86; modelY1 = Math.min(y1 - 12, top + 160); modelScale = 58;
            model();
            vitalsX = sideX + 100;
            vitalsW = Math.max(110, Math.min(190, x1 - 12 - vitalsX));
            // The vitals part is registered only with at least 110 pixels free; drawBack repeats
            // the same test so painting matches the layout.
            if (x1 - 12 - vitalsX >= 110) { sub(LayoutParts.Part.VITALS); area(vitalsX, top + 6, vitalsX + vitalsW, top + 6 + 76); }
            part(LayoutParts.Part.MAIN);
            // Actions are right-aligned at 24 pixels each, while tabs fill from the left edge.
            int actX = x1 - 10 - actions.size() * 24, tx = x0 + 8;
            for (int t = 0; t < tabs.size(); t++) {
                // Tab width is 28 plus the label width capped at 64; a 40-pixel label gives 68,
                // and tabs that would come within 6 pixels of the actions get no hit and so are
                // never drawn.
                int tw = 28 + Math.min(64, measure.applyAsInt(tabs.get(t).label()));
                if (tx + tw > actX - 6) break;
                hit(Hit.Kind.TAB, t, tx, y0 + 6, tw, 20);
                tx += tw + 4;
            }
            for (int a = 0; a < actions.size(); a++) hit(Hit.Kind.ACTION, a, actX + a * 24, y0 + 5, 22, 22);
        }

        /** A labelled shelf: label chip at the left, ledges right of it. */
        private void shelf(GuiGraphics g, View v, String label, int y, int rows, int w) {
            // The chip height rows*20-2 keeps adjacent shelf chips from touching.
            ShelvesUi.label(g, x0 + 8, y + 3, LABEL, rows * 20 - 2, false, false);
            InvUiArt.fitted(g, Component.translatable(label), x0 + 14, y + 8, LABEL - 10, 0xFFF4F1E8, true);
            for (int r = 0; r < rows; r++) InvUiArt.ledge(g, itemsX - 2, y + 21 + r * 20, w);
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            InvUiArt.window(g, x0, y0, x1, y1, 30);
            // A half-pixel vertical rule separates the shelves from the player column.
            Draw.fill(g, sideX - 8, top, sideX - 7.5F, y1 - 10, Palette.alpha(0xFF1C6E8C, 0.9F));
            end(g, v);
            begin(g, v, LayoutParts.Part.EQUIPMENT);
            shelf(g, v, "tensura_gui.inv.gear", top, 1, 182);
            end(g, v);
            begin(g, v, LayoutParts.Part.HOTBAR);
            shelf(g, v, "tensura_gui.inv.hotbar", top + 28, 1, 182);
            end(g, v);
            begin(g, v, LayoutParts.Part.PACK);
            shelf(g, v, "tensura_gui.inv.pack", top + 56, 3, 182);
            end(g, v);
            begin(g, v, LayoutParts.Part.CRAFTING);
            // The crafting shelf is two rows covering only the 2x2 grid; the result slot gets its
            // own ledge and a chevron between them.
            shelf(g, v, "tensura_gui.inv.crafting", top + 124, 2, 44);
            InvUiArt.ledge(g, itemsX + 70, top + 155, 22);
            InvUiArt.chevron(g, itemsX + 56, top + 146, 1, 4, 0xFFD8F6FF);
            end(g, v);
            for (int i = 0; i < 46; i++) {
                // Slots with an x at or below -2000 are skipped and get no outline, glow or
                // highlight.
                if (sx[i] <= -2000) continue;
                // Each slot is drawn inside the clip part that partOf assigns to its index.
                begin(g, v, partOf(i));
                Draw.outline(g, sx[i] - 1, sy[i] - 1, 18, 18, 0.5F, 0x7A2A3670);
                if (v.mouseX >= sx[i] - 1 && v.mouseX < sx[i] + 17
                        && v.mouseY >= sy[i] - 1 && v.mouseY < sy[i] + 17) ShelvesUi.glow(g, sx[i], sy[i]);
                if (i == 36 + v.held) Draw.outline(g, sx[i] - 1, sy[i] - 1, 18, 18, 1, 0xFFD8F6FF);
                end(g, v);
            }
            // Ring under the player model's feet.
            begin(g, v, LayoutParts.Part.PLAYER);
            // Centred under the model, eight pixels above the model box bottom.
            Draw.ellipseRing(g, (modelX0 + modelX1) / 2F, modelY1 - 8, 32F, 7F, 1F, 0xFF63D8FF);
            end(g, v);
            if (x1 - 12 - vitalsX >= 110) { begin(g, v, LayoutParts.Part.VITALS); InvUiArt.vitals(g, vitalsX, top + 6, vitalsW, v.data, v.player); end(g, v); }
            begin(g, v, LayoutParts.Part.MAIN);
            for (Hit hit : hits) {
                // Index checks skip hits whose tab or action entry is out of range for the current
                // list.
                if (hit.kind() == Hit.Kind.TAB && hit.index() < tabs.size()) {
                    Entry t = tabs.get(hit.index());
                    // The tab at index 0 is drawn in the selected state.
                    InvUiArt.plaque(g, hit, t.icon(), t.label(), hit.index() == 0, hit == v.hover);
                } else if (hit.kind() == Hit.Kind.ACTION && hit.index() < actions.size()) {
                    InvUiArt.plaque(g, hit.x(), hit.y(), hit.w(), hit.h(), false, hit == v.hover);
                    if (actions.get(hit.index()).icon() != null) Draw.sprite(g, actions.get(hit.index()).icon(), hit.x() + 3, hit.y() + 3);
                }
            }
            end(g, v);
        }

        @Override
        public boolean solid(double mx, double my) {
            // Uses the same 4-pixel margin as the creative layout.
            return in(mx, my, x0 - 4, y0 - 4, x1 + 4, y1 + 4);
        }
    }
}
