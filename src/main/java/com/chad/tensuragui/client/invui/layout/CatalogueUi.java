/*
 * Arranges and paints two inventory screens in the catalogue style, one for creative mode and one
 * for survival mode, on top of their base layouts. Each layout's place method records slot cells,
 * hit regions and part areas from the screen size w and h. The drawBack method later paints frames
 * inside begin/end brackets for each part, then decorates the recorded hits, so place must run
 * before drawing. The shared helpers header, rail and pocket draw the recurring pieces. The solid
 * method reports whether a pointer lies over either window, using a 4-pixel margin.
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

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Catalogue inventory layouts. Creative: search on top, a 12-wide item panel split into the current
 *  category and the next one, a hotbar pocket, then the category rail. Survival: vitals, the character
 *  with gear and crafting, main storage, a tab/action rail and a separate hotbar pocket. */
public final class CatalogueUi {

    private static final int COLS = 12;
    /**
     * Pixel width of a 12-column grid of 18-pixel slots, which is 216; search field, headers and
     * panes all span it.
     */
    private static final int INNER = COLS * 18;

    private CatalogueUi() {}

    /** Section header bar; accent picks the highlighted colours. */
    static void header(GuiGraphics g, int x, int y, int w, boolean accent) {
        Draw.fill(g, x, y, x + w, y + 15, accent ? 0xFF24337A : 0xFF141C48);
        Draw.fill(g, x, y, x + 2, y + 15, accent ? 0xFF63D8FF : 0xFF1C6E8C);
        Draw.outline(g, x, y, w, 15, .5f, accent ? 0xFF1C6E8C : 0xFF1C6E8C);
    }

    /** Recessed groove behind the side rail. */
    static void rail(GuiGraphics g, int cx, int y0, int y1) {
        // The groove starts one pixel left of the rail x and is 22 wide, so the 20-wide tabs sit
        // centred inside it.
        InvUiArt.inset(g, cx - 1, y0, 22, y1 - y0);
    }

    /** Hotbar pocket with its label. */
    static void pocket(GuiGraphics g, int x, int y) {
        // The frame is 190 by 64, which matches the area and solid bounds that Creative gives its
        // hotbar part.
        InvUiArt.window(g, x, y, x + 190, y + 64, 0);
        TextStyles.draw(g, Component.translatable("tensura_gui.inv.hotbar"),
                x + 13, y + 7, 0xFFF4F1E8, true);
    }

    // ── creative ────────────────────────────────────────────────────────────

    public static final class Creative extends CreativeLayout {
        private int x0, y0, x1, y1, gx, top, rows0, rows1, nextY, railX, px, py;

        public Creative(int pixelSize) {
            super(pixelSize);
            // These are provisional values; place recomputes stripPanes once it knows whether a
            // second category exists.
            stripPanes = 2;
            stripJump = true;
        }

