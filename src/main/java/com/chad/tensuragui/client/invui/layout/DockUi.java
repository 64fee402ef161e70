/*
 * Lays out and paints an inventory screen whose category tabs sit on top of one wide framed
 * window, in a creative item-browser form and a survival form. Each form's place method derives
 * geometry from the screen size w and h, registers slots, hit rectangles and layout parts, and
 * keeps the coordinates in fields. drawBack and solid read those fields, so place must run first.
 * drawBack paints the tab backgrounds before the window, then draws icons and labels over them in
 * a second pass.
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
import net.minecraft.network.chat.MutableComponent;

/** The Dock — a horizontal category tab strip riding the top border of one wide framed window.
 *  Active tab rises 3px and bleeds into the window so ribbon + window read as a single object. */
public final class DockUi {
    /**
     * The creative grid is always five rows tall; cell i goes in column i / ROWS and row i % ROWS,
     * so items fill column by column.
     */
    private static final int ROWS = 5;

    private DockUi() {}

    /**
     * The dark frame reaches 1px past the left, right and top edges but stops at y + h, leaving
     * the bottom open. Side edges brighten only for the active tab, while the top highlight
     * brightens for both active and hot tabs.
     */
    static void tab(GuiGraphics g, int x, int y, int w, int h, boolean active, boolean hot) {
        Draw.fill(g, x - 1, y - 1, x + w + 1, y + h, 0xFF05040C);
        Draw.vGradient(g, x, y, x + w, y + h, active ? 0xFF2B3A7A : hot ? 0xFF1F2C66 : 0xFF141C48,
                active ? 0xFF141C48 : 0xFF0A0F2A);
        Draw.fill(g, x, y, x + w, y + 1, active ? 0xFFD8F6FF : hot ? 0xFFD8F6FF : 0xFF1C6E8C);
        Draw.fill(g, x, y, x + 1, y + h, active ? 0xFF63D8FF : 0xFF1C6E8C);
        Draw.fill(g, x + w - 1, y, x + w, y + h, active ? 0xFF63D8FF : 0xFF1C6E8C);
    }

    /* ============================================================ CREATIVE ============================================================ */

    public static final class Creative extends CreativeLayout {
        private int x0, x1, y0, y1, cols, gridX, gridY;

        public Creative(int cols) { super(cols); }

