/*
 * Lays out and paints two inventory screens, creative and survival, on a dark slab whose bright
 * right edge leans by K per unit y, with a dais and an info plate to the right of it. Each
 * layout's place step works from the screen size w and h and stores slot centres, hit boxes, areas
 * and the dais and plate geometry in fields. drawBack then paints from those same fields and
 * constants, so place must run before drawBack or solid. The shared helpers convert slab
 * coordinates to screen x (sx), or push the matching shear onto the pose so art can be drawn in
 * slab coordinates.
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
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Slanted inventory layouts for the creative and survival screens. The slab
 * and its panels share one horizontal shear of {@link #K} per unit y.
 *
 * <p>Space model: <b>screen x = x0 + a − K·y</b>, where {@code a} is the
 * offset from the shear line.
 */
public final class SlashUi {

    /** Horizontal shift per unit y of the shear. */
    static final float K = 0.2593f;
    /** Slab bright edge, as an offset from the shear line. */
    static final int EDGE = 380;
    /** Creative list and grid constants. */
    static final int LIST_U = 14;
    /**
     * Width of a category row: the band spans LIST_U-4 to LIST_U+LIST_W+2, and the label is
     * clipped to LIST_W-40 so it stops before the icon drawn at LIST_U+LIST_W-18.
     */
    static final int LIST_W = 178;
    /**
     * Slab offset of the item grid's left edge; the grid header count is right-aligned at
     * GRID_U+162 and the scrollbar track sits at GRID_U+166..171.
     */
    static final int GRID_U = 200;
    /**
     * Top of the first grid row; grid rows are 18 px apart from here.
     */
    static final int V0 = 55;
    /**
     * Top of the first category row.
     */
    static final int ROW_V = 88;
    /**
     * Category row spacing: a 22 px band plus a gap that holds the separator line at v+24.
     */
    static final int ROW_PITCH = 26;

    private SlashUi() {}

    /** Screen x of a point at slab coord ({@code a} from the shear line, {@code y}). */
    static float sx(int x0, float a, float y) {
        // Example: x0=104, a=20, y=54 gives 104+20-14.0 = 110.0 in screen x.
        return x0 + a - K * y;
    }

