package com.chad.tensuragui.client.invui.layout;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.invui.CreativeLayout;
import com.chad.tensuragui.client.invui.Hit;
import com.chad.tensuragui.client.invui.InvUiArt;
import com.chad.tensuragui.client.invui.InventoryChrome;
import com.chad.tensuragui.client.invui.LayoutParts;
import com.chad.tensuragui.client.invui.SurvivalLayout;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.MaskTextures;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.VectorMask;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The <b>Astral</b> layouts.
 *
 * <ul>
 *   <li>{@link Creative} — the item field is a <b>spiral galaxy</b> of round part-masked wells
 *       on a dark dial; categories are <b>memory-nodes</b> at fixed reference positions, joined
 *       by ley-lines.</li>
 *   <li>{@link Survival} — gear, hotbar and pack as three halo rings around the live model,
 *       with a crafting constellation, memory-node tabs and actions, and a vitals panel.</li>
 * </ul>
 *
 * @see GuiShapes
 */
public final class AstralUi {

    private AstralUi() {}

    /** The shared sky: a translucent dark base with a fixed pseudo-random star field. */
    public static void sky(final GuiGraphics graphics, final int w, final int h) {
        Draw.fill(graphics, 0, 0, w, h, 0x8C020410);
        long seed = 25214903917L;
        for (int star = 0; star < 120; star++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            // The multiplier and increment are the 64-bit LCG constants; the fixed seed makes the
            // field identical every frame. The top 31 bits (>>> 33) are used because the low bits
            // of this generator have short periods.
            final float fx = ((seed >>> 33) % (w * 4L)) / 4.0f;
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            final float fy = ((seed >>> 33) % (h * 4L)) / 4.0f;
            // Star size cycles 0.5, 0.75, 1.0 pixels by index, and alpha cycles from 0.35 up to
            // 0.83 in steps of 0.12 by index mod 5.
            final float small = 0.5f + (star % 3) * 0.25f;
            final int colour = star % 11 == 0 ? 0xFFD8F6FF : star % 7 == 0 ? 0xFFE4FBFF : 0xFFFFFFFF;
            GuiShapes.rect(graphics, fx, fy, fx + small, fy + small, Palette.alpha(colour, 0.35f + (star % 5) * 0.12f));
        }
        // Closes the batched geometry from the star rects before any other drawing begins.
        Draw.endGeom(graphics);
    }

    /** A thin ley-line between two memory-nodes. */
    public static void link(final GuiGraphics graphics, final float ax2, final float ay2, final float bx2, final float by2) {
        Draw.line(graphics, ax2, ay2, bx2, by2, 0.6f, Palette.withAlpha(0xFF63D8FF, 0.38f));
    }

    /** A round node: a part-masked disc under an orbit socket. */
    public static void galaxy(final GuiGraphics graphics, final float cx2, final float cy2, final boolean active, final boolean hover) {
        disc(graphics, cx2, cy2, 19.0f, active ? 0.9f : 0.62f);
        InventoryChrome.orbitSocket(graphics, cx2, cy2, 13.0f, 48, active, hover, true);
    }

    /** Build and draw a cached part-masked disc at any radius. */
    public static void disc(final GuiGraphics graphics, final float cx2, final float cy2, final float radius, final float alpha) {
        final int scale = MaskTextures.scale();
        // The texture carries 16 pixels of margin on each side, scaled, so the glow fits; radius
        // 19 at scale 2 gives (38 + 32) * 2 = 140 pixels.
        final int pixels = Math.round((radius * 2.0f + 32.0f) * scale);
        // The cache key holds only the pixel size, so two radii that round to the same size share
        // one texture.
        final MaskTextures.Sprite sprite = MaskTextures.get("inventory/astral/disc/" + pixels, pixels, pixels, () -> {
            final VectorMask.Path path = new VectorMask.Path();
            final float centre = pixels / 2.0f;
            InventoryChrome.circle(path, centre, centre, radius * scale, 0, Math.PI * 2);
            path.close();
            final VectorMask fill = new VectorMask(pixels, pixels);
            final VectorMask edge = new VectorMask(pixels, pixels);
            final VectorMask halo = new VectorMask(pixels, pixels);
            fill.fill(path, 1.0f);
            edge.stroke(path, 0.8f * scale, 1.0f);
            halo.glow(path, 7 * scale, 0.18f);
            // Layer order is fill, edge, halo; the draw calls below pick layers by these indices.
            return new float[][] {fill.alpha(), edge.alpha(), halo.alpha()};
        });
        // Converts the texture back to GUI units so the disc is centred on (cx2, cy2).
        final float x = cx2 - pixels / (2.0f * scale);
        final float y = cy2 - pixels / (2.0f * scale);
        // Halo first, then the dark fill over it, then the edge on top; the edge keeps a fixed
        // 0.85 alpha whatever alpha is passed.
        MaskTextures.draw(graphics, sprite, 2, x, y, 0xFF168BFF, alpha);
        MaskTextures.draw(graphics, sprite, 0, x, y, 0xFF020A18, alpha);
        MaskTextures.draw(graphics, sprite, 1, x, y, 0xFF63D8FF, 0.85f);
    }

