/*
 * Builds two armory-styled inventory layouts, one for the creative screen and one for survival.
 * Each layout's place step derives a window frame, side rails and a slot grid from the inherited
 * screen size w and h. It then registers parts, areas, slot positions and hit boxes through the
 * base class. drawBack later reads the same stored coordinates to paint each part inside begin/end
 * blocks, so place must run before drawing. Both layouts claim their own seats and report the
 * window plus a 4px margin as solid.
 */
package com.chad.tensuragui.client.invui.layout;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.invui.CreativeLayout;
import com.chad.tensuragui.client.invui.Hit;
import com.chad.tensuragui.client.invui.InvUiArt;
import com.chad.tensuragui.client.invui.InventoryWorkspaceSkin;
import com.chad.tensuragui.client.invui.LayoutParts;
import com.chad.tensuragui.client.invui.SurvivalLayout;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

// Each layout splits its draw into begin/end parts, so later parts paint
// over what earlier parts drew.
/** Armory layouts for the creative and survival inventory screens. */
public final class ArmoryUi {
    /**
     * Private so the class only holds the shared helpers and the two nested layouts.
     */
    private ArmoryUi() {
    }

    /**
     * Spacing between neighbouring slot tiles: a 20px tile drawn 2px before its 16px item leaves a
     * 2px gap, so column 3 sits 66px from column 0.
     */
    private static final int PITCH = 22;

    /**
     * Converts the hit box to a Rect and draws it as an unlabeled skin control; callers paint the
     * icon and text on top afterwards.
     */
    static void row(GuiGraphics graphics, Hit hit, boolean on, boolean hover) {
        InventoryWorkspaceSkin.control(graphics, new Rect(hit.x(), hit.y(), hit.w(), hit.h()), Component.empty(),
                on, hover, null);
    }

    // The round backdrop: a dark filled disc plus the sigil ring around it.
    static void medallion(GuiGraphics graphics, float cx, float cy, float r) {
        // The disc is 4px smaller than the ring radius so it sits inside the sigil, drawn as a
        // full circle in 64 segments.
        GuiShapes.sector(graphics, cx, cy, r - 4.0F, 0.0D, Math.PI * 2.0D, 64, 0xFF020A18);
        // Ends the disc geometry before the sigil is drawn over it.
        Draw.endGeom(graphics);
        InventoryWorkspaceSkin.sigil(graphics, cx, cy, r, 0.65F);
    }

    // ==================================================================
    //  Armory — creative: search bar, category rail, item-bank field,
    //  detail well + hotbar.
    // ==================================================================
    public static final class Creative extends CreativeLayout {
        /**
         * Window edges, inset from the screen in place.
         */
        private int x0, y0, x1, y1;
        /**
         * Top of the body area, 28px below the window top, leaving room for the title.
         */
        private int yb;
        /**
         * Left category rail: start x and width.
         */
        private int lx, lw;
        /**
         * Right inspect pane: start x and width.
         */
        private int rx, rw;
        /**
         * Grid columns and rows, plus the grid's top-left corner.
         */
        private int cols, rows, gx, gy;

        public Creative(int capacity) {
            super(capacity);
        }

        @Override
        public boolean ownSeats() {
            return true;
        }