        @Override
        protected void place(View v) {
            // Main window in screen pixels: gx=18, railX=18+216+7=241, x1=268, so the window width
            // is fixed and only its height follows h.
            x0 = 10;
            y0 = 10;
            y1 = h - 10;
            gx = x0 + 8;
            railX = gx + INNER + 7;
            x1 = railX + 27; // rail right edge = window boundary
            part(LayoutParts.Part.MAIN);
            area(x0 - 1, y0 - 1, x1 + 1, y1 + 1);
            // search field spans the grid width above the panes
            search(gx, y0 + 7, INNER, 18);
            top = y0 + 31;
            // The row budget is the height left under the search field and first header, in slot
            // rows, clamped to 4..36. With h=300 the window ends at y1=290, giving
            // (290-8-41-17)/18=12 rows.
            int budget = Math.max(4, Math.min(36, (y1 - 8 - top - 17) / 18));
            // A second pane is shown only when another category follows the current first one.
            boolean multi = v.catFirst + 1 < v.categories.size();
            // The rows needed are the items left after the pane's scroll offset, divided by 12 and
            // rounded up, with a minimum of 1. For example, 30 items need 3 rows.
            int need = Math.max(1, (Math.max(0, v.paneItems[0] - Math.max(0, v.paneFirst[0])) + COLS - 1) / COLS);
            // Pane 0 gets at most budget-3 rows, and one row of pane 1's budget goes to its
            // header, so pane 1 always keeps at least 2 rows. With budget 12 and need 3, the panes
            // get 3 and 8 rows; with need 17 they get 9 and 2.
            rows0 = multi ? Math.max(1, Math.min(need, budget - 3)) : budget;
            rows1 = multi ? budget - rows0 - 1 : 0;
            stripPanes = multi ? 2 : 1;
            // pane 0: current category under its header ; pane 1: the following category, when there is one
            int id = 0;
            paneStart[0] = 0;
            paneCells[0] = rows0 * COLS;
            paneStep[0] = COLS;
            for (int i = 0; i < rows0 * COLS; i++) {
                // Cells sit one pixel inside the inset drawn at top+17, because the inset's border
                // is one pixel thick.
                cell(id++, gx + (i % COLS) * 18 + 1, top + 17 + (i / COLS) * 18 + 1);
            }
            // The second header starts just below pane 0's inset, which is rows0*18+2 tall.
            nextY = top + 17 + rows0 * 18 + 2;
            if (rows1 > 0) {
                paneStart[1] = id;
                paneCells[1] = rows1 * COLS;
                paneStep[1] = COLS;
                for (int i = 0; i < rows1 * COLS; i++) {
                    // There is no +1 here, because nextY already carries the 2-pixel gap and pane
                    // 1's inset begins at nextY+16.
                    cell(id++, gx + (i % COLS) * 18 + 1, nextY + 17 + (i / COLS) * 18);
                }
            }
            cells = id;
            // category rail: tabs stacked down the groove (≤14 visible)
            int avail = y1 - 26 - (y0 + 30);
            catVisible = Math.max(1, Math.min(14, avail / 19));
            catStep = 1;
            for (int i = 0; i < catVisible; i++) {
                hit(Hit.Kind.CATEGORY, i, railX, y0 + 30 + i * 19, 20, 18);
            }
            // The previous-category chevron sits above the tab column and the next one sits at the
            // bottom of the rail.
            hit(Hit.Kind.CAT_PREV, 0, railX + 2, y0 + 10, 16, 14);
            hit(Hit.Kind.CAT_NEXT, 0, railX + 2, y1 - 22, 16, 14);

            // The hotbar pocket is anchored 10 pixels from the bottom-right corner of the screen,
            // independent of the main window.
            px = w - 10 - 190;
            py = h - 10 - 64;
            part(LayoutParts.Part.HOTBAR);
            area(px - 1, py - 1, px + 191, py + 65);
            hotbarRow(px + 14, py + 20);
            hit(Hit.Kind.INVENTORY, 0, px + 13, py + 42, 164, 16);
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            InvUiArt.window(g, x0, y0, x1, y1, 0);
            InvUiArt.searchField(g, searchX, searchY, searchW, searchH, v.searchFocused);
            header(g, gx, top, INNER, true);
            // The title is fitted into the header width minus 50 pixels, which keeps it clear of
            // the right-aligned item count.
            InvUiArt.fitted(g, v.title(0), gx + 7, top + 4, INNER - 50, 0xFFD8F6FF, true);
            TextStyles.right(g, Component.literal(Integer.toString(v.paneItems[0])),
                    gx + INNER - 5, top + 4, 0xFFEFE6CF, true);
            InvUiArt.inset(g, gx - 1, top + 17, INNER + 2, rows0 * 18 + 2);
            if (rows1 > 0) {
                header(g, gx, nextY, INNER, false);
                InvUiArt.fitted(g, v.title(1), gx + 7, nextY + 4, INNER - 50, 0xFFEFE6CF, true);
                TextStyles.right(g, Component.literal(Integer.toString(v.paneItems[1])),
                        gx + INNER - 5, nextY + 4, Palette.muted(), true);
                InvUiArt.inset(g, gx - 1, nextY + 16, INNER + 2, rows1 * 18 + 2);
            }
            rail(g, railX, y0 + 26, y1 - 24);
            end(g, v);

            eachHit(g, v, h -> {
                switch (h.kind()) {
                    case CATEGORY -> {
                        // Tab slots are relative to catFirst, so index 0 is the current category.
                        // That is why index 0 is drawn as active, and why slots past the last
                        // category are left empty.
                        int ci = v.catFirst + h.index();
                        if (ci < v.categories.size()) {
                            boolean act = h.index() == 0;
                            if (act || h == v.hover) {
                                Draw.fill(g, h.x(), h.y(), h.x() + h.w(), h.y() + h.h(),
                                        act ? 0xFF2B3A7A : 0x661F2C66);
                                Draw.outline(g, h.x(), h.y(), h.w(), h.h(), .5f,
                                        act ? 0xFF63D8FF : 0xFF1C6E8C);
                            }
                            g.renderItem(v.categories.get(ci).icon(), h.x() + 2, h.y() + 1);
                        }
                    }
                    case CAT_PREV -> InvUiArt.chevron(g, h.cx(), h.cy(), 2, 4,
                            v.catFirst > 0 ? 0xFFD8F6FF : 0xFF536579);
                    case CAT_NEXT -> InvUiArt.chevron(g, h.cx(), h.cy(), 3, 4,
                            v.catFirst + 1 < v.categories.size() ? 0xFFD8F6FF : 0xFF536579);
                    case INVENTORY -> {
                        // The pocket frame and label are painted while handling the INVENTORY hit,
                        // after the main part's end, so they appear under the plaque drawn next.
                        pocket(g, px, py);
                        InvUiArt.plaque(g, h, Sprites.Icon.HELM,
                                Component.translatable("tensura_gui.inv.inventory"), false, h == v.hover);
                    }
                    default -> {}
                }
            });
        }