    /** A fitted, centred label under a node. */
    static void nameUnder(final GuiGraphics graphics, final net.minecraft.network.chat.Component text, final float cx2,
                          final float y, final int maxWidth, final int rgb) {
        InvUiArt.fittedCentered(graphics, text, cx2, y, maxWidth, rgb, true);
    }

    /** A small dark chip behind themed text that sits over the rings. */
    static void tag(final GuiGraphics graphics, final String key, final float cx2, final float cy2) {
        final String text = Component.translatable(key).getString();
        final int width = TextStyles.miniWidth(text);
        Draw.fill(graphics, cx2 - width / 2.0f - 3, cy2 - 4, cx2 + width / 2.0f + 3, cy2 + 5, 0xE605081A);
        TextStyles.miniCentered(graphics, text, cx2, cy2 - 2, 0xFFF4F1E8);
    }

    /**
     * <b>Memory Galaxy</b>.
     *
     * <ul>
     *   <li>the item field is a <b>spiral galaxy</b>: cells laid on a golden-angle spiral around
     *       the dark dial, each a round well;</li>
     *   <li>categories are <b>memory-nodes</b> at fixed 960x540 shares, each
     *       {@link AstralUi#link linked} to the next by a ley-line; the active one is drawn as a
     *       brighter {@link AstralUi#galaxy galaxy};</li>
     *   <li>"more" and "back" nodes page the categories; the hotbar sits on a faint panel at
     *       the bottom, with an inventory button beside it.</li>
     * </ul>
     */
    public static final class Creative extends CreativeLayout {

        /** the nine memory-nodes, by share of the reference viewport. */
        private static final int[][] NODES = {
            {130, 130}, {250, 75}, {360, 145}, {820, 90}, {900, 230},
            {860, 395}, {710, 480}, {320, 450}, {190, 370}
        };

        /** spacing of the spiral. */
        private static final float SPIRAL = 14.5f;

        //-------- place()-derived, paint-stable --------
        private int cxm, cym;
        private int ring;

        public Creative(final int capacity) {
            super(capacity);
        }

        @Override
        public boolean roundWells() {
            return true;
        }

        /** a node's position scaled from the 960x540 reference. */
        private int nx(final int i) {
            return Math.round(NODES[i][0] * w / 960.0f);
        }

        private int ny(final int i) {
            return Math.round(NODES[i][1] * h / 540.0f);
        }