        @Override
        protected void place(CreativeLayout.View v) {
            x0 = 20;
            y0 = 14;
            x1 = w - 20;
            y1 = h - 14;
            yb = y0 + 28;
            lx = x0 + 8;
            // Rail width tracks a fifth of the screen, clamped to 120..170; for w=800 it is 160.
            lw = Math.max(120, Math.min(170, w / 5));
            // For w=800, rw=200 and rx=800-20-8-200=572.
            rw = Math.max(180, Math.min(210, w / 4));
            rx = x1 - 8 - rw;
            int gl = lx + lw + 10;
            int gr = rx - 10;
            // 14px of the gap is reserved for the scroll track; for w=800, gl=198 and gr=562, so
            // (364-14)/22 gives 15 columns, clamped to 4..24.
            cols = Math.max(4, Math.min(24, (gr - gl - 14) / PITCH));
            // Rows are capped by whole rows of capacity and by the height, but the floor of 3 wins
            // over both; for h=400, (386-42-30)/22 gives 14.
            rows = Math.max(3, Math.min(capacity / cols, (y1 - yb - 30) / PITCH));
            // Centers the grid in the space left after the track: (350-330)/2 puts gx 10px past
            // gl.
            gx = gl + (gr - gl - 14 - cols * PITCH) / 2;
            gy = yb + 22;

            part(LayoutParts.Part.MAIN);
            area(x0 - 1, y0 - 1, x1 + 1, y1 + 1);
            for (int i = 0; i < cols * rows; i++) {
                // Each slot sits 3px inside its tile cell, in row-major order.
                cell(i, gx + 3 + (i % cols) * PITCH, gy + 3 + (i / cols) * PITCH);
            }
            single(cols * rows, cols);

            int sw = Math.max(120, Math.min(260, w / 3));
            sub(LayoutParts.Part.SEARCH);
            search(w / 2 - sw / 2, y0 + 5, sw, 18);
            sub(LayoutParts.Part.CATEGORIES);
            // Category rows use a 19px pitch, clamped to 1..18; h=400 gives 16.
            int vis = Math.max(1, Math.min(18, (y1 - yb - 30) / 19));
            // The category rail pages by its whole window, still keeping one
            // row of context.
            catVisible = vis;
            // With 16 visible rows a page moves 15, so the last row of one page is the first of
            // the next.
            catStep = Math.max(1, vis - 1);
            for (int i = 0; i < vis; i++) {
                hit(Hit.Kind.CATEGORY, i, lx, yb + 6 + i * 19, lw, 18);
            }
            // Two 18px arrows with an 8px gap, centered under the rail.
            hit(Hit.Kind.CAT_PREV, 0, lx + lw / 2 - 22, y1 - 20, 18, 14);
            hit(Hit.Kind.CAT_NEXT, 0, lx + lw / 2 + 4, y1 - 20, 18, 14);

            // The second button takes the remainder so odd widths still fill the pane: rw=201
            // gives 97 and 98.
            int bw = (rw - 6) / 2;
            sub(LayoutParts.Part.INSPECT);
            area(rx, yb + 2, rx + rw, yb + 116);
            hit(Hit.Kind.TAKE_ONE, 0, rx, yb + 122, bw, 20);
            hit(Hit.Kind.TAKE_STACK, 0, rx + bw + 6, yb + 122, rw - bw - 6, 20);
            sub(LayoutParts.Part.HOTBAR);
            // The 162px hotbar (9 slots of 18) is centered in the pane with a 2px margin on each
            // side.
            area(rx + (rw - 162) / 2 - 2, yb + 154, rx + (rw - 162) / 2 + 164, yb + 190);
            hotbarRow(rx + (rw - 162) / 2, yb + 170);
            hit(Hit.Kind.INVENTORY, 0, rx + (rw - 130) / 2, yb + 194, 130, 18);
        }

