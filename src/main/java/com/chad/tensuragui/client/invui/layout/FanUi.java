package com.chad.tensuragui.client.invui.layout;

import com.chad.tensuragui.client.hud.render.GuiShapes;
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

/**
 * Geometry and ornament of the orb-fan layout: a quarter-circle wedge around an orb in the lower-left
 * corner, the tab wheel, the polar-to-screen math, and its creative and survival layouts.
 */
public final class FanUi {

    private FanUi() {
    }

    /** Orb centre offset from the left and bottom edges, and the orb radius. */
    static final int OX = 60, OY = 65;
    static final float ORB = 36f;
    /** Radius of the wheel the tabs ride on. */
    static final float WHEEL = 97f;
    /** Radial spacing between the creative slot arcs. */
    static final int PITCH = 23;

    private static final double QUARTER = Math.PI / 2;

    /** Screen x of the point at radius {@code r} and angle {@code a} (degrees, counter-clockwise from
     * the right) around the orb. */
    static float px(float r, double a) {
        return OX + r * (float) Math.cos(Math.toRadians(a));
    }

    /** Screen y of the same point, for an orb centred on row {@code cy}. */
    static float py(int cy, float r, double a) {
        // Screen y grows downward, so the sine term is subtracted to make positive angles go up.
        return cy - r * (float) Math.sin(Math.toRadians(a));
    }

    /** Fan angle in degrees (from the right) to radians measured from straight up. */
    static double fanRadians(double a) {
        return Math.toRadians(90.0 - a);
    }

    /** The quarter wedge: soft glow, dark fill, outline, the two edge trims and the corner rivets.
     * {@code cy} is the orb row, {@code rim} the outer radius. */
    static void wedge(GuiGraphics g, int cy, float rim) {
        int outline = 0xFF63D8FF;

        // faint glow just outside the rim, then the fill and its outline
        GuiShapes.sector(g, OX, cy, rim + 6f, 0, QUARTER, 160, Palette.withAlpha(0xFF3FB2FF, 0.07f));
        GuiShapes.sector(g, OX, cy, rim, 0, QUARTER, 160, 0xF00C1232);
        GuiShapes.arc(g, OX, cy, rim, rim + 1.5f, 0, QUARTER, 160, outline);

        // edge trims along both straight sides, from just past the wheel out to the rim
        float innerTrim = WHEEL + 16f;
        // The vertical trim runs up the left edge and the horizontal trim along the bottom edge.
        // Both start at WHEEL + 16 so they clear the wheel band, which reaches WHEEL + 14.75.
        GuiShapes.rect(g, OX - 0.75f, cy - rim, OX + 0.75f, cy - innerTrim, outline);
        GuiShapes.rect(g, OX + innerTrim, cy - 0.75f, OX + rim, cy + 0.75f, outline);

        // corner rivets where the rim meets each edge
        for (float[] c : new float[][] { { OX, cy - rim }, { OX + rim, cy } }) {
            // Three stacked discs form each rivet: a dark border, the outline colour and a bright
            // core.
            GuiShapes.sector(g, c[0], c[1], 4f, 0, 6.283185307179586, 16, 0xFF05040C);
            GuiShapes.sector(g, c[0], c[1], 3f, 0, 6.283185307179586, 16, outline);
            GuiShapes.sector(g, c[0], c[1], 1.7f, 0, 6.283185307179586, 16, 0xFF3FB2FF);
        }
        // Flushes the batched geometry before other draws are made.
        Draw.endGeom(g);
    }

    /** The wheel band: a dark quarter annulus around the wheel radius with a thin rim on each side. */
    static void wheelBand(GuiGraphics g, int cy) {
        GuiShapes.arc(g, OX, cy, WHEEL - 14, WHEEL + 14, 0, QUARTER, 120, 0xFF0A1C2F);
        GuiShapes.arc(g, OX, cy, WHEEL + 14, WHEEL + 14.75f, 0, QUARTER, 120, 0xFF1C6E8C);
        GuiShapes.arc(g, OX, cy, WHEEL - 14.75f, WHEEL - 14, 0, QUARTER, 120, 0xFF1C6E8C);
        Draw.endGeom(g);
    }