        @Override
        protected void place(final View view) {
            cxm = Math.round(w * 0.615f); //- 590 / 960
            cym = h / 2;
            // The spiral radius fits the free height and the space right of the centre, clamped to
            // 90..172; small screens still get 90 even if it overflows.
            final int spiralR = Math.max(90, Math.min(172, Math.min(h / 2 - 70, Math.round(w * 0.385f) - 40)));
            part(LayoutParts.Part.MAIN);

            // Cell count is about (spiralR / SPIRAL)^2, so the outermost cell, at SPIRAL *
            // sqrt(n), stays near spiralR; radius 172 gives 140 cells, capped by capacity.
            final int spiralCells = Math.min(capacity, (int) (spiralR / SPIRAL * (spiralR / SPIRAL)));
            for (int i = 0; i < spiralCells; i++) {
                // Radius grows with sqrt(i) so each cell covers about equal area; the half-step
                // keeps cell 0 off the exact centre.
                final double r = SPIRAL * Math.sqrt(i + 0.5);
                final double a = i * 2.399963229728653; //- golden angle
                cellCentre(i, cxm + (float) (r * Math.cos(a)), cym + (float) (r * Math.sin(a)));
            }

            // Any items past the spiral go to a single fallback slot.
            single(spiralCells, 20);

            //-------- the dial around the spiral --------
            final int gR = spiralR + 14;
            // Kept for paint and hit-testing; the dial is 14 units wider than the spiral.
            ring = gR;
            area(cxm - gR - 12, cym - gR - 22, cxm + gR + 12, cym + gR + 20);

            fixed();
            //-------- categories = memory-nodes, with prev/next nodes on the left --------
            catVisible = NODES.length; //- all nine at once
            // Paging steps a full page of nine, matching the nine fixed node positions.
            catStep = NODES.length;
            for (int t = 0; t < NODES.length; t++) {
                // Each node hit is a 28x28 box centred on its scaled reference position.
                hit(Hit.Kind.CATEGORY, t, nx(t) - 14, ny(t) - 14, 28, 28);
            }
            final int leftNodeX = Math.round(85 * w / 960.0f);
            hit(Hit.Kind.CAT_NEXT, 0, leftNodeX - 13, Math.round(250 * h / 540.0f) - 13, 26, 26);
            hit(Hit.Kind.CAT_PREV, 0, leftNodeX - 13, Math.round(315 * h / 540.0f) - 13, 26, 26);

            //-------- search mote --------
            part(LayoutParts.Part.SEARCH);
            search(30, 24, Math.max(110, Math.min(190, w / 5)), 20);

            // Offset of 104 centres the nine hotbar cells at 24 spacing (8 * 24 + 16 = 208 wide).
            final int gapX = w / 2 - 104; //- centred row
            part(LayoutParts.Part.HOTBAR);
            hotbarRow(gapX, h - 44, 24);
            // Placed after hotbarRow, since it reads hx[8] for the last hotbar cell.
            hit(Hit.Kind.INVENTORY, 0, hx[8] + 30, h - 47, 22, 22);
        }

        @Override
        public void drawBack(final GuiGraphics graphics, final View view) {
            AstralUi.sky(graphics, w, h);

            //-------- ley-line between consecutive visible memory-nodes --------
            final int shown = Math.min(NODES.length, view.categories.size() - view.catFirst);
            for (int t = 0; t + 1 < shown; t++) {
                AstralUi.link(graphics, nx(t), ny(t), nx(t + 1), ny(t + 1));
            }

            //-------- the dial and its scroll arc --------
            begin(graphics, view, LayoutParts.Part.MAIN);
            AstralUi.disc(graphics, cxm, cym, ring, 0.9f);
            InvUiArt.scrollArc(graphics, cxm, cym, ring + 1, Math.toRadians(30.0), Math.toRadians(150.0),
                view.scrolled(0, cells), view.shown(0, cells));
            Draw.endGeom(graphics);
            //- heading above the dial, item count below it
            TextStyles.headingCentered(graphics, view.title(0), cxm, cym - ring - 9, 0xFFF4F1E8, 12);
            final MutableComponent count = Component.translatable("tensura_gui.inv.count", view.paneItems[0]);
            final int countW = TextStyles.width(count);
            Draw.fill(graphics, cxm - countW / 2.0f - 4, cym + ring + 7, cxm + countW / 2.0f + 4, cym + ring + 19, 0xE605081A);
            TextStyles.centered(graphics, count, cxm, cym + ring + 9, Palette.muted(), true);
            end(graphics, view);

            //-------- memory-nodes --------
            eachHit(graphics, view, (final Hit hit) -> {
                switch (hit.kind()) {
                    case CATEGORY -> {
                        final int abs = view.catFirst + hit.index();
                        if (abs < view.categories.size()) {
                            final Category category = view.categories.get(abs);
                            // A category only shows as active while no search pane is open.
                            final boolean active = view.paneTab[0] == abs && view.searchPane < 0;
                            //- the active tab = a brighter disc, not a rectangle
                            AstralUi.galaxy(graphics, hit.cx(), hit.cy(), active, hit == view.hover);
                            graphics.renderItem(category.icon(), hit.cx() - 8, hit.cy() - 8);
                            AstralUi.nameUnder(graphics, category.name(), hit.cx(), hit.cy() + 18, 96, active ? 0xFFD8F6FF : 0xFFF4F1E8);
                        }
                    }
                    case CAT_NEXT -> {
                        // The "more" node stays drawn when there is nothing further, but greyed
                        // and without hover.
                        final boolean more = view.catFirst + catVisible < view.categories.size();
                        InvUiArt.node(graphics, hit.cx(), hit.cy(), 11, false, more && hit == view.hover);
                        InvUiArt.chevron(graphics, hit.cx(), hit.cy(), 1, 3.5f, more ? 0xFFD8F6FF : 0xFF53657A);
                        AstralUi.nameUnder(graphics, Component.translatable("tensura_gui.inv.more"), hit.cx(), hit.cy() + 15, 80, more ? 0xFFF4F1E8 : 0xFF5D6386);
                    }
                    case CAT_PREV -> {
                        // The "back" node is hidden entirely on the first page.
                        if (view.catFirst > 0) {
                            InvUiArt.node(graphics, hit.cx(), hit.cy(), 11, false, hit == view.hover);
                            InvUiArt.chevron(graphics, hit.cx(), hit.cy(), 0, 3.5f, 0xFFD8F6FF);
                            AstralUi.nameUnder(graphics, Component.translatable("tensura_gui.inv.back"), hit.cx(), hit.cy() + 15, 80, 0xFFF4F1E8);
                        }
                    }
                    case INVENTORY -> {
                        //- the inventory button
                        InvUiArt.plaque(graphics, hit.x(), hit.y(), hit.w(), hit.h(), false, hit == view.hover);
                        Draw.sprite(graphics, Sprites.Icon.HELM, hit.x() + 3, hit.y() + 3);
                    }
                    default -> { }
                }
            });

            begin(graphics, view, LayoutParts.Part.SEARCH);
            InvUiArt.searchField(graphics, searchX, searchY, searchW, searchH, view.searchFocused);
            end(graphics, view);

            begin(graphics, view, LayoutParts.Part.HOTBAR);
            InvUiArt.panel(graphics, hx[0] - 5, hy[0] - 5, hx[8] - hx[0] + 26, 26); //- the faint asterism field
            end(graphics, view);
        }