        @Override
        public void drawBack(GuiGraphics g, CreativeLayout.View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            InvUiArt.window(g, x0, y0, x1, y1, 26);
            TextStyles.heading(g, Component.literal(Component.translatable("tensura_gui.inv.armory").getString()
                            .toUpperCase(Locale.ROOT)), x0 + 12, y0 + 19,
                    0xFFF4F1E8, 14, true);

            // Rules.
            Draw.fill(g, lx + lw + 5, yb, lx + lw + 5.5F, y1 - 6, Palette.alpha(0xFF1C6E8C, 0.9F));
            Draw.fill(g, rx - 5, yb, rx - 4.5F, y1 - 6, Palette.alpha(0xFF1C6E8C, 0.9F));

            // Tile art for populated cells only.
            int drawn = Math.max(0, Math.min(cells, v.paneItems[0] - v.paneFirst[0]));
            for (int i = 0; i < drawn; i++) {
                // The hover box matches the tile's extent, 3px before the slot to 19px after.
                boolean hover = v.mouseX >= cx[i] - 3 && v.mouseX < cx[i] + 19
                        && v.mouseY >= cy[i] - 3 && v.mouseY < cy[i] + 19;
                InvUiArt.tile(g, cx[i] - 2, cy[i] - 2, 20, hover, false);
            }
            TextStyles.draw(g, v.title(0), gx, yb + 8, 0xFFF4F1E8, true);
            TextStyles.right(g, Component.translatable("tensura_gui.inv.count", v.paneItems[0]),
                    gx + cols * PITCH, yb + 8, Palette.muted(), true);

            // Scroll track and thumb.
            float track = rows * PITCH;
            // The thumb length is the shown fraction of the track with an 8px minimum, and it
            // slides with the scrolled fraction: a 308px track at 0.5 shown and 0.5 scrolled gives
            // a 154px thumb starting 77px down.
            float tt = Math.max(8, track * v.shown(0, cells));
            float ty = gy + (track - tt) * v.scrolled(0, cells);
            // The track sits in the reserved strip 5px right of the grid.
            Draw.fill(g, gx + cols * PITCH + 5, gy, gx + cols * PITCH + 9, gy + track, 0xFF03050E);
            Draw.fill(g, gx + cols * PITCH + 6, ty, gx + cols * PITCH + 8, ty + tt, 0xFF63D8FF);
            end(g, v);

            begin(g, v, LayoutParts.Part.SEARCH);
            InvUiArt.searchField(g, searchX, searchY, searchW, searchH, v.searchFocused);
            end(g, v);

            eachHit(g, v, h -> {
                switch (h.kind()) {
                    case CATEGORY -> {
                        // Hit rows are window positions offset by catFirst; rows past the end of
                        // the list draw nothing.
                        int index = v.catFirst + h.index();
                        if (index < v.categories.size()) {
                            // A category shows as active only when it is pane 0's tab and no
                            // search pane is open.
                            boolean on = v.paneTab[0] == index && v.searchPane < 0;
                            row(g, h, on, h == v.hover);
                            g.renderItem(v.categories.get(index).icon(), h.x() + 4, h.y() + 1);
                            InvUiArt.fitted(g, v.categories.get(index).name(), h.x() + 24, h.y() + 5,
                                    h.w() - 28, on ? 0xFFD8F6FF : 0xFFEFE6CF, true);
                        }
                    }
                    case CAT_PREV ->
                            InvUiArt.chevron(g, h.cx(), h.cy(), 2, 4, v.catFirst > 0 ? 0xFFD8F6FF : 0xFF536579);
                    case CAT_NEXT ->
                            InvUiArt.chevron(g, h.cx(), h.cy(), 3, 4, v.catFirst + catVisible < v.categories.size()
                                    ? 0xFFD8F6FF : 0xFF536579);
                    case TAKE_ONE, TAKE_STACK -> {
                        // Both take buttons share one drawing path and switch on the kind for
                        // variant and text.
                        boolean stack = h.kind() == Hit.Kind.TAKE_STACK;
                        InvUiArt.plaque(g, h.x(), h.y(), h.w(), h.h(), stack, h == v.hover);
                        TextStyles.centered(g, Component.translatable(stack
                                        ? "tensura_gui.inv.take_stack" : "tensura_gui.inv.take_one"),
                                h.x() + h.w() / 2.0F, h.y() + 6, stack ? 0xFFF4F1E8 : 0xFFEFE6CF, !stack);
                    }
                    case INVENTORY -> InvUiArt.plaque(g, h, Sprites.Icon.HELM,
                            Component.translatable("tensura_gui.inv.inventory"), false, h == v.hover);
                    default -> {
                    }
                }
            });

            // Inspect pane: the round medallion holds the item.
            begin(g, v, LayoutParts.Part.INSPECT);
            // The medallion is centered horizontally in the inspect pane.
            float mcx = rx + rw / 2.0F;
            medallion(g, mcx, yb + 46, 38);
            ItemStack stack = v.inspect;
            // A null or empty stack shows the hint text instead of the item.
            if (stack != null && !stack.isEmpty()) {
                InvUiArt.bigItem(g, stack, mcx, yb + 46, 3.0F);
                InvUiArt.fittedCentered(g, stack.getHoverName(), mcx, yb + 94, rw - 4, 0xFFF4F1E8, true);
                // The registry id goes under the display name in muted text.
                InvUiArt.fittedCentered(g, Component.literal(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()),
                        mcx, yb + 106, rw - 4, Palette.muted(), true);
            } else {
                TextStyles.centered(g, Component.translatable("tensura_gui.inv.hint.inspect"), mcx, yb + 96,
                        Palette.muted(), true);
            }
            end(g, v);

            begin(g, v, LayoutParts.Part.HOTBAR);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.hotbar"), hx[0] - 1, yb + 156, 0xFFF4F1E8, true);
            // Nine hotbar wells; the one at the held index is drawn as selected.
            for (int i = 0; i < 9; i++) {
                boolean hovered = v.mouseX >= hx[i] - 1 && v.mouseX < hx[i] + 17
                        && v.mouseY >= hy[i] - 1 && v.mouseY < hy[i] + 17;
                InvUiArt.well(g, hx[i], hy[i], hovered, i == v.held);
            }
            end(g, v);
        }