    /** Creative inventory: item cells on concentric arcs, category tabs on the wheel, search and
     * hotbar along the bottom. */
    public static final class Creative extends CreativeLayout {
        private int cy;
        private int arcCount;
        private float rim;

        public Creative(int capacity) {
            super(capacity);
        }

        @Override
        public boolean roundWells() {
            return true;
        }

        @Override
        protected void place(View v) {
            cy = h - OY;
            // as many arcs as fit the height and about half the width, clamped to 3..11
            int h3 = cy - 30;
            // Arc a sits at radius 135 + PITCH*a, so the height term counts arcs whose radius fits
            // within cy - 30 and the width term those within about 52% of the screen width. With
            // cy = 415, (385 - 135) / 23 + 1 gives 11.
            int availability = Math.min((h3 - 135) / PITCH + 1,
                    (int) ((w * 0.52f - OX - 135f) / PITCH) + 1);
            // Three arcs are always placed even when the screen is too small for them; more than
            // eleven never are.
            arcCount = Math.max(3, Math.min(11, availability));
            part(LayoutParts.Part.MAIN);
            int s = 0;
            // each arc holds as many cells as fit its length at PITCH spacing over the sweep
            final double sweep = 86.0;
            // Filling stops once capacity is reached, so trailing arcs can be left partly or
            // wholly empty while their guides are still drawn.
            for (int a = 0; a < arcCount && s < capacity; a++) {
                float r = 135 + PITCH * a;
                // The cell count is the arc length over the 86-degree sweep divided by the pitch.
                // At r = 135 that is about 202.6 / 23, which truncates to 8 cells.
                int n = (int) (r * Math.toRadians(sweep) / PITCH);
                for (int d = 0; d < n && s < capacity; d++, s++) {
                    // The half-step offset centres each cell in its own share of the sweep, so the
                    // first and last cells sit half a share inside 90 and 4 degrees.
                    double ang = 90.0 - sweep * (d + 0.5) / n; // top -> right
                    cellCentre(s, px(r, ang), py(cy, r, ang));
                }
            }
            // This receives the count of cells actually placed, which can be lower than capacity
            // when the arcs run out.
            single(s, 20);
            // The rim sits 19 past the outermost arc's radius, and the wedge, scroll arc, hit area
            // and title position all derive from it.
            rim = 135 + PITCH * (arcCount - 1) + 19; // outer rim beyond the outermost arc

            // 7 category tabs on the wheel, with prev/next scrollers at its two ends
            catVisible = 7;
            catStep = 1;
            for (int t = 0; t < 7; t++) {
                // A 13.667-degree step spreads seven tabs from 88 down to 6 degrees.
                double ang = 88.0 - 13.667 * t;
                hit(Hit.Kind.CATEGORY, t, Math.round(px(WHEEL, ang)) - 8, Math.round(py(cy, WHEEL, ang)) - 8, 16, 16);
            }
            hit(Hit.Kind.CAT_PREV, 0, OX - 28, cy - Math.round(WHEEL) - 24, 16, 14);
            hit(Hit.Kind.CAT_NEXT, 0, OX + Math.round(WHEEL) + 10, cy + 6, 14, 16);

            area(14, cy - rim - 8, OX + rim + 8, cy + ORB + 10);

            // search field left of the centred hotbar, its width kept clear of the hotbar
            int hotbarX = w / 2 - 81, invY = h - 44;
            part(LayoutParts.Part.SEARCH);
            // The search width is clamped to 70..165 so that it ends before the hotbar with a gap.
            // On narrow screens the 70 minimum lets the field overlap the hotbar.
            int searchX = 116, searchW = Math.max(70, Math.min(165, hotbarX - 8 - searchX - 6));
            search(searchX, h - 38, searchW, 18);
            part(LayoutParts.Part.HOTBAR);
            hotbarRow(hotbarX, invY);
            // button back to the survival inventory, right of the hotbar
            hit(Hit.Kind.INVENTORY, 0, hotbarX + 170, invY - 3, 22, 22);
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            // wedge, the slot arc guides, the scroll arc along the rim, then the wheel band
            begin(g, v, LayoutParts.Part.MAIN);
            wedge(g, cy, rim);
            for (int a = 0; a < arcCount; a++) {
                float r = 135 + PITCH * a;
                GuiShapes.arc(g, OX, cy, r - 0.25f, r + 0.25f, 0, QUARTER, 120, Palette.alpha(0xFF2A3670, 0.7f));
            }
            InvUiArt.scrollArc(g, OX, cy, rim + 2, Math.toRadians(4), Math.toRadians(86), v.scrolled(0, cells), v.shown(0, cells));
            Draw.endGeom(g);
            wheelBand(g, cy);
            end(g, v);

            eachHit(g, v, h -> {
                switch (h.kind()) {
                    case CATEGORY -> {
                        int cf = v.catFirst + h.index();
                        if (cf < v.categories.size()) {
                            boolean on = v.paneTab[0] == cf && v.searchPane < 0;
                            InvUiArt.node(g, h.cx(), h.cy(), on ? 12.5f : 10.5f, on, h == v.hover);
                            g.renderItem(v.categories.get(cf).icon(), h.cx() - 8, h.cy() - 8);
                        }
                    }
                    case CAT_PREV -> InvUiArt.chevron(g, h.cx(), h.cy(), 2, 4, v.catFirst > 0 ? 0xFFD8F6FF : 0xFF536579);
                    case CAT_NEXT -> InvUiArt.chevron(g, h.cx(), h.cy(), 1, 4, v.catFirst + catVisible < v.categories.size() ? 0xFFD8F6FF : 0xFF536579);
                    // helmet button back to the survival inventory
                    case INVENTORY -> {
                        InvUiArt.plaque(g, h.x(), h.y(), h.w(), h.h(), false, h == v.hover);
                        Draw.sprite(g, Sprites.Icon.HELM, h.x() + 3, h.y() + 3);
                    }
                    default -> {
                    }
                }
            });

            begin(g, v, LayoutParts.Part.MAIN);
            // title + item count beside the rim
            float tx = OX + rim + 12;
            TextStyles.heading(g, v.title(0), tx, cy - 16, 0xFFF4F1E8, 12, true);
            TextStyles.draw(g, Component.translatable("tensura_gui.inv.count", v.paneItems[0]), tx, cy - 8, Palette.muted(), true);

            // level orb
            InvUiArt.orb(g, OX, cy, ORB, v.player.experienceLevel);
            end(g, v);
            begin(g, v, LayoutParts.Part.SEARCH);
            InvUiArt.searchField(g, searchX, searchY, searchW, searchH, v.searchFocused);
            end(g, v);
            begin(g, v, LayoutParts.Part.HOTBAR);
            InvUiArt.panel(g, hx[0] - 5, hy[0] - 5, 172, 26);
            end(g, v);
        }