        @Override
        public boolean solid(final double mx, final double my) {
            // Inputs within 8 units beyond the dial, on any hit, or over the hotbar panel count as
            // part of the screen.
            return Math.hypot(mx - cxm, my - cym) <= ring + 8 || onHit(mx, my)
                || in(mx, my, hx[0] - 6, hy[0] - 6, hx[8] + 24, hy[0] + 22);
        }
    }

    /**
     * <b>The Persona</b> — gear · hotbar · pack as three halo rings (80/125/170px) around the
     * live model, over a thin sky. The 2x2 crafting grid and its result form a small
     * constellation on the left; tabs and actions are memory-nodes placed by 960x540 shares;
     * vitals sit in a panel at the upper left.
     */
    public static final class Survival extends SurvivalLayout {

        /** the memory tabs as 960x540 shares. */
        private static final int[][] TAB_AT = {
            {150, 150}, {270, 80}, {840, 115}, {880, 320}
        };

        /** the action nodes as 960x540 shares. */
        private static final int[][] ACT_AT = {
            {310, 465}, {780, 470}, {900, 440}, {110, 460}, {480, 500}, {640, 505}
        };

        private static final int REF_W = 960;
        private static final int REF_H = 540;

        private static final int R_GEAR = 80;
        private static final int R_HOT = 125;
        private static final int R_PACK = 170;

        //-------- place()-derived, paint-stable --------
        private int cxm;
        private int cym;
        private int craftX;
        private int craftY;

        @Override
        public boolean roundWells() {
            return true;
        }

        /** a halo cell at polar coords around the model (degrees, 90° = up, counter-clockwise). */
        private float ox(final float r, final double deg) {
            // Angles go counter-clockwise from the right; oy subtracts because screen y grows
            // downward.
            return cxm + r * (float) Math.cos(Math.toRadians(deg));
        }

        private float oy(final float r, final double deg) {
            return cym - r * (float) Math.sin(Math.toRadians(deg));
        }

        private void orbit(final int i, final float r, final double deg) {
            centre(i, ox(r, deg), oy(r, deg));
        }

        private int sxp(final int v) {
            return Math.round(v * w / (float) REF_W);
        }

        private int syp(final int v) {
            return Math.round(v * h / (float) REF_H);
        }