        @Override
        public boolean solid(double mx, double my) {
            // Both rectangles extend 4 pixels past each window, so clicks on a frame's edge still
            // count as over the interface.
            return in(mx, my, x0 - 4, y0 - 4, x1 + 4, y1 + 4) || in(mx, my, px - 4, py - 4, px + 194, py + 68);
        }
    }

    // ── survival ────────────────────────────────────────────────────────────

    public static final class Survival extends SurvivalLayout {
        private int x0, y0, x1, y1, gx, railX, px, py;

        @Override
        protected void place() {
            x0 = 10;
            y0 = 10;
            gx = x0 + 8;
            railX = gx + INNER + 7;
            x1 = railX + 27; // rail right edge = window boundary
            // The survival window has a fixed height of 286 pixels, and the action column is sized
            // to fit inside it.
            y1 = y0 + 276;
            part(LayoutParts.Part.MAIN);
            area(x0 - 1, y0 - 1, x1 + 1, y1 + 1);
            // player model viewport
            modelX0 = gx + 6;
            modelY0 = y0 + 110;
            modelX1 = gx + 66;
            modelY1 = y0 + 188;
            modelScale = 32;
            model();
            // armour column beside the model, offhand, then the 2x2 crafting grid and its output
            for (int i = 0; i < 4; i++) {
                // Slot indices follow the player inventory menu's numbering: 0 is the crafting
                // output, 1-4 the crafting grid, 5-8 armour, 9-35 storage, 36-44 the hotbar and 45
                // the offhand.
                put(5 + i, gx + 77, y0 + 113 + i * 18);
            }
            put(45, gx + 101, y0 + 113);
            put(1, gx + 141, y0 + 125);
            put(2, gx + 159, y0 + 125);
            put(3, gx + 141, y0 + 143);
            put(4, gx + 159, y0 + 143);
            put(0, gx + 150, y0 + 170);
            // main storage below the model
            for (int i = 0; i < 27; i++) {
                put(9 + i, gx + 27 + (i % 9) * 18 + 1, y0 + 212 + (i / 9) * 18 + 1);
            }
            int ty = y0 + 12;
            // Tabs are stacked every 20 pixels with no height limit, so a long tab list pushes the
            // actions further down.
            for (int i = 0; i < tabs.size(); i++) {
                hit(Hit.Kind.TAB, i, railX, ty, 20, 18);
                ty += 20;
            }
            ty += 8;
            // Actions start 8 pixels below the tabs and stop once a button would cross y1-6, the
            // bottom of the rail groove. Any remaining actions get no hit region and are not
            // drawn.
            for (int i = 0; i < actions.size() && ty + 18 <= y1 - 6; i++, ty += 20) {
                hit(Hit.Kind.ACTION, i, railX, ty, 20, 18);
            }

            px = w - 10 - 190;
            // This pocket is 44 tall, 20 shorter than the creative one, because it has no
            // inventory plaque row.
            py = h - 10 - 44;
            part(LayoutParts.Part.HOTBAR);
            area(px - 1, py - 1, px + 191, py + 45);
            for (int i = 0; i < 9; i++) {
                put(36 + i, px + 14 + i * 18, py + 20);
            }
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            InvUiArt.window(g, x0, y0, x1, y1, 0);
            InvUiArt.vitals(g, gx + 2, y0 + 10, INNER - 4, v.data, v.player);
            // section headers
            header(g, gx, y0 + 92, INNER, true);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.gear"),
                    gx + 7, y0 + 96, 0xFFD8F6FF, true);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.crafting"),
                    gx + 141, y0 + 96, 0xFFD8F6FF, true);
            // ground-plane badge under the figure + crafting flow
            Draw.ellipseRing(g, (modelX0 + modelX1) / 2f, modelY1 - 6, 22f, 5f, 1f, 0xFF63D8FF);
            // This arrow sits between the bottom of the crafting grid at y0+161 and the output
            // slot at y0+170.
            InvUiArt.chevron(g, gx + 158, y0 + 165, 3, 3.5f, 0xFFD8F6FF);
            header(g, gx, y0 + 194, INNER, true);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.pack"),
                    gx + 7, y0 + 198, 0xFFD8F6FF, true);
            rail(g, railX, y0 + 8, y1 - 6);
            for (var h : hits) {
                // Each hit is resolved to its tab or action entry, and any other kind, or an index
                // past the list, is skipped. Only the first tab is drawn as active.
                SurvivalLayout.Entry en = h.kind() == Hit.Kind.TAB
                        ? (h.index() < tabs.size() ? tabs.get(h.index()) : null)
                        : (h.kind() == Hit.Kind.ACTION && h.index() < actions.size()
                        ? actions.get(h.index()) : null);
                if (en == null) {
                    continue;
                }
                boolean act = h.kind() == Hit.Kind.TAB && h.index() == 0;
                if (act || h == v.hover) {
                    Draw.fill(g, h.x(), h.y(), h.x() + h.w(), h.y() + h.h(), act ? 0xFF2B3A7A : 0x661F2C66);
                    Draw.outline(g, h.x(), h.y(), h.w(), h.h(), .5f, act ? 0xFF63D8FF : 0xFF1C6E8C);
                }
                if (en.icon() != null) {
                    Draw.sprite(g, en.icon(), h.x() + 2, h.y() + 1);
                }
            }
            end(g, v);

            // The hotbar part is framed in its own begin/end bracket, because its position depends
            // on the screen corner rather than on the main window.
            begin(g, v, LayoutParts.Part.HOTBAR);
            InvUiArt.window(g, px, py, px + 190, py + 44, 0);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.hotbar"),
                    px + 13, py + 7, 0xFFF4F1E8, true);
            end(g, v);
        }

        @Override
        public boolean solid(double mx, double my) {
            return in(mx, my, x0 - 4, y0 - 4, x1 + 4, y1 + 4)
                    || in(mx, my, px - 4, py - 4, px + 194, py + 48);
        }
    }
}