        @Override
        protected void place(View v) {
            // Example for a 480x270 screen: x0=16, x1=464, y1=210, y0=90, so the window is 120px
            // tall and ends 60px above the bottom.
            x0 = 16; x1 = w - 16;
            y1 = h - 60;
            y0 = y1 - 120;
            // 52px of the width is kept for the page arrows. With capacity 90 and width 448,
            // min(90/5=18, 396/18=22) gives 18 columns, and gridX = (480-324)/2 = 78.
            cols = Math.max(6, Math.min(capacity / ROWS, (x1 - x0 - 52) / 18));
            gridX = (w - cols * 18) / 2;
            gridY = y0 + 8;

            part(LayoutParts.Part.MAIN);
            // The area extends 24px above y0 to include the tab strip.
            area(x0 - 1, y0 - 24, x1 + 1, y1 + 1);
            for (int i = 0; i < cols * ROWS; i++)
                cell(i, gridX + i / ROWS * 18 + 1, gridY + i % ROWS * 18 + 1);
            single(cols * ROWS, 15);
            // The arrows span gridY+28 to gridY+62, so their centre sits at the grid's middle,
            // 45px down a 90px grid.
            hit(Hit.Kind.PAGE_PREV, 0, x0 + 4, gridY + 28, 18, 34);
            hit(Hit.Kind.PAGE_NEXT, 0, x1 - 22, gridY + 28, 18, 34);

            // The search box width is a fifth of the window width, clamped to 90..150; a 448px
            // window gives 89, which rounds up to 90.
            int tabY = y0 - 20, searchW = Math.max(90, Math.min(150, (x1 - x0) / 5));
            // Tabs start 26px in, leaving room for CAT_PREV. xEnd leaves 26px for CAT_NEXT plus a
            // 6px gap before the search box.
            int tx = x0 + 26, xEnd = x1 - searchW - 6 - 26, vis = 0;
            // At most 12 tabs are placed, starting at v.catFirst. Each tab is 26px plus its label
            // width capped at 72. The loop stops at the first tab that would pass xEnd, and hit
            // indices count from catFirst.
            for (int i = 0; vis < 12 && i + v.catFirst < v.categories.size(); i++) {
                int w = 26 + Math.min(72, measure.applyAsInt(v.categories.get(i + v.catFirst).name()));
                if (tx + w > xEnd) break;
                hit(Hit.Kind.CATEGORY, i, tx, tabY, w, 20);
                tx += w + 3; vis++;
            }
            // Both values are floored at 1, even when no tab fits. catStep is one less than the
            // visible count, so 5 visible tabs give a step of 4.
            catVisible = Math.max(1, vis);
            catStep = Math.max(1, vis - 1);
            hit(Hit.Kind.CAT_PREV, 0, x0 + 6, tabY + 2, 16, 16);
            hit(Hit.Kind.CAT_NEXT, 0, xEnd + 6, tabY + 2, 16, 16);
            part(LayoutParts.Part.SEARCH);
            search(x1 - searchW - 6, tabY - 1, searchW, 18);

            part(LayoutParts.Part.HOTBAR);
            // 162px is nine 18px slots, so the hotbar is centred. The inventory button starts 8px
            // past its right end.
            hotbarRow(w / 2 - 81, h - 42);
            hit(Hit.Kind.INVENTORY, 0, w / 2 + 89, h - 45, 22, 22);
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            // dock tabs — drawn before the window so it appears to lift off the top bevel
            for (Hit hit : hits) if (hit.kind() == Hit.Kind.CATEGORY && hit.index() + v.catFirst < v.categories.size()) {
                boolean active = v.paneTab[0] == hit.index() + v.catFirst && v.searchPane < 0;
                DockUi.tab(g, hit.x(), hit.y() - (active ? 3 : 0), hit.w(), hit.h() + (active ? 4 : 1), active, hit == v.hover);
            }
            InvUiArt.window(g, x0, y0, x1, y1, 0);
            float gridWpx = cols * 18;
            InvUiArt.inset(g, gridX - 1, gridY - 1, cols * 18 + 2, ROWS * 18 + 2);
            // Fractional ±0.25 coordinates give half-pixel, translucent divider lines between
            // columns and between rows.
            for (int c = 1; c < cols; c++)
                Draw.fill(g, gridX + c * 18 - .25f, gridY, gridX + c * 18 + .25f, gridY + ROWS * 18, 0x402A3670);
            for (int r = 1; r < ROWS; r++)
                Draw.fill(g, gridX, gridY + r * 18 - .25f, gridX + cols * 18, gridY + r * 18 + .25f, 0x402A3670);
            // scroll rail under the grid
            float frac = v.shown(0, cells), off = v.scrolled(0, cells);
            int railY = gridY + ROWS * 18 + 4;
            Draw.fill(g, gridX, railY, gridX + gridWpx, railY + 2, 0xFF03050E);
            // The thumb is never narrower than 12px. It slides over the free width. Example:
            // gridWpx 324, frac 0.25 gives tw 81, and off 0.5 places it 121.5px from gridX.
            float tw = Math.max(12, gridWpx * frac);
            Draw.fill(g, gridX + (gridWpx - tw) * off, railY, gridX + (gridWpx - tw) * off + tw, railY + 2, 0xFF63D8FF);
            // The returned x of the title's end places the item count 8px after it.
            int tail = TextStyles.draw(g, v.title(0), gridX, railY + 6, 0xFFF4F1E8, true);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.count", v.paneItems[0]), tail + 8, railY + 6, Palette.muted(), true);
            MutableComponent hint = Component.translatable("tensura_gui.inv.hint.creative");
            // The hint is drawn only if it fits while leaving 200px of the rail for the title and
            // count.
            if (TextStyles.width(hint) < gridWpx - 200) TextStyles.right(g, hint, gridX + gridWpx, railY + 6, Palette.muted(), true);
            end(g, v);

            // icons, labels and arrows over the hit areas
            eachHit(g, v, hit -> {
                switch (hit.kind()) {
                    case CATEGORY -> {
                        // Hit indices are relative, so catFirst is added back to reach the
                        // category. The lift repeats the background pass so the icon and label
                        // follow the raised tab.
                        int i = hit.index() + v.catFirst;
                        if (i < v.categories.size()) {
                            boolean active = v.paneTab[0] == i && v.searchPane < 0;
                            int lift = active ? 3 : 0;
                            g.renderItem(v.categories.get(i).icon(), hit.x() + 4, hit.y() - lift + 2);
                            InvUiArt.fitted(g, v.categories.get(i).name(), hit.x() + 23, hit.y() - lift + 6, hit.w() - 26,
                                    active ? 0xFFD8F6FF : 0xFFEFE6CF, true);
                        }
                    }
                    // Each arrow dims when there is nothing further in its direction. CAT_NEXT
                    // stays bright while categories remain past catVisible, and PAGE_NEXT while
                    // items remain past one page of cells.
                    case CAT_PREV -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 0, 4, v.catFirst > 0 ? 0xFFD8F6FF : 0xFF536579);
                    case CAT_NEXT -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 1, 4, v.catFirst + catVisible < v.categories.size() ? 0xFFD8F6FF : 0xFF536579);
                    case PAGE_PREV -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 0, 6, v.paneFirst[0] > 0 ? 0xFFD8F6FF : 0xFF536579);
                    case PAGE_NEXT -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 1, 6, v.paneFirst[0] + cells < v.paneItems[0] ? 0xFFD8F6FF : 0xFF536579);
                    case INVENTORY -> {
                        InvUiArt.plaque(g, hit.x(), hit.y(), hit.w(), hit.h(), false, hit == v.hover);
                        Draw.sprite(g, Sprites.Icon.HELM, hit.x() + 3, hit.y() + 3);
                    }
                    default -> { }
                }
            });
            begin(g, v, LayoutParts.Part.SEARCH);
            InvUiArt.searchField(g, searchX, searchY, searchW, searchH, v.searchFocused);
            end(g, v);
            begin(g, v, LayoutParts.Part.HOTBAR);
            // The 172x26 panel is the 162px hotbar with 5px of margin on each side.
            InvUiArt.panel(g, hx[0] - 5, hy[0] - 5, 172, 26);
            end(g, v);
        }

        @Override public boolean solid(double mx, double my) {
            // Input counts as over the screen inside the window padded 6px and raised 24px for the
            // tabs, on any hit, or around the hotbar.
            return in(mx, my, x0 - 6, y0 - 24, x1 + 6, y1 + 6) || onHit(mx, my)
                    || in(mx, my, hx[0] - 6, hy[0] - 6, hx[0] + 168, hy[0] + 22);
        }
    }

    /* ============================================================ SURVIVAL ============================================================ */

    public static final class Survival extends SurvivalLayout {
        private int x0, x1, y0, y1, gy, armorX, packX, craftX, vitalsX, vitalsW;

        @Override
        protected void place() {
            // The window is 108px tall and ends 14px above the bottom.
            x0 = 16; x1 = w - 16; y1 = h - 14; y0 = y1 - 108;
            // The fixed columns take 388px (64 model, 58 armour, 180 pack, 86 crafting). Vitals
            // get the remaining width minus 24px of padding, clamped to 120..180. A 640px screen
            // gives 196, which is clamped to 180.
            vitalsW = Math.max(120, Math.min(180, x1 - x0 - 24 - 388));
            // The content is centred but never starts closer than 12px to x0. For 640px:
            // (640-568)/2 = 36.
            int x = Math.max(x0 + 12, (w - (388 + vitalsW)) / 2);
            gy = y0 + 12;
            part(LayoutParts.Part.MAIN);
            area(x0 - 1, y0 - 24, x1 + 1, y1 + 1);
            sub(LayoutParts.Part.PLAYER);
            modelX0 = x; modelY0 = gy - 2; modelX1 = x + 56; modelY1 = gy + 84; modelScale = 34; model();
            x += 64; armorX = x;
            sub(LayoutParts.Part.EQUIPMENT);
            // Slots 5..8 form a vertical column 18px apart, and slot 45 sits beside the first one.
            for (int i = 0; i < 4; i++) put(5 + i, x + 1, gy + 4 + i * 18 + 1);
            put(45, x + 23, gy + 5);
            x += 58; packX = x;
            sub(LayoutParts.Part.PACK);
            // Slots 9..35 fill three rows of nine. The 9-slot row for 36..44 at gy+63 sits 9px
            // below them and is framed by the outline drawn at gy+61.
            for (int i = 0; i < 27; i++) put(9 + i, x + i % 9 * 18 + 1, gy + i / 9 * 18 + 1);
            for (int i = 0; i < 9; i++) put(36 + i, x + i * 18 + 1, gy + 63);
            x += 180; craftX = x;
            sub(LayoutParts.Part.CRAFTING);
            area(craftX, gy, craftX + 68, gy + 52);
            // Slots 1..4 form a 2x2 grid. Slot 0 is to its right, vertically midway between the
            // grid's two rows.
            put(1, x + 1, gy + 15); put(2, x + 19, gy + 15);
            put(3, x + 1, gy + 33); put(4, x + 19, gy + 33);
            put(0, x + 51, gy + 24);
            x += 86; vitalsX = x;
            sub(LayoutParts.Part.VITALS);
            // The width is also capped so the right edge stays 12px inside x1.
            area(vitalsX, gy + 4, vitalsX + Math.min(vitalsW, x1 - 12 - vitalsX), gy + 4 + 76);

            part(LayoutParts.Part.MAIN);
            int tx = x0 + 12;
            // Action buttons are right-aligned at 24px each, and tabs stop 6px before them.
            int ax = x1 - 12 - actions.size() * 24;
            for (int i = 0; i < tabs.size(); i++) {
                int w = 26 + Math.min(70, measure.applyAsInt(tabs.get(i).label()));
                if (tx + w > ax - 6) break;
                hit(Hit.Kind.TAB, i, tx, y0 - 20, w, 20);
                tx += w + 3;
            }
            for (int i = 0; i < actions.size(); i++)
                hit(Hit.Kind.ACTION, i, ax + i * 24 + 2, y0 - 20, 22, 20);
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            for (Hit hit : hits) {
                // Every hit, action buttons included, gets a tab background. Only tab index 0 is
                // drawn active.
                boolean active = hit.kind() == Hit.Kind.TAB && hit.index() == 0;
                DockUi.tab(g, hit.x(), hit.y() - (active ? 3 : 0), hit.w(), hit.h() + (active ? 4 : 1), active, hit == v.hover);
            }
            InvUiArt.window(g, x0, y0, x1, y1, 0);
            // Half-pixel separators at 80% alpha sit just left of the armour, pack, crafting and
            // vitals columns.
            for (int sx : new int[]{armorX - 5, packX - 9, craftX - 9, vitalsX - 9})
                Draw.fill(g, sx, y0 + 10, sx + .5f, y1 - 10, Palette.alpha(0xFF1C6E8C, .8f));
            end(g, v);

            begin(g, v, LayoutParts.Part.PLAYER);
            // The ring is centred under the model, 8px above the bottom of its box.
            Draw.ellipseRing(g, (modelX0 + modelX1) / 2f, modelY1 - 8, 24, 5, 1, 0xFF63D8FF);
            end(g, v);

            begin(g, v, LayoutParts.Part.PACK);
            Draw.outline(g, packX - 1, gy + 61, 164, 20, 1, 0xFF1C6E8C);
            end(g, v);

            begin(g, v, LayoutParts.Part.CRAFTING);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.crafting"), craftX, gy + 2, 0xFFF4F1E8, true);
            // The chevron points from the crafting grid toward the result slot.
            InvUiArt.chevron(g, craftX + 44, gy + 33, 1, 3.5f, 0xFFD8F6FF);
            end(g, v);

            begin(g, v, LayoutParts.Part.VITALS);
            InvUiArt.vitals(g, vitalsX, gy + 4, Math.min(vitalsW, x1 - 12 - vitalsX), v.data, v.player);
            end(g, v);

            begin(g, v, LayoutParts.Part.MAIN);
            for (Hit hit : hits) {
                if (hit.kind() == Hit.Kind.TAB && hit.index() < tabs.size()) {
                    Entry tab = tabs.get(hit.index());
                    boolean active = hit.index() == 0;
                    int lift = active ? 3 : 0;
                    // Tab icons are optional. A null icon leaves the 23px label offset in place,
                    // with no sprite drawn.
                    if (tab.icon() != null) Draw.sprite(g, tab.icon(), hit.x() + 4, hit.y() - lift + 2);
                    InvUiArt.fitted(g, tab.label(), hit.x() + 23, hit.y() - lift + 6, hit.w() - 26,
                            active ? 0xFFD8F6FF : 0xFFEFE6CF, true);
                } else if (hit.kind() == Hit.Kind.ACTION && hit.index() < actions.size() && actions.get(hit.index()).icon() != null)
                    Draw.sprite(g, actions.get(hit.index()).icon(), hit.x() + 3, hit.y() + 2);
            }
            end(g, v);
        }

        @Override public boolean solid(double mx, double my) {
            // Survival has no separate hotbar panel, so only the window region and hits count as
            // over the screen.
            return in(mx, my, x0 - 6, y0 - 24, x1 + 6, y1 + 6) || onHit(mx, my);
        }
    }
}