        @Override
        protected void place() {
            cxm = Math.round(w * 0.573f);
            cym = Math.round(h * 0.480f);

            part(LayoutParts.Part.MAIN);
            // The main area is the pack ring plus a 26-unit margin for the cell wells.
            area(cxm - R_PACK - 26, cym - R_PACK - 26, cxm + R_PACK + 26, cym + R_PACK + 26);

            //- armour — four slots, 72° apart from the top
            for (int i = 0; i < 4; i++) {
                // Indices 5..8 are the armour slots, placed at 90, 18, -54 and -126 degrees.
                orbit(5 + i, R_GEAR, 90 - 72 * i);
            }
            //- offhand takes the fifth gear position
            orbit(45, R_GEAR, -180 - 18);

            //- hotbar halo: nine cells, 40° apart
            for (int i = 0; i < 9; i++) {
                // Nine cells at 40 degrees fill the whole 360-degree ring, starting at the top.
                orbit(36 + i, R_HOT, 90 - 40 * i);
            }

            //- pack halo: 27 cells evenly round the outer ring
            for (int i = 0; i < 27; i++) {
                // Indices 9..35 are spaced 360/27 ≈ 13.33 degrees apart, starting at the top.
                orbit(9 + i, R_PACK, 90.0 - 360.0 * i / 27);
            }

            //-------- crafting constellation --------
            part(LayoutParts.Part.CRAFTING);
            craftX = Math.round(w * 0.172f);
            craftY = Math.round(h * 0.610f);
            centre(1, craftX, craftY); //- 2x2 grid
            centre(2, craftX + 21, craftY);
            centre(3, craftX, craftY + 21);
            centre(4, craftX + 21, craftY + 21);
            // Slot 0, the result, sits right of the grid, centred vertically between its two rows.
            centre(0, craftX + 61, craftY + 10.5f);
            area(craftX - 14, craftY - 14, craftX + 76, craftY + 48);

            part(LayoutParts.Part.MAIN);
            //-------- the model at the halo centre --------
            modelX0 = cxm - 30;
            modelX1 = cxm + 30;
            modelY0 = cym - 58;
            modelY1 = cym + 54;
            modelScale = 46;

            model();

            fixed();
            //-------- tabs = memory halos --------
            for (int i = 1; i < tabs.size() && i <= TAB_AT.length; i++) {
                hit(Hit.Kind.TAB, i, sxp(TAB_AT[i - 1][0]) - 14, syp(TAB_AT[i - 1][1]) - 14, 28, 28);
            }

            // Actions past the six positions in ACT_AT are not placed.
            for (int i = 0; i < actions.size() && i < ACT_AT.length; i++) {
                hit(Hit.Kind.ACTION, i, sxp(ACT_AT[i][0]) - 13, syp(ACT_AT[i][1]) - 13, 26, 26);
            }

            //- the vitals panel — upper-left sky
            part(LayoutParts.Part.VITALS);
            area(23, 17, 25 + Math.min(202, w / 4 + 12), 107);
        }