        @Override
        public boolean solid(double mx, double my) {
            // The extra rectangle covers the hotbar panel drawn at hx[0] - 5, with a one-pixel
            // margin, so clicks on the panel's frame are treated as landing on the layout.
            return inFan(mx, my, cy, rim) || onHit(mx, my) || in(mx, my, hx[0] - 6, hy[0] - 6, hx[0] + 168, hy[0] + 22);
        }
    }

    static boolean inFan(double mx, double my, int cy, float rim) {
        // dy is flipped so that up is positive, matching the counter-clockwise angles used by px
        // and py.
        double dx = mx - OX, dy = cy - my;
        double r = Math.hypot(dx, dy);
        // The orb circle plus a 12px margin counts as inside from any direction. Points past the
        // orb only count when they lie in the quarter to the upper right, with 12px of slack below
        // and to the left.
        return r <= ORB + 12 || (r <= rim + 8 && dx >= -12 && dy >= -12);
    }

    /** Survival inventory on the fan: four slot rings, armour and offhand at the ring ends, the
     * crafting grid near the rim, and the player model and vitals card to the right. */
    public static final class Survival extends SurvivalLayout {
        /** Slot ring radii, innermost (hotbar) first. */
        private static final float[] RING = { 178f, 201f, 224f, 247f };
        private static final float CRAFT_IN = 274f, CRAFT_OUT = 298f;
        /** Outer wedge radius. */
        private static final float RIM = 326f;
        private int cy;
        private int cardX, cardY, cardW;