        @Override
        public boolean solid(double mx, double my) {
            // Counts the window plus a 4px margin as solid.
            return in(mx, my, x0 - 4, y0 - 4, x1 + 4, y1 + 4);
        }
    }

    // ==================================================================
    //  Survival: player model, vitals board, pack grid, tab rail.
    // ==================================================================
    public static final class Survival extends SurvivalLayout {
        private int x0, y0, x1, y1;
        private int yb;
        private int lx, lw;
        private int rx, rw;
        private int gx, gy;
        /**
         * Left edge of the gear strip, shared by place and drawBack.
         */
        private int gearX;

        @Override
        public boolean ownSeats() {
            return true;
        }

        // Places a slot by id (craft 1-4, output 0, armor 5-8, offhand 45),
        // inset 3px into its tile.
        private void tileAt(int slot, int x, int y) {
            put(slot, x + 3, y + 3);
        }

        @Override
        protected void place() {
            // Centers a 720x330 window when the screen is large enough, otherwise keeps 20/14
            // margins; for w=1000, x0=140 and x1=860.
            x0 = Math.max(20, (w - 720) / 2);
            y0 = Math.max(14, (h - 330) / 2);
            x1 = w - x0;
            y1 = h - y0;
            yb = y0 + 28;
            lx = x0 + 8;
            // Rail widths follow the window width, not the screen width.
            lw = Math.max(120, Math.min(160, (x1 - x0) / 5));
            rw = Math.max(180, Math.min(210, (x1 - x0) * 3 / 10));
            rx = x1 - 8 - rw;
            int gl = lx + lw + 10;
            int gr = rx - 10;

            // The grid is always 9 columns with no scroll strip, so it is centered on exactly 9
            // pitches.
            gx = gl + (gr - gl - 9 * PITCH) / 2;
            // Shifts the 216px content down by up to 40px to center it vertically.
            gy = yb + Math.max(0, Math.min(40, (y1 - yb - 216) / 2));
            part(LayoutParts.Part.MAIN);
            area(x0 - 1, y0 - 1, x1 + 1, y1 + 1);
            sub(LayoutParts.Part.PACK);
            area(gx, gy + 2, gx + 9 * PITCH, gy + 130);
            for (int i = 0; i < 27; i++) {
                // Slots 9-35 form three pack rows starting 16px down, under the label.
                tileAt(9 + i, gx + (i % 9) * PITCH, gy + 16 + (i / 9) * PITCH);
            }
            for (int i = 0; i < 9; i++) {
                // Slots 36-44 form the hotbar at 108px, leaving room for its label at 96.
                tileAt(36 + i, gx + i * PITCH, gy + 108);
            }
            sub(LayoutParts.Part.CRAFTING);
            // Crafting grid slots 1-4 as 2x2; output slot 0 sits to the right, 11px lower, level
            // with the middle of the grid.
            area(gx, gy + 142, gx + 66 + 30, gy + 156 + 44);
            tileAt(1, gx, gy + 156);
            tileAt(2, gx + PITCH, gy + 156);
            tileAt(3, gx, gy + 156 + PITCH);
            tileAt(4, gx + PITCH, gy + 156 + PITCH);
            tileAt(0, gx + 66 + 8, gy + 167);

            int pcx = rx + rw / 2;
            sub(LayoutParts.Part.PLAYER);
            area(pcx - 50, yb, pcx + 50, yb + 100);
            // The model box is 60x88, centered on the pane.
            modelX0 = pcx - 30;
            modelY0 = yb + 4;
            modelX1 = pcx + 30;
            modelY1 = yb + 92;
            modelScale = 38;
            model();
            // The strip is 122px wide (four armor tiles at 88px, a 12px gap and the offhand tile),
            // so offsetting by 61 centers it.
            gearX = pcx - 61;
            sub(LayoutParts.Part.EQUIPMENT);
            area(gearX, yb + 188, gearX + 110 + 12, yb + 224);
            for (int i = 0; i < 4; i++) {
                tileAt(5 + i, gearX + i * PITCH, yb + 202);
            }
            tileAt(45, gearX + 88 + 12, yb + 202);
            sub(LayoutParts.Part.VITALS);
            area(rx + 2, yb + 104, rx + rw - 2, yb + 104 + 76);

            sub(LayoutParts.Part.TABS);
            // Tabs stack at a 19px pitch; after a 10px gap, actions follow at 17px but only while
            // a row fits above y1-6, so extra actions get no hit box.
            int y = yb + 6;
            for (int i = 0; i < tabs.size(); i++) {
                hit(Hit.Kind.TAB, i, lx, y, lw, 18);
                y += 19;
            }
            y += 10;
            for (int i = 0; i < actions.size() && y + 17 <= y1 - 6; i++, y += 17) {
                hit(Hit.Kind.ACTION, i, lx, y, lw, 16);
            }
        }