        @Override
        public void drawBack(final GuiGraphics graphics, final View view) {
            AstralUi.sky(graphics, w, h);

            //-------- ley-links from the halo centre to far nodes --------
            final int artX = cxm + dx(LayoutParts.Part.MAIN);
            final int artY = cym + dy(LayoutParts.Part.MAIN);
            for (final Hit hit : hits) {
                final double dist = Math.hypot(hit.cx() - artX, hit.cy() - artY);
                // Only hits more than 200 units away get a link, starting 184 units out from the
                // centre so it clears the pack ring (170).
                if (dist > 200) {
                    final float f = (float) (184 / dist);
                    AstralUi.link(graphics, artX + (hit.cx() - artX) * f, artY + (hit.cy() - artY) * f, hit.cx(), hit.cy());
                }
            }
            final int craftNodeX = craftX + dx(LayoutParts.Part.CRAFTING);
            final int craftNodeY = craftY + dy(LayoutParts.Part.CRAFTING);
            // Targets the crafting result slot, offset 61 from the grid origin, with the same
            // 200/184 rule.
            final double toCraft = Math.hypot(craftNodeX + 61 - artX, craftNodeY + 10 - artY);
            if (toCraft > 200) {
                final float f = (float) (184 / toCraft);
                AstralUi.link(graphics, artX + (craftNodeX + 61 - artX) * f,
                    artY + (craftNodeY + 10 - artY) * f, craftNodeX + 72, craftNodeY + 10);
            }

            begin(graphics, view, LayoutParts.Part.MAIN);
            //-------- faint discs under the halos, then the three halo rings --------
            GuiShapes.sector(graphics, cxm, cym, 196.0f, 0, Math.PI * 2, 96, Palette.withAlpha(0x3A5BD0, 0.10f));
            GuiShapes.sector(graphics, cxm, cym, 102.0f, 0, Math.PI * 2, 96, Palette.withAlpha(0x3A5BD0, 0.12f));
            GuiShapes.sector(graphics, cxm, cym, 62.0f, 0, Math.PI * 2, 64, Palette.withAlpha(0xFF3FB2FF, 0.12f));
            GuiShapes.arc(graphics, cxm, cym, R_PACK - 0.4f, R_PACK + 0.4f, 0, Math.PI * 2, 120, Palette.withAlpha(0x8FB4FF, 0.55f));
            GuiShapes.arc(graphics, cxm, cym, R_HOT - 0.6f, R_HOT + 0.6f, 0, Math.PI * 2, 120, 0xFF63D8FF);
            GuiShapes.arc(graphics, cxm, cym, R_GEAR - 0.4f, R_GEAR + 0.4f, 0, Math.PI * 2, 120, Palette.alpha(0xFF1C6E8C, 0.85f));
            Draw.endGeom(graphics);
            AstralUi.tag(graphics, "tensura_gui.inv.gear", ox(R_GEAR, 54), oy(R_GEAR, 54));
            AstralUi.tag(graphics, "tensura_gui.inv.hotbar", ox(R_HOT, 70), oy(R_HOT, 70));
            // The pack tag sits 13 units outside the ring, at 83.3 degrees, to fall between pack
            // cells.
            AstralUi.tag(graphics, "tensura_gui.inv.pack", ox(R_PACK + 13, 83.3), oy(R_PACK + 13, 83.3));
            Draw.ellipseRing(graphics, cxm, modelY1 - 4, 26, 6, 1.0f, 0xFF63D8FF);
            end(graphics, view);
            begin(graphics, view, LayoutParts.Part.CRAFTING);
            Draw.outline(graphics, craftX, craftY, 21.0f, 21.0f, 0.6f, Palette.withAlpha(0xC6D4FF, 0.55f));
            AstralUi.link(graphics, craftX + 31, craftY + 10.5f, craftX + 51, craftY + 10.5f);
            InvUiArt.chevron(graphics, craftX + 41, craftY + 10.5f, 1, 3, 0xFFD8F6FF);
            AstralUi.nameUnder(graphics, Component.translatable("tensura_gui.inv.crafting"), craftX + 30, craftY + 36, 90, 0xFFF4F1E8);
            end(graphics, view);

            //-------- memory-nodes --------
            for (final Hit hit : hits) {
                // A hit only draws when its index has a matching tab or action entry.
                final Entry entry = hit.kind() == Hit.Kind.TAB && hit.index() < tabs.size() ? tabs.get(hit.index())
                    : hit.kind() == Hit.Kind.ACTION && hit.index() < actions.size() ? actions.get(hit.index()) : null;
                if (entry == null) {
                    continue;
                }
                if (hit.kind() == Hit.Kind.TAB) {
                    AstralUi.galaxy(graphics, hit.cx(), hit.cy(), false, hit == view.hover);
                } else {
                    InvUiArt.node(graphics, hit.cx(), hit.cy(), 11, false, hit == view.hover);
                }
                if (entry.icon() != null) {
                    Draw.sprite(graphics, entry.icon(), hit.cx() - 8, hit.cy() - 8);
                }
                AstralUi.nameUnder(graphics, entry.label(), hit.cx(), hit.cy() + (hit.kind() == Hit.Kind.TAB ? 18 : 15), 96, 0xFFF4F1E8);
            }

            begin(graphics, view, LayoutParts.Part.VITALS);
            InvUiArt.panel(graphics, 24, 18, Math.min(202, w / 4 + 12), 88);
            InvUiArt.vitals(graphics, 30, 24, Math.min(190, w / 4), view.data, view.player);
            end(graphics, view);
        }

        @Override
        public boolean solid(final double mx, final double my) {
            // Mirrors the painted regions: pack ring plus 16, the crafting area, and the vitals
            // panel with a small margin.
            return Math.hypot(mx - cxm, my - cym) <= R_PACK + 16 || onHit(mx, my)
                || in(mx, my, craftX - 14, craftY - 14, craftX + 76, craftY + 48)
                || in(mx, my, 22, 16, 30 + Math.min(202, w / 4 + 12), 108);
        }
    }
}