    /** Pushes the pose, translates by {@code x} and applies the shear; the caller pops. */
    static void shear(GuiGraphics graphics, float x) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, 0f, 0f);
        // Writes -K into m10, the term that feeds y into x, so a vertex (x, y) drawn afterwards
        // lands at translate x + x − K·y; this matches sx, so positions registered with sx line up
        // with art drawn here only while both use the same K.
        graphics.pose().last().pose().mul(new Matrix4f().m10(-K));
    }

    // ------------------------------------------------------------------ slabs

    /** The shared silhouette: deep slab, lighter leading band under a bright
     *  edge, a trailing bezel, vertical caption runes. */
    static void slab(GuiGraphics graphics, int x0, int h) {
        // Draws in slab coordinates, so callers run it inside shear(graphics, x0); the deep fill
        // reaches 2000 px further left so the sheared left side still covers the screen edge at
        // every y.
        int deep = 0xF6020A18;
        Draw.fill(graphics, -x0 - 2020, 0f, -x0 - 20, h, deep);
        Draw.hGradient(graphics, -x0 - 20, 0f, EDGE, h, deep, 0xF60B1428);
        // Soft outer glow fading to clear over 40 px past the edge, then an inner glow rising over
        // the last 24 px before it.
        Draw.hGradient(graphics, EDGE, 0f, EDGE + 40, h, Palette.withAlpha(0xFF63D8FF, 0.28f), 0x00000000);
        Draw.hGradient(graphics, EDGE - 24, 0f, EDGE, h, 0, Palette.withAlpha(0xFF168BFF, 0.20f));
        // A 3 px bar and a 1 px bar, both centred on EDGE, make the bright edge line; the two
        // thinner lines after it form the trailing bezel.
        Draw.fill(graphics, EDGE - 1.5f, 0f, EDGE + 1.5f, h, 0xFF63D8FF);
        Draw.fill(graphics, EDGE - 0.5f, 0f, EDGE + 0.5f, h, 0xFFD8F6FF);
        Draw.fill(graphics, EDGE + 7.5f, 0f, EDGE + 9f, h, Palette.withAlpha(0xFF168BFF, 0.75f));
        Draw.fill(graphics, EDGE + 15f, 0f, EDGE + 15.5f, h, Palette.withAlpha(0xFF63D8FF, 0.35f));

        String[] runes = {"\u169B", "\u169C", "\u16C1", "\u16B1", "\u16A6", "\u16A0", "\u16C9", "\u16C5", "\u16CF", "\u16CB", "\u16DA", "\u16D7", "\u16BA", "\u16B9", "\u16B2", "\u16D2", "\u16D6", "\u16DF"};
        int i = 0;
        // One rune every 18 px with a 14 px margin at both ends, cycling through the array by
        // modulo so any height works; example h=100 gives y=14, 32, 50, 68, four runes.
        for (int y = 14; y < h - 14; y += 18, i++) {
            TextStyles.mini(graphics, runes[i % runes.length], EDGE + 2.5f, y, Palette.withAlpha(0xFF63D8FF, 0.7f));
        }
    }

    /** L-bracket corner calipers around an axis-aligned rect. */
    static void cornerCalipers(GuiGraphics graphics, float x, float y, float w, float h, float arm, float t, int color) {
        // Each corner gets two bars of length arm and thickness t, set 2 px outside the rect so
        // they frame it without covering it; the pairs are top-left, top-right, bottom-left,
        // bottom-right.
        Draw.fill(graphics, x - 2, y - 2, x + arm, y - 2 + t, color);
        Draw.fill(graphics, x - 2, y - 2, x - 2 + t, y + arm, color);
        Draw.fill(graphics, x + w + 2 - arm, y - 2, x + w + 2, y - 2 + t, color);
        Draw.fill(graphics, x + w + 2 - t, y - 2, x + w + 2, y + arm, color);
        Draw.fill(graphics, x - 2, y + h + 2 - t, x + arm, y + h + 2, color);
        Draw.fill(graphics, x - 2, y + h + 2 - arm, x - 2 + t, y + h + 2, color);
        Draw.fill(graphics, x + w + 2 - arm, y + h + 2 - t, x + w + 2, y + h + 2, color);
        Draw.fill(graphics, x + w + 2 - t, y + h + 2 - arm, x + w + 2, y + h + 2, color);
    }

    /** Inventory well around a cols×rows grid at x0, y0. */
    static void cellGrid(GuiGraphics graphics, float x0, float y0, int cols, int rows) {
        // Cells are 18 px square; example cols=9, rows=4 gives a 162×72 well.
        float w = cols * 18, h = rows * 18;
        Draw.fill(graphics, x0 - 1, y0 - 1, x0 + w + 1, y0 + h + 1, 0xFF02040C);
        Draw.vGradient(graphics, x0, y0, x0 + w, y0 + h, 0xEE060A1A, 0xF80A122A);
        // cols+1 vertical and rows+1 horizontal lines, so both outer edges get one; each line is 1
        // px wide, centred on the cell boundary.
        for (int cx = 0; cx <= cols; cx++) {
            Draw.fill(graphics, x0 + cx * 18 - 0.5f, y0, x0 + cx * 18 + 0.5f, y0 + h, 0x4446539A);
        }
        for (int cy = 0; cy <= rows; cy++) {
            Draw.fill(graphics, x0, y0 + cy * 18 - 0.5f, x0 + w, y0 + cy * 18 + 0.5f, 0x4446539A);
        }
        cornerCalipers(graphics, x0, y0, cols * 18, rows * 18, 5f, 1.25f, 0xFF63D8FF);
    }

    /** Axis-aligned square rotated 45° — the dais frame. */
    static void diamond(GuiGraphics graphics, float cx, float cy, float half) {
        // Passing 0 for the glow y skips the glow, since the other overload draws it only for
        // positive values.
        diamond(graphics, cx, cy, half, 0f);
    }

    /**
     * 45° frame whose four corners land on (cx±half, cy±half). When
     * {@code glow} is positive, a turning hexagram ellipse and a cyan glow are
     * drawn centred at (cx, glow).
     */
    static void diamond(GuiGraphics graphics, float cx, float cy, float half, float glow) {
        // Example half=60: h≈42.4, so the square is about 84.9 wide and after the turn its corners
        // sit 42.4·√2 = 60 from the centre along each axis.
        float h = half / 1.4142135f; // corners reach half after the 45° turn
        // Translate and rotate are undone at the popPose below, before the glow, so the ellipse
        // and glow are placed in unrotated screen coordinates.
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 0f);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(45f));
        // Back to front: a dark halo 6 px out, a faint outline 2 px out, the gradient body, the
        // bright outline, then an inset outline 4 px inside.
        Draw.fill(graphics, -h - 6, -h - 6, h + 6, h + 6, Palette.withAlpha(0xFF05040C, 0.65f));
        Draw.outline(graphics, -h - 2, -h - 2, 2 * h + 4, 2 * h + 4, 2f, Palette.withAlpha(0xFF168BFF, 0.35f));
        Draw.vGradient(graphics, -h, -h, h, h, 0xF00A1432, 0xFA030716);
        Draw.outline(graphics, -h, -h, 2 * h, 2 * h, 1.5f, 0xFF63D8FF);
        Draw.outline(graphics, -h + 4, -h + 4, 2 * h - 8, 2 * h - 8, 0.75f, Palette.withAlpha(0xFF536579, 0.6f));
        // Light corner brackets with 9 px arms on all four corners, drawn in rotated space so they
        // land on the diamond's four tips.
        float t = 9f;
        Draw.fill(graphics, -h - 1, -h - 1, -h + t, -h + 1.5f, 0xFFD8F6FF);
        Draw.fill(graphics, -h - 1, -h - 1, -h + 1.5f, -h + t, 0xFFD8F6FF);
        Draw.fill(graphics, h + 1 - t, -h - 1, h + 1, -h + 1.5f, 0xFFD8F6FF);
        Draw.fill(graphics, h - 0.5f, -h - 1, h + 1, -h + t, 0xFFD8F6FF);
        Draw.fill(graphics, -h - 1, h - 0.5f, -h + t, h + 1, 0xFFD8F6FF);
        Draw.fill(graphics, -h - 1, h + 1 - t, -h + 1.5f, h + 1, 0xFFD8F6FF);
        Draw.fill(graphics, h + 1 - t, h - 0.5f, h + 1, h + 1, 0xFFD8F6FF);
        Draw.fill(graphics, h - 0.5f, h + 1 - t, h + 1, h + 1, 0xFFD8F6FF);
        graphics.pose().popPose();
        // glow is the y of the glow centre, not a flag; the ellipse is sized 0.76·half by
        // 0.28·half around (cx, glow).
        if (glow > 0f) {
            Draw.texEllipse(graphics, Sprites.Smooth.HEXAGRAM, cx, glow, half * 0.76f, half * 0.28f, Motion.rotation(90_000), 0.85f);
            Glow.CYAN.draw(graphics, cx, glow, half * 0.55f, 0.3f);
        }
    }

    /** Creative list row: filled band + leading edge bar when selected. */
    static void listRow(GuiGraphics graphics, int v, Component label, boolean selected, boolean hovered) {
        // Selected takes precedence over hovered; drawn in slab coordinates inside the caller's
        // shear.
        if (selected) {
            Draw.vGradient(graphics, LIST_U - 4, v, LIST_U + LIST_W + 2, v + 22, 0xF00D1836, 0xF805091C);
            Draw.outline(graphics, LIST_U - 4, v, LIST_W + 6, 22, 1.2f, 0xFF63D8FF);
            // A 3 px solid bar marks the leading edge of the selected row.
            Draw.fill(graphics, LIST_U - 4, v, LIST_U - 1, v + 22, 0xFF63D8FF);
        } else if (hovered) {
            Draw.fill(graphics, LIST_U - 4, v, LIST_U + LIST_W + 2, v + 22, Palette.withAlpha(0xFF63D8FF, 0.12f));
            Draw.outline(graphics, LIST_U - 4, v, LIST_W + 6, 22, 0.75f, Palette.withAlpha(0xFF63D8FF, 0.5f));
        }
        // Uppercased with Locale.ROOT so the casing does not change with the user's locale; the
        // colour picks selected first, then hovered, then the default grey.
        TextStyles.clipped(graphics, Component.literal(label.getString().toUpperCase(Locale.ROOT)), LIST_U + 8, v + 7, LIST_W - 40, selected ? 0xFFF4F1E8 : hovered ? 0xFFFFFFFF : 0xFFA9B7CC, !selected);
        // Unselected rows get a separator at v+24, just under their 22 px band.
        if (!selected) {
            Draw.hline(graphics, LIST_U, v + ROW_PITCH - 2, LIST_W, 0.5f, Palette.alpha(0xFF2A3466, 0.9f));
        }
    }

    /**
     * Null-safe: returns false when nothing is hovered.
     */
    private static boolean over(Hit hit, Hit.Kind kind, int index) {
        return hit != null && hit.kind() == kind && hit.index() == index;
    }

    /** Creative layout: category list and sheared item grid on the slab, with
     *  the inspect dais and its plate to the right of it. */
    public static final class Creative extends CreativeLayout {
        /**
         * Filled by place and read by drawBack, hero and solid.
         */
        private int x0, rows, heroCx, heroCy, plateX, plateV, plateW;

        public Creative(int columns) {
            super(columns);
        }

        @Override
        public boolean ownSeats() {
            return true; // the slab IS the panel — no frame box to centre on
        }

        @Override
        protected void place(View view) {
            // Example h=400: K·h=103.72, so x0=104; slab coord a then maps to x0+a at the top and
            // about a+0.3 at the bottom, keeping the slab's left side on screen.
            x0 = Math.round(K * h);
            // Whole 18 px rows between V0 and one row pitch above the bottom, at least 4; example
            // h=300: (300−55−26)/18 = 12 rows.
            rows = Math.max(4, (h - V0 - ROW_PITCH) / 18);

            part(LayoutParts.Part.MAIN);
            // Slab area, up to just past its bright edge.
            area(0, 0, x0 + EDGE + 14, h);
            // Seats are never registered beyond capacity, even when the grid has more cells.
            int cells = Math.min(rows * 9, capacity);
            for (int i = 0; i < cells; i++) {
                // Row-major, 9 per row; each centre is taken at its cell's mid-height and passed
                // through sx so the seat matches the sheared cell cellGrid draws. Example i=10:
                // u=218, v=73, cy=82.
                int u = GRID_U + 18 * (i % 9), v = V0 + 18 * (i / 9);
                float cy = v + 9;
                cellCentre(i, sx(x0, u + 9, cy), cy);
            }
            single(cells, 9);

            // Rows that fit between ROW_V and 60 px from the bottom, clamped to 4..14; example
            // h=300: (300−88−60)/26 = 5.
            catVisible = Math.max(4, Math.min(14, (h - ROW_V - 60) / ROW_PITCH));
            catStep = 3;
            for (int i = 0; i < catVisible; i++) {
                int v = ROW_V + ROW_PITCH * i;
                // Hit boxes are axis-aligned, so each takes its x from the sheared row at its
                // mid-height v+11; its size matches the drawn 22 px band.
                hit(Hit.Kind.CATEGORY, i, Math.round(sx(x0, LIST_U - 4, v + 11)), v, LIST_W + 6, 22);
            }
            // Search field and category paging sit inside the slab above the list.
            search(Math.round(sx(x0, 14 + 6, 54)), 45, 124, 18);
            // y=73 is the middle of the 14 px box at 66, the same y where drawBack centres the
            // chevrons (64+9).
            hit(Hit.Kind.CAT_PREV, 0, Math.round(sx(x0, 150, 73)), 66, 18, 14);
            hit(Hit.Kind.CAT_NEXT, 0, Math.round(sx(x0, 170, 73)), 66, 18, 14);

            part(LayoutParts.Part.INSPECT);
            // Dais centre is halfway between slab coord 430 at mid-height and the screen's right
            // edge w.
            heroCx = Math.round((sx(x0, 430, h / 2f) + w) / 2f);
            heroCy = Math.round(h * 0.30f);
            plateV = Math.round(h * 0.53f);
            // Room right of slab coord 430 at the plate's y, less a 30 px margin, clamped to
            // 170..310.
            plateW = Math.max(170, Math.min(310, w - Math.round(sx(x0, 430, plateV)) - 30));
            plateX = heroCx - plateW / 2;
            // Two take buttons share plateW with a 10 px gap; the second takes the remainder so
            // odd widths still fill, e.g. plateW=171 gives 80 and 81.
            int half = (plateW - 10) / 2;
            hit(Hit.Kind.TAKE_ONE, 0, plateX, plateV + 62, half, 24);
            hit(Hit.Kind.TAKE_STACK, 0, plateX + half + 10, plateV + 62, plateW - half - 10, 24);
            // Same clamp as the dais half in hero(), plus 6 px; the two must stay equal for this
            // area to cover the drawn dais.
            float ext = Math.max(60f, Math.min(84f, h * 0.155f)) + 6;
            area(heroCx - ext, heroCy - ext, heroCx + ext, heroCy + ext);
            area(plateX, plateV, plateX + plateW + 4, plateV + 56);

            // Hotbar row and inventory button under the dais.
            part(LayoutParts.Part.HOTBAR);
            // Nine 18 px wells make 162 px, so heroCx-81 centres the row; the inventory button
            // starts 8 px past its end.
            hotbarRow(heroCx - 81, h - 50);
            hit(Hit.Kind.INVENTORY, 0, heroCx + 89, h - 53, 22, 22);
        }

        @Override
        public void drawBack(GuiGraphics graphics, View view) {
            // Everything from the shear below to the popPose after the scrollbar is in slab
            // coordinates, the same ones place fed through sx.
            begin(graphics, view, LayoutParts.Part.MAIN);
            shear(graphics, x0);
            slab(graphics, x0, h);
            InvUiArt.searchField(graphics, 14 + 6, 45, 124, 18, view.searchFocused);
            // Each chevron is bright only when it can page: previous when catFirst>0, next when
            // more categories follow the visible window.
            InvUiArt.chevron(graphics, 150 + 9, 64 + 9, 2, 3.5f, view.catFirst > 0 ? 0xFFD8F6FF : 0xFF536579);
            InvUiArt.chevron(graphics, 170 + 9, 64 + 9, 3, 3.5f,
                    view.catFirst + catVisible < view.categories.size() ? 0xFFD8F6FF : 0xFF536579);
            // Visible slots past the end of the category list stay blank, though their hit boxes
            // still exist.
            for (int i = 0; i < catVisible; i++) {
                int category = view.catFirst + i;
                if (category < view.categories.size()) {
                    // A row shows as selected only when its category is the first pane's tab and
                    // no search pane is active (searchPane < 0).
                    listRow(graphics, ROW_V + ROW_PITCH * i, view.categories.get(category).name(),
                            view.paneTab[0] == category && view.searchPane < 0,
                            over(view.hover, Hit.Kind.CATEGORY, i));
                }
            }
            TextStyles.clipped(graphics, Component.literal(view.title(0).getString().toUpperCase(Locale.ROOT)), GRID_U, 42, 130, 0xFFF4F1E8, true);
            TextStyles.right(graphics, Component.literal(Integer.toString(view.paneItems[0])), GRID_U + 162, 42, Palette.muted(), true);
            cellGrid(graphics, GRID_U, V0, 9, rows);
            // Sheared scrollbar, drawn before the pose is popped so it shares
            // the grid's space.
            {
                float trackH = rows * 18;
                // The thumb is the track scaled by view.shown, never under 8 px, and slides
                // through the leftover track by view.scrolled; example rows=12: track 216, shown
                // 0.25 gives 54, scrolled 0.5 puts it at 55+81 = 136.
                float thumbH = Math.max(8f, trackH * view.shown(0, cells));
                float thumbV = V0 + (trackH - thumbH) * view.scrolled(0, cells);
                Draw.fill(graphics, GRID_U + 166, V0, GRID_U + 171, V0 + trackH, 0xFF03050E);
                Draw.fill(graphics, GRID_U + 167, thumbV, GRID_U + 170, thumbV + thumbH, 0xFF63D8FF);
            }
            graphics.pose().popPose();

            // Icons are drawn after the pop so they are not sheared; x comes from sx at the row's
            // mid-height, minus 8 to centre the 16 px item, and v+3 centres it in the 22 px band.
            for (int i = 0; i < catVisible; i++) {
                int category = view.catFirst + i;
                if (category < view.categories.size()) {
                    int v = ROW_V + ROW_PITCH * i;
                    graphics.renderItem(view.categories.get(category).icon(), Math.round(sx(x0, LIST_U + LIST_W - 18, v + 11)) - 8, v + 3);
                }
            }
            end(graphics, view);

            begin(graphics, view, LayoutParts.Part.INSPECT);
            hero(graphics, view);
            end(graphics, view);

            begin(graphics, view, LayoutParts.Part.HOTBAR);
            // Panel sits 5 px around the row: 162+10 = 172 wide, 16+10 = 26 tall.
            InvUiArt.panel(graphics, hx[0] - 5, hy[0] - 5, 172, 26);
            for (int i = 0; i < 9; i++) {
                // Hover box is 18×18, starting 1 px before each well.
                boolean hover = view.mouseX >= hx[i] - 1 && view.mouseX < hx[i] + 17
                        && view.mouseY >= hy[i] - 1 && view.mouseY < hy[i] + 17;
                InvUiArt.well(graphics, hx[i], hy[i], hover, i == view.held);
            }
            // Only the inventory button is painted here; the take buttons are painted in hero().
            for (Hit hit : hits) {
                if (hit.kind() == Hit.Kind.INVENTORY) {
                    InvUiArt.plaque(graphics, hit.x(), hit.y(), hit.w(), hit.h(), false, hit == view.hover);
                    Draw.sprite(graphics, Sprites.Icon.HELM, hit.x() + 3, hit.y() + 3);
                }
            }
            end(graphics, view);
        }

        /** Inspect dais with the enlarged item and the plate under it. */
        private void hero(GuiGraphics graphics, View view) {
            // Must match ext in place so the registered area covers the dais.
            float half = Math.max(60f, Math.min(84f, h * 0.155f));
            diamond(graphics, heroCx, heroCy, half);
            ItemStack shown = view.inspect;
            // With no item only the hint is shown; the plate and take buttons are skipped.
            if (shown == null || shown.isEmpty()) {
                TextStyles.centered(graphics, Component.translatable("tensura_gui.inv.hint.inspect"), heroCx, heroCy - 4, Palette.muted(), true);
                return;
            }
            graphics.pose().pushPose();
            // A 16 px item scaled 6× is 96 px, so shifting by 48 centres it on (heroCx, heroCy).
            graphics.pose().translate(heroCx - 48, heroCy - 48, 0f);
            graphics.pose().scale(6f, 6f, 1f);
            graphics.renderItem(shown, 0, 0);
            graphics.pose().popPose();

            // Translating by plateX+K·plateV makes local x 0 at y=plateV land exactly on plateX,
            // since the shear then subtracts K·plateV; lower rows of the plate lean left by K per
            // pixel.
            shear(graphics, plateX + K * plateV);
            // Drop shadow offset 4 px right and down behind the 34 px band.
            Draw.fill(graphics, 4, plateV + 4, plateW + 4, plateV + 38, 0xFF05040C);
            Draw.vGradient(graphics, 0, plateV, plateW, plateV + 34, 0xF0081024, 0xFA030614);
            Draw.outline(graphics, 0, plateV, plateW, 34, 1.2f, 0xFF63D8FF);
            Draw.fill(graphics, 0, plateV, plateW, plateV + 1, Palette.withAlpha(0xFF63D8FF, 0.7f));
            TextStyles.clipped(graphics, TextStyles.headingText(Component.literal(shown.getHoverName().getString().toUpperCase(Locale.ROOT)), 14), 12, plateV + 11, plateW - 24, 0xFFF4F1E8, false);
            // Closes the plate's shear; the id line and take buttons below are drawn unsheared.
            graphics.pose().popPose();
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(shown.getItem());
            // Mod name first; the full id starts 8 px after the advance that draw returns.
            int advance = TextStyles.draw(graphics, Component.literal(CodexData.modName(id.getNamespace())), plateX, plateV + 44, 0xFF3FB2FF, true);
            TextStyles.clipped(graphics, Component.literal(id.toString()), advance + 8, plateV + 44, plateX + plateW - advance - 8, Palette.muted(), true);

            for (Hit hit : hits) {
                if (hit.kind() == Hit.Kind.TAKE_ONE || hit.kind() == Hit.Kind.TAKE_STACK) {
                    boolean stack = hit.kind() == Hit.Kind.TAKE_STACK;
                    InvUiArt.plaque(graphics, hit.x(), hit.y(), hit.w(), hit.h(), stack, hit == view.hover);
                    TextStyles.centered(graphics, Component.translatable(stack ? "tensura_gui.inv.take_stack" : "tensura_gui.inv.take_one"), hit.x() + hit.w() / 2f, hit.y() + 8, stack ? 0xFFF4F1E8 : 0xFFEFE6CF, !stack);
                }
            }
        }

        /**
         * Blocks clicks left of the sheared line at EDGE+14 for the mouse's own y, on any hit box,
         * or inside the hotbar panel grown by 1 px per side.
         */
        @Override
        public boolean solid(double mx, double my) {
            // Slab, hit boxes and the hotbar panel block clicks.
            return mx < sx(x0, EDGE + 14, (float) my) || onHit(mx, my)
                    || in(mx, my, hx[0] - 6, hy[0] - 6, hx[0] + 168, hy[0] + 22);
        }
    }

    /** Survival layout: tabs, attribute box, equipment, crafting and inventory
     *  wells on the slab, with the model dais and vitals plate to its right. */
    public static final class Survival extends SurvivalLayout {
        /**
         * Set by place and read by drawBack, plate, energyBar and solid.
         */
        private int x0, heroCx, heroCy, plateX, plateV, plateW;
        private float half;
        /**
         * Rects of the tab and action buttons, rebuilt on each place so drawBack paints them where
         * their hit boxes are.
         */
        private final List<TabHit> tabHits = new ArrayList<>();
        private final List<TabHit> actionHits = new ArrayList<>();

        private record TabHit(int x, int y, int w, int h) {}

        @Override
        public boolean ownSeats() {
            return true;
        }

        /**
         * Adds 9 to go from a cell's top-left to its centre; a is used as a screen x as is, not
         * passed through sx.
         */
        private void at(int i, float a, float y) {
            centre(i, a + 9f, y + 9f);
        }

        @Override
        protected void place() {
            // Same slab origin as the creative layout, so the slab and its edge line up.
            x0 = Math.round(K * h);
            part(LayoutParts.Part.MAIN);
            area(0, 0, x0 + EDGE + 14, h);

            // Tab buttons, then action buttons, in one row.
            int u = 24, bv = 44;
            tabHits.clear();
            for (int i = 0; i < tabs.size(); i++) {
                // Measured label width plus 20, at least 68; example 30 px gives 68, as does the
                // 48 px fallback when no measure is set.
                int w = Math.max(68, (measure != null ? measure.applyAsInt(tabs.get(i).label()) : 48) + 20);
                hit(Hit.Kind.TAB, i, u, bv, w, 20);
                tabHits.add(new TabHit(u, bv, w, 20));
                u += w + 5;
            }
            actionHits.clear();
            // Actions continue on the same row from where the last tab ended.
            for (int i = 0; i < actions.size(); i++) {
                int w = Math.max(60, (measure != null ? measure.applyAsInt(actions.get(i).label()) : 44) + 16);
                hit(Hit.Kind.ACTION, i, u, bv, w, 20);
                actionHits.add(new TabHit(u, bv, w, 20));
                u += w + 5;
            }

            // Armour column and the offhand seat.
            int slotU = 132;
            // Slots 5–8 stack 18 px apart down the armour column; slot 45 sits right of the bottom
            // one.
            at(5, slotU, 74);
            at(6, slotU, 92);
            at(7, slotU, 110);
            at(8, slotU, 128);
            at(45, 154, 128); // offhand
            // 2x2 crafting grid and its result.
            int mu = 184, mv = 74 + 9;
            // Slots 1–4 form the 2×2 grid; result slot 0 sits 54 px right and 9 px down, centred
            // on the grid's 36 px height.
            at(1, mu, mv);
            at(2, mu + 18, mv);
            at(3, mu, mv + 18);
            at(4, mu + 18, mv + 18);
            at(0, mu + 54, mv + 9);
            // Main inventory, then the hotbar row directly below it.
            int iu = 24, iv = 162;
            // Slots 9–35 fill three rows row-major; slots 36–44 go 54 px down, right under them,
            // matching the fourth row drawBack paints.
            for (int i = 0; i < 27; i++) {
                at(9 + i, iu + 18 * (i % 9), iv + 18 * (i / 9));
            }
            for (int i = 0; i < 9; i++) {
                at(36 + i, iu + 18 * i, iv + 54);
            }

            // Model dais right of the slab; the vitals plate stands below it.
            heroCx = Math.round((sx(x0, 430, h / 2f) + w) / 2f);
            heroCy = Math.round(h * 0.32f);
            // Example h=400: h·0.22 = 88, inside the 76..115 clamp.
            half = Math.max(76f, Math.min(115f, h * 0.22f));
            part(LayoutParts.Part.PLAYER);
            // Model box is 120 px wide and spans 0.75·half above to 0.70·half below the centre;
            // example heroCy=128, half=88 gives y from 62 to 190.
            modelX0 = heroCx - 60;
            modelX1 = heroCx + 60;
            modelY0 = Math.round(heroCy - half * 0.75f);
            modelY1 = Math.round(heroCy + half * 0.70f);
            // Model scaled to the dais size.
            modelScale = Math.max(34, Math.round(half * 0.52f));
            // Runs only after the model bounds and scale are assigned; example half=88 gives scale
            // round(45.76) = 46.
            model();
            area(heroCx - half - 4f, heroCy - half - 4f, heroCx + half + 4f, heroCy + half + 4f);

            part(LayoutParts.Part.VITALS);
            // Plate starts 0.85·half+14 below the dais centre; example 128+74.8+14 rounds to 217.
            plateV = Math.round(heroCy + half * 0.85f + 14f);
            // Room right of slab coord 430 at plateV, less 35, clamped to 220..290.
            plateW = Math.max(220, Math.min(290, w - Math.round(sx(x0, 430, plateV)) - 35));
            plateX = heroCx - plateW / 2;
            // 130 px tall, the same bottom that solid uses.
            area(plateX - 6, plateV - 4, plateX + plateW + 6, plateV + 130);
        }

        @Override
        public void drawBack(GuiGraphics graphics, View view) {
            begin(graphics, view, LayoutParts.Part.MAIN);
            shear(graphics, x0);
            slab(graphics, x0, h);
            // Popped right after the slab: all survival panels below are axis-aligned in the same
            // screen coordinates at() uses.
            graphics.pose().popPose();
            // Masthead above the tabs.
            TextStyles.heading(graphics, "TEMPEST CODEX", 24, 22, 0xFFCBA76D, 13);


            // Tabs: the first one is drawn as the active tab.
            for (int i = 0; i < tabs.size() && i < tabHits.size(); i++) {
                // Bounded by both sizes so it never reads a rect that was not built by the last
                // place.
                TabHit hit = tabHits.get(i);
                // The first tab is always drawn active; hover only changes the others.
                boolean first = i == 0;
                boolean hover = over(view.hover, Hit.Kind.TAB, i);
                if (first) {
                    Draw.vGradient(graphics, hit.x, hit.y, hit.x + hit.w, hit.y + hit.h, 0xF00D1836, 0xF805091C);
                    Draw.outline(graphics, hit.x, hit.y, hit.w, hit.h, 1.2f, 0xFF63D8FF);
                    Draw.fill(graphics, hit.x + 3, hit.y + hit.h - 2, hit.x + hit.w - 3, hit.y + hit.h, 0xFF63D8FF);
                    Draw.fill(graphics, hit.x + hit.w / 2f - 4, hit.y + hit.h - 3, hit.x + hit.w / 2f + 4, hit.y + hit.h, 0xFFD8F6FF);
                    TextStyles.centered(graphics, tabs.get(i).label(), hit.x + hit.w / 2f, hit.y + 6, 0xFFF4F1E8, false);
                } else {
                    Draw.vGradient(graphics, hit.x, hit.y, hit.x + hit.w, hit.y + hit.h, 0x99050918, 0xCC090F24);
                    Draw.outline(graphics, hit.x, hit.y, hit.w, hit.h, 0.75f, hover ? 0xFF63D8FF : 0x55536579);
                    TextStyles.centered(graphics, tabs.get(i).label(), hit.x + hit.w / 2f, hit.y + 6, hover ? 0xFFF4F1E8 : 0xFFA9B7CC, true);
                }
            }

            for (int i = 0; i < actions.size() && i < actionHits.size(); i++) {
                TabHit hit = actionHits.get(i);
                boolean hover = over(view.hover, Hit.Kind.ACTION, i);
                Draw.vGradient(graphics, hit.x, hit.y, hit.x + hit.w, hit.y + hit.h, 0x88050918, 0xBB080E20);
                Draw.outline(graphics, hit.x, hit.y, hit.w, hit.h, 0.75f, hover ? 0xFF63D8FF : 0x44536579);
                TextStyles.centered(graphics, actions.get(i).label(), hit.x + hit.w / 2f, hit.y + 6, hover ? 0xFFF4F1E8 : 0xFFA9B7CC, true);
            }
            // ATTRIBUTES — up to five non-divider rows.
            {
                int ax = 24, ay = 74, aw = 98, ah = 72;
                Draw.vGradient(graphics, ax, ay, ax + aw, ay + ah, 0xEE050A1C, 0xF609122C);
                cornerCalipers(graphics, ax, ay, aw, ah, 5, 1.25f, 0xFF63D8FF);
                TextStyles.mini(graphics, "ATTRIBUTES", ax + 5, ay + 4, 0xFF63D8FF);
                Draw.fill(graphics, ax + 5, ay + 12, ax + aw - 5, ay + 12.5f, Palette.withAlpha(0xFF63D8FF, 0.4f));
                CodexData d = view.data;
                if (d != null && !d.attributes.isEmpty()) {
                    int ry = ay + 15, shown = 0;
                    for (CodexData.Attr attr : d.attributes) {
                        // Dividers and rows past the fifth are skipped; five rows at 11 px from
                        // ay+15 end by ay+70, inside the 72 px box.
                        if (attr.divider() || shown >= 5) {
                            continue;
                        }
                        TextStyles.mini(graphics, attr.label().getString().toUpperCase(Locale.ROOT), ax + 5, ry, 0xFFA9B7CC);
                        TextStyles.miniRight(graphics, attr.value(), ax + aw - 5, ry, 0xFFF4F1E8);
                        ry += 11;
                        shown++;
                    }
                }
            }
            // EQUIPMENT — armour column.
            {
                int ex = 132, ey = 74;
                cellGrid(graphics, ex, ey, 1, 4);
                // Pale ghost glyphs hint at the slot's job until you equip.
                if (view.player.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
                    Draw.sprite(graphics, Sprites.Menu.SLOT_GHOST_HELMET, ex + 1, ey + 1);
                }
                if (view.player.getItemBySlot(EquipmentSlot.CHEST).isEmpty()) {
                    Draw.sprite(graphics, Sprites.Menu.SLOT_GHOST_CHEST, ex + 1, ey + 19);
                }
                if (view.player.getItemBySlot(EquipmentSlot.LEGS).isEmpty()) {
                    Draw.sprite(graphics, Sprites.Menu.SLOT_GHOST_LEGS, ex + 1, ey + 37);
                }
                if (view.player.getItemBySlot(EquipmentSlot.FEET).isEmpty()) {
                    Draw.sprite(graphics, Sprites.Menu.SLOT_GHOST_BOOTS, ex + 1, ey + 55);
                }
            }
            // Offhand seat — below equipment.
            {
                // Same position as seat 45 in place.
                cellGrid(graphics, 154, 128, 1, 1);
                if (view.player.getOffhandItem().isEmpty()) {
                    Draw.sprite(graphics, Sprites.Menu.SLOT_GHOST_OFFHAND, 155, 129);
                }
            }
            // CRAFTING — 2x2 grid, arrow and result well.
            {
                // mv 83 equals 74+9 used in place.
                int mu = 184, mv = 83;
                cellGrid(graphics, mu, mv, 2, 2);
                // Arrow sits between the grid's right edge (mu+36) and the result well (mu+54).
                InvUiArt.chevron(graphics, mu + 44, mv + 18, 1, 4.5f, 0xFF63D8FF);
                cellGrid(graphics, mu + 54, mv + 9, 1, 1);
                // Extra outline 1 px outside the result's 18 px well.
                Draw.outline(graphics, mu + 53, mv + 8, 20, 20, 1.25f, 0xFF63D8FF);
            }
            // INVENTORY — grid with the held hotbar slot highlighted.
            {
                int u = 24, v = 162;
                cellGrid(graphics, u, v, 9, 4);
                // The fourth row holds the hotbar slots; the highlighted column is view.held, 18
                // px per column.
                int hv = v + 18 * 3;
                Draw.fill(graphics, u + 18 * view.held + 0.5f, hv + 0.5f, u + 18 * view.held + 17.5f, hv + 17.5f, Palette.withAlpha(0xFF63D8FF, 0.3f));
                Draw.outline(graphics, u + 18 * view.held, hv, 18, 18, 1, 0xFF63D8FF);
            }
            end(graphics, view);

            // Model dais with its hexagram glow just above the model's bottom edge.
            begin(graphics, view, LayoutParts.Part.PLAYER);
            // The glow centre sits 4 px above the model box's bottom edge.
            diamond(graphics, heroCx, heroCy, half, modelY1 - 4);
            end(graphics, view);

        begin(graphics, view, LayoutParts.Part.VITALS);
            plate(graphics, view);
            end(graphics, view);
        }

        /** LV box, name badge, race and EP tags, then the energy bars. */
        private void plate(GuiGraphics graphics, View view) {
            CodexData d = view.data;
            int kite = 28;
            Draw.fill(graphics, plateX, plateV, plateX + kite, plateV + kite, 0xEE09132A);
            Draw.outline(graphics, plateX, plateV, kite, kite, 1.2f, 0xFF63D8FF);
            TextStyles.miniCentered(graphics, "LV", plateX + kite / 2f, plateV + 4, 0xFF63D8FF);
            TextStyles.centered(graphics, Component.literal(Integer.toString(view.player.experienceLevel)), plateX + kite / 2f, plateV + 14, 0xFFF4F1E8, true);
            // Badge fills the rest of the width after the 28 px LV box and a 4 px gap.
            int badgeW = plateW - kite - 4;
            Draw.vGradient(graphics, plateX + kite + 4, plateV, plateX + kite + 4 + badgeW, plateV + kite, 0xF0081024, 0xFA030614);
            Draw.outline(graphics, plateX + kite + 4, plateV, badgeW, kite, 1f, 0x66536579);
            Draw.fill(graphics, plateX + kite + 4, plateV, plateX + kite + 4 + badgeW, plateV + 1, Palette.withAlpha(0xFF63D8FF, 0.7f));
            Draw.fill(graphics, plateX + kite + 4, plateV + kite - 1, plateX + kite + 4 + badgeW, plateV + kite, Palette.withAlpha(0xFF63D8FF, 0.4f));
            // Uses the data's name when present, otherwise the player's name.
            TextStyles.clipped(graphics, TextStyles.headingText(Component.literal((d != null ? d.name : view.player.getName()).getString().toUpperCase(Locale.ROOT)), 12),
                    plateX + kite + 12, plateV + 9, badgeW - 16, 0xFFF4F1E8, true);

            // Tag row 6 px below the LV box; without data it stays empty, but the bars still start
            // 18 px lower.
            int row = plateV + kite + 6;
            if (d != null) {
                if (d.hasRace) {
                    // Race tag is at least 48 px, left-aligned; the EP tag is right-aligned on the
                    // same row.
                    int w = Math.max(48, TextStyles.width(d.raceName) + 12);
                    Draw.fill(graphics, plateX, row, plateX + w, row + 14, 0x3363D8FF);
                    Draw.outline(graphics, plateX, row, w, 14, 1, 0xFF63D8FF);
                    TextStyles.centered(graphics, d.raceName, plateX + w / 2f, row + 3, 0xFF63D8FF, true);
                }
                String ep = "EP " + Fmt.shortNum(d.maxEP);
                int epW = TextStyles.width(Component.literal(ep)) + 12;
                Draw.fill(graphics, plateX + plateW - epW, row, plateX + plateW, row + 14, 0x33FB9D22);
                Draw.outline(graphics, plateX + plateW - epW, row, epW, 14, 1, 0xFFFB9D22);
                TextStyles.centered(graphics, Component.literal(ep), plateX + plateW - epW / 2f, row + 3, 0xFFFB9D22, true);
            }

            // Frame behind the energy bars.
            int barsY = row + 18, barH = 66;
            // Frame 4 px around a 66 px area that holds three 14 px bars at +3, +23 and +43.
            Draw.fill(graphics, plateX - 4, barsY - 4, plateX + plateW + 4, barsY + barH + 4, 0xCC040816);
            Draw.outline(graphics, plateX - 4, barsY - 4, plateW + 8, barH + 8, 1f, 0x44536579);
            cornerCalipers(graphics, plateX - 4, barsY - 4, plateW + 8, barH + 8, 5, 1.25f, Palette.withAlpha(0xFF63D8FF, 0.65f));
            // Without data only an HP bar, taken from the player's own health, is drawn.
            if (d == null) {
                energyBar(graphics, barsY + 3, "HP", view.player.getHealth(), view.player.getMaxHealth(), 0xFF8E0E24, 0xFFFF5A6E, 0xFFFF4A5A);
                return;
            }
            energyBar(graphics, barsY + 3, "HP", d.cur(CodexData.Energy.HP), d.max(CodexData.Energy.HP), 0xFF8E0E24, 0xFFFF5A6E, 0xFFFF5A6E);
            energyBar(graphics, barsY + 23, "MAGICULE", d.cur(CodexData.Energy.MP), d.max(CodexData.Energy.MP), 0xFF0E3A8C, 0xFF6FC8FF, 0xFF63D8FF);
            energyBar(graphics, barsY + 43, "AURA", d.cur(CodexData.Energy.AP), d.max(CodexData.Energy.AP), 0xFF195F66, 0xFF78E2D4, 0xFFFB9D22);
        }

        /** Label tag, filled track and the value text. */
        private void energyBar(GuiGraphics graphics, int v, String label, double cur, double max, int deep, int bright, int glyph) {
            int tagW = 44;
            Draw.fill(graphics, plateX, v, plateX + tagW, v + 14, Palette.withAlpha(deep, 0.45f));
            Draw.outline(graphics, plateX, v, tagW, 14, 0.75f, glyph);
            TextStyles.miniCentered(graphics, label, plateX + tagW / 2f, v + 3.5f, glyph);

            int track = plateX + tagW + 6;
            // Leaves 60 px for the value text plus a 4 px gap; example plateW=220 gives 106.
            int trackW = plateW - tagW - 6 - 60 - 4;
            Draw.fill(graphics, track, v + 2, track + trackW, v + 12, 0xFF02040C);
            Draw.outline(graphics, track, v + 2, trackW, 10, 0.75f, 0x44536579);
            // Divides by at least 1, so a zero max does not divide by zero, then clamps to 0..1;
            // example cur 30, max 120 gives 0.25, a fill of (106−2)·0.25 = 26 px.
            float frac = (float) Math.max(0.0, Math.min(1.0, cur / Math.max(1.0, max)));
            if (frac > 0f) {
                Draw.hGradient(graphics, track + 1, v + 3, track + 1 + (trackW - 2) * frac, v + 11, deep, bright);
                // 1 px bright cap at the end of the fill.
                Draw.fill(graphics, track + (trackW - 2) * frac, v + 2.5f, track + 1 + (trackW - 2) * frac, v + 11.5f, 0xFFD8F6FF);
            }
            // Value text right-aligned 2 px in from the plate's right edge.
            TextStyles.right(graphics, Component.literal(Fmt.shortPair(cur, max)), plateX + plateW - 2, v + 3, 0xFFF4F1E8, true);
        }

        /**
         * Blocks clicks left of the sheared line at EDGE+14 for the mouse's y, on any hit box, or
         * in the column from the model's top to the plate's bottom, 8 px wider than the plate on
         * each side.
         */
        @Override
        public boolean solid(double mx, double my) {
            // Slab, hit boxes and the dais/plate column block clicks.
            return mx < sx(x0, EDGE + 14, (float) my) || onHit(mx, my)
                    || in(mx, my, plateX - 8, modelY0, plateX + plateW + 8, plateV + 130);
        }
    }
}