        @Override
        public void drawBack(GuiGraphics g, SurvivalLayout.View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            InvUiArt.window(g, x0, y0, x1, y1, 26);
            TextStyles.heading(g, Component.literal(Component.translatable("tensura_gui.menu.title").getString()
                            .toUpperCase(Locale.ROOT)), x0 + 12, y0 + 19,
                    0xFFF4F1E8, 14, true);
            Draw.fill(g, lx + lw + 5, yb, lx + lw + 5.5F, y1 - 6, Palette.alpha(0xFF1C6E8C, 0.9F));
            Draw.fill(g, rx - 5, yb, rx - 4.5F, y1 - 6, Palette.alpha(0xFF1C6E8C, 0.9F));
            end(g, v);

            // Round medallion behind the player model.
            begin(g, v, LayoutParts.Part.PLAYER);
            medallion(g, rx + rw / 2.0F, yb + 50, 44);
            end(g, v);

            for (int i = 0; i < 46; i++) {
                // Slots at or below -2000 are skipped and get no tile.
                if (sx[i] <= -2000) {
                    continue;
                }
                // Each tile is drawn inside its slot's own part, so it layers and moves with that
                // part.
                begin(g, v, partOf(i));
                boolean hovered = v.mouseX >= sx[i] - 3 && v.mouseX < sx[i] + 19
                        && v.mouseY >= sy[i] - 3 && v.mouseY < sy[i] + 19;
                // Output slot 0 and the hotbar slot matching the held index are always drawn
                // selected.
                boolean selected = i == 36 + v.held || i == 0;
                InvUiArt.tile(g, sx[i] - 2, sy[i] - 2, 20, hovered, selected);
                end(g, v);
            }

            // Pack + crafting labels sit inside the same content parts as their
            // tiles.
            begin(g, v, LayoutParts.Part.PACK);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.pack"), gx + 1, gy + 4, 0xFFF4F1E8, true);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.hotbar"), gx + 1, gy + 96, 0xFFF4F1E8, true);
            end(g, v);
            begin(g, v, LayoutParts.Part.CRAFTING);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.crafting"),
                    gx + 1, gy + 144, 0xFFF4F1E8, true);
            // Arrow between the crafting grid and the output tile.
            InvUiArt.chevron(g, gx + 44 + 14, gy + 178, 1, 4, 0xFFD8F6FF);
            end(g, v);

            begin(g, v, LayoutParts.Part.VITALS);
            InvUiArt.vitals(g, rx + 2, yb + 104, rw - 4, v.data, v.player);
            end(g, v);

            begin(g, v, LayoutParts.Part.EQUIPMENT);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.gear"), gearX + 1, yb + 190, 0xFFF4F1E8, true);
            end(g, v);

            // Tab and action rows.
            begin(g, v, LayoutParts.Part.TABS);
            for (Hit h : hits) {
                boolean tab = h.kind() == Hit.Kind.TAB;
                // Indexes past the current tab or action lists give null and are skipped, so stale
                // hit boxes draw nothing.
                Entry entry = tab
                        ? (h.index() < tabs.size() ? tabs.get(h.index()) : null)
                        : (h.kind() == Hit.Kind.ACTION && h.index() < actions.size() ? actions.get(h.index()) : null);
                if (entry == null) {
                    continue;
                }
                // Only the first tab is drawn as active; actions never are.
                boolean on = tab && h.index() == 0;
                row(g, h, on, h == v.hover);
                if (entry.icon() != null) {
                    // A 16px icon is centered vertically in the row.
                    Draw.sprite(g, entry.icon(), h.x() + 4, h.y() + (h.h() - 16) / 2);
                }
                InvUiArt.fitted(g, entry.label(), h.x() + 24, h.y() + (h.h() - 8) / 2.0F, h.w() - 28,
                        on ? 0xFFD8F6FF : (tab ? 0xFFEFE6CF : Palette.muted()), true);
            }
            end(g, v);
        }

        @Override
        public boolean solid(double mx, double my) {
            // Same solid test as the creative layout: the window plus a 4px margin.
            return in(mx, my, x0 - 4, y0 - 4, x1 + 4, y1 + 4);
        }
    }
}