        @Override
        public boolean roundWells() {
            return true;
        }

        private void at(int s, float r, double a) {
            centre(s, px(r, a), py(cy, r, a));
        }

        @Override
        protected void place() {
            cy = h - OY;
            part(LayoutParts.Part.MAIN);

            // up to five tabs on the wheel, highest first
            for (int t = 0; t < tabs.size() && t < 5; t++) {
                double ang = 80 - 17.5 * t;
                hit(Hit.Kind.TAB, t, Math.round(px(WHEEL, ang)) - 10, Math.round(py(cy, WHEEL, ang)) - 10, 20, 20);
            }

            // hotbar and main inventory: 4 rings x 9, nine equal divisions of 78..12 degrees
            for (int c = 0; c < 9; c++) {
                // The 66 degrees between 78 and 12 are divided into nine equal steps, each with a
                // half-step offset. Column 0 sits at about 74.3 degrees and column 8 at about 15.7
                // degrees.
                double ang = 78 - 66.0 * (c + 0.5) / 9;
                // Slot indices follow the vanilla player menu: 0 is the craft result, 1-4 the
                // grid, 5-8 the armour, 9-35 the main inventory, 36-44 the hotbar and 45 the
                // offhand.
                at(36 + c, RING[0], ang);
                at(9 + c, RING[1], ang);
                at(18 + c, RING[2], ang);
                at(27 + c, RING[3], ang);
            }
            // armour along the top end of the rings, offhand at the right end
            for (int c = 0; c < 4; c++) at(5 + c, RING[3 - c], 84);
            at(45, RING[0], 6);

            // crafting 2x2 and its result
            at(1, CRAFT_OUT, 50);
            at(2, CRAFT_OUT, 45);
            at(3, CRAFT_IN, 50);
            at(4, CRAFT_IN, 45);
            at(0, 286, 35.5);

            area(14, cy - RIM - 8, OX + RIM + 8, cy + ORB + 10);

            // player model right of the wedge
            int modelH = 144, modelW = 72;
            part(LayoutParts.Part.PLAYER);
            modelX0 = 342; modelX1 = modelX0 + modelW;
            // The model is placed 400 above the orb row but never above y = 8.
            modelY0 = Math.max(8, cy - 400); modelY1 = modelY0 + modelH;
            modelScale = 58;
            model();
            area(modelX0 - 6, modelY0, modelX1 + 6, modelY1 + 4);

            // vitals card right of the model, its width clamped to the remaining screen
            part(LayoutParts.Part.VITALS);
            cardX = modelX1 + 22;
            cardY = modelY0 + 12;
            // The card is at least 120 wide even when the screen leaves less room, so on narrow
            // screens it can run past the right edge.
            cardW = Math.max(120, Math.min(190, w - cardX - 16));
            area(cardX - 9, cardY - 9, cardX + cardW + 9, cardY + 76 + 5);

            // action plaques along the bottom; stop before one would cross the right edge
            part(LayoutParts.Part.ACTIONS);
            int ax = 116, ay = h - 38;
            for (int a = 0; a < actions.size(); a++) {
                int ew = Math.max(48, Math.min(120, measure.applyAsInt(actions.get(a).label()) + 30));
                // Once one plaque would cross the right edge, all later actions are left without a
                // hit box and are not drawn.
                if (ax + ew > w - 8) break;
                hit(Hit.Kind.ACTION, a, ax, ay, ew, 18);
                ax += ew + 4;
            }
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            wedge(g, cy, RIM);
            // translucent band under the hotbar ring, with rims on both sides of it
            double rA = fanRadians(79.2), rB = fanRadians(10.8);
            GuiShapes.arc(g, OX, cy, RING[0] - 10.5f, RING[0] + 10.5f, rA, rB, 120, 0xE61F2C66);
            GuiShapes.arc(g, OX, cy, RING[0] - 11.25f, RING[0] - 10.5f, rA, rB, 120, 0xFF63D8FF);
            GuiShapes.arc(g, OX, cy, RING[0] + 10.5f, RING[0] + 11.25f, rA, rB, 120, 0xFF63D8FF);
            // outer rim of the slot rings
            GuiShapes.arc(g, OX, cy, RING[3] + 10.5f, RING[3] + 11.25f, rA, rB, 120, 0xFF1C6E8C);
            Draw.endGeom(g);
            // radial lines closing both ends of the slot rings
            for (double ang : new double[] { 79.2, 10.8 }) {
                Draw.line(g, px(RING[0] - 11, ang), py(cy, RING[0] - 11, ang), px(RING[3] + 11, ang), py(cy, RING[3] + 11, ang), 0.75f, Palette.alpha(0xFF1C6E8C, 0.8f));
            }
            TextStyles.centered(g, Component.translatable("tensura_gui.inv.crafting"), px(CRAFT_IN + 13, 58.5), py(cy, CRAFT_IN + 13, 58.5) - 4, 0xFFF4F1E8, true);
            // arrow from the crafting grid to its result
            InvUiArt.chevron(g, px(CRAFT_IN + 12, 40.5), py(cy, CRAFT_IN + 12, 40.5), 1, 3.5f, 0xFFD8F6FF);
            wheelBand(g, cy);
            end(g, v);

            eachHit(g, v, h -> {
                if (h.kind() == Hit.Kind.TAB && h.index() < tabs.size()) {
                    Entry tab = tabs.get(h.index());
                    // The first tab is always shown as active.
                    boolean active = h.index() == 0;
                    InvUiArt.node(g, h.cx(), h.cy(), active ? 12.5f : 10.5f, active, h == v.hover);
                    if (tab.icon() != null) Draw.sprite(g, tab.icon(), h.cx() - 8, h.cy() - 8);
                } else if (h.kind() == Hit.Kind.ACTION && h.index() < actions.size()) {
                    Entry ae = actions.get(h.index());
                    InvUiArt.plaque(g, h, ae.icon(), ae.label(), false, h == v.hover);
                }
            });

            begin(g, v, LayoutParts.Part.MAIN);
            InvUiArt.orb(g, OX, cy, ORB, v.player.experienceLevel);
            end(g, v);

            // ground ring under the player model
            begin(g, v, LayoutParts.Part.PLAYER);
            float modelCentreX = (modelX0 + modelX1) / 2f;
            Draw.ellipseRing(g, modelCentreX, modelY1 - 6, 40, 8, 1, 0xFF63D8FF);
            end(g, v);

            begin(g, v, LayoutParts.Part.VITALS);
            InvUiArt.panel(g, cardX - 8, cardY - 8, cardW + 16, 88);
            InvUiArt.vitals(g, cardX, cardY, cardW, v.data, v.player);
            end(g, v);
        }

        @Override
        public boolean solid(double mx, double my) {
            return inFan(mx, my, cy, RIM) || onHit(mx, my) || in(mx, my, modelX0 - 6, modelY0, cardX + cardW + 10, modelY1 + 6);
        }
    }

}
