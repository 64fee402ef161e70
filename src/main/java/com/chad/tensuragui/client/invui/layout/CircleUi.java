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
import net.minecraft.world.item.ItemStack;

/**
 * The "ring" skin: a round layout built from stacked filled circles, hexagonal slot wells inside,
 * and the tabs/categories as round <b>nodes</b> placed on the rim.
 */
public final class CircleUi {

    private CircleUi() {}

    /**
     * Angles are in degrees, clockwise from 12 o'clock: 0 is straight up, 90 is to the right.
     * Screen y grows downward, which is why py subtracts the cosine.
     */
    static float px(float cx, float r, double deg) { return cx + r * (float) Math.sin(Math.toRadians(deg)); }
    static float py(float cy, float r, double deg) { return cy - r * (float) Math.cos(Math.toRadians(deg)); }

    /** The ring piece: a soft under-glow, the ring built from stacked filled circles, and radial
     *  ticks every 5 degrees inside the rim band. */
    static void ring(GuiGraphics g, float cx, float cy, float r) {
        int q = 120;
        GuiShapes.sector(g, cx, cy, r + 10, 0, Math.PI * 2, q, Palette.withAlpha(0x3A5BD0, 0.12f)); // under-glow
        GuiShapes.sector(g, cx, cy, r + 1.5f, 0, Math.PI * 2, q, 0xFF63D8FF);    // outer carry-line
        GuiShapes.sector(g, cx, cy, r, 0, Math.PI * 2, q, 0xFF141C48);           // body rim
        GuiShapes.sector(g, cx, cy, r - 20, 0, Math.PI * 2, q, 0xFF1C6E8C);      // inner line
        GuiShapes.sector(g, cx, cy, r - 21, 0, Math.PI * 2, q, 0xF5070B22);      // inner fill
        Draw.endGeom(g);
        // the ticks (every 5 degrees, small radial marks inside the rim band)
        for (int d = 0; d < 360; d += 5) {
            Draw.line(g, px(cx, r - 16, d), py(cy, r - 16, d), px(cx, r - 5, d), py(cy, r - 5, d), 0.5f,
                    Palette.alpha(0xFF1C6E8C, 0.7f));
        }
    }

    /** One hexagonal slot well. */
    static void comb(GuiGraphics g, float cx, float cy) {
        GuiShapes.sector(g, cx, cy, 10.5f, 0, Math.PI * 2, 6, 0xFF151D4A);
        GuiShapes.sector(g, cx, cy, 9.75f, 0, Math.PI * 2, 6, 0xFF090D26);
    }

    /** Creative ring: the slots fill the inside of the ring in staggered rows, the categories are
     *  nodes on the rim, a scroll arc runs along the inner edge, the title sits in a band at the
     *  top, and an inspect panel is shown left of the ring when there is room. */
    public static final class Creative extends CreativeLayout {
        private static final double[] NODE = {36, 72, 108, 144, 180, 216, 252, 288, 324};

        private int cxm;
        private int cym;
        private int r;
        private int rin;
        private int infoX;

        public Creative(int id) { super(id); }

        @Override public boolean roundWells() { return true; }
        @Override public int seatSides() { return 6; }

        @Override
        protected void place(View v) {
            // The radius is the smaller of the vertical fit (h/2 - 76) and the horizontal fit (w/2
            // - 30), clamped to 118..215. The lower clamp wins on small screens, so there the ring
            // can run past the edges. For example h=400 and w=900 give min(124, 420), so r=124.
            r = Math.max(118, Math.min(215, Math.min(h / 2 - 76, w / 2 - 30)));
            cxm = w / 2;
            cym = h / 2 - 22;
            rin = r - 30;
            part(LayoutParts.Part.MAIN);
            area(cxm - r - 10, cym - r - 10, cxm + r + 10, cym + r + 10);
            // The interior: staggered rows of slots whose centres fit inside the inner circle,
            // skipping the rows under the title band.
            int c = 0;
            // kMax is the number of 18 px rows above or below centre that stay inside the inner
            // circle. With rin=94 it is (94-4)/18 = 5, giving rows -5..5.
            int kMax = (rin - 4) / 18;
            innerBand:
            for (int row = -kMax; row <= kMax && c < capacity; row++) {
                int cy = cym + row * 18;
                // Rows whose centre sits within 36 px below the top of the inner circle are
                // skipped, because the title band drawn in drawBack covers that area.
                if (cy < cym - rin + 36) continue;          // clearance under the title band
                // This is the half-width of the chord at this row's height, less 12 px so the
                // wells stay inside the circle. With rin=94 and row=2 it gives sqrt(8836-1296) -
                // 12 ≈ 74.8.
                double hw = Math.sqrt((double) rin * rin - (row * 18.0) * (row * 18.0)) - 12;
                // Odd rows shift right by half a column (10 px) so the hexagons interlock. The
                // bitmask is also correct for negative rows, because -1 & 1 == 1.
                int offs = (row & 1) != 0 ? 10 : 0;
                // The column range is chosen so that every centre, after the offset, lies within
                // ±hw. Fitting fewer columns than capacity is fine, because the count actually
                // placed, c, is passed on.
                for (int col = (int) Math.ceil((-hw - offs) / 20.0);
                     col <= (int) Math.floor((hw - offs) / 20.0); col++) {
                    // The labelled break leaves both loops once capacity is reached, so no cell
                    // index reaches capacity.
                    if (c >= capacity) break innerBand;
                    cellCentre(c++, cxm + col * 20 + offs, cy);
                }
            }
            // c is the number of cells actually placed, which can be below capacity if the ring is
            // too small.
            single(c, 26);
            // every category a node on the rim
            catVisible = NODE.length;
            catStep = 1;
            for (int i = 0; i < NODE.length; i++) {
                // Node centres sit 10 px inside the rim, and each 20x20 box is centred on its
                // point by subtracting 10. Nine nodes at 36° steps leave 0° clear for the title
                // and the prev/next chevrons at ±13°.
                hit(Hit.Kind.CATEGORY, i, Math.round(px(cxm, r - 10, NODE[i])) - 10,
                        Math.round(py(cym, r - 10, NODE[i])) - 10, 20, 20);
            }
            // category steps on the rim either side of the top
            hit(Hit.Kind.CAT_PREV, 0, Math.round(px(cxm, r - 10, -13)) - 8,
                    Math.round(py(cym, r - 10, -13)) - 8, 16, 16);
            hit(Hit.Kind.CAT_NEXT, 0, Math.round(px(cxm, r - 10, 13)) - 8,
                    Math.round(py(cym, r - 10, 13)) - 8, 16, 16);
            // the search field, just under the ring
            part(LayoutParts.Part.SEARCH);
            search(cxm - 80, cym + r + 8, 160, 18);
            // the hotbar at the bottom, the inventory button right of it
            part(LayoutParts.Part.HOTBAR);
            hotbarRow(cxm - 81, h - 42);
            hit(Hit.Kind.INVENTORY, 0, cxm + 89, h - 45, 22, 22);
            // the inspect panel left of the ring — only if the whole panel fits
            infoX = (cxm - r - 22 - 150) >= 8 ? cxm - r - 22 - 150 : -1;
            if (infoX >= 0) {
                part(LayoutParts.Part.INSPECT);
                area(infoX - 1, cym - 29, infoX + 151, cym + 29);
            }
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            CircleUi.ring(g, cxm, cym, r);
            // one hexagonal well behind every slot
            for (int i = 0; i < cells; i++) {
                // cx/cy hold the slot's top-left corner, and +8 moves to the centre of a 16 px
                // item.
                CircleUi.comb(g, cx[i] + 8, cy[i] + 8);
            }
            // the scroll arc along the lower inner edge of the ring
            InvUiArt.scrollArc(g, cxm, cym, rin + 1, Math.toRadians(180 - 125), Math.toRadians(180 - 55),
                    v.scrolled(0, cells), v.shown(0, cells));
            // Queued geometry has to be flushed before the flat fills of the title band, so those
            // fills draw on top of it.
            Draw.endGeom(g);
            // the title band at the top of the interior
            Draw.fill(g, cxm - 72, cym - rin + 7, cxm + 72, cym - rin + 25, 0xFF05040C);
            Draw.vGradient(g, cxm - 71, cym - rin + 8, cxm + 71, cym - rin + 24, 0xFF1B2558, 0xFF0C1232);
            Draw.outline(g, cxm - 71, cym - rin + 8, 142, 16, 0.75f, 0xFF63D8FF);
            InvUiArt.fittedCentered(g, v.title(0), cxm, cym - rin + 12, 132, 0xFFF4F1E8, true);
            end(g, v);
            eachHit(g, v, hit -> {
                switch (hit.kind()) {
                    case CATEGORY -> {
                        // Hits are indexed by visible position, so catFirst turns that into a
                        // category index. Nodes with no category behind them draw nothing.
                        int cat = v.catFirst + hit.index();
                        if (cat < v.categories.size()) {
                            // A category only shows as active while no search pane is open.
                            boolean active = v.paneTab[0] == cat && v.searchPane < 0;
                            InvUiArt.node(g, hit.cx(), hit.cy(), active ? 12.5f : 10.5f, active, hit == v.hover);
                            g.renderItem(v.categories.get(cat).icon(), hit.cx() - 8, hit.cy() - 8);
                        }
                    }
                    case CAT_PREV -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 0, 4f, v.catFirst > 0 ? 0xFFD8F6FF : 0xFF536579);
                    case CAT_NEXT -> InvUiArt.chevron(g, hit.cx(), hit.cy(), 1, 4f,
                            v.catFirst + catVisible < v.categories.size() ? 0xFFD8F6FF : 0xFF536579);
                    case INVENTORY -> {
                        InvUiArt.plaque(g, hit.x(), hit.y(), hit.w(), hit.h(), false, hit == v.hover);
                        Draw.sprite(g, Sprites.Icon.HELM, hit.x() + 3, hit.y() + 3);
                    }
                    default -> {}
                }
            });
            // the bottom plate: search
            begin(g, v, LayoutParts.Part.SEARCH);
            InvUiArt.searchField(g, searchX, searchY, searchW, searchH, v.searchFocused);
            end(g, v);
            begin(g, v, LayoutParts.Part.HOTBAR);
            InvUiArt.panel(g, hx[0] - 5, hy[0] - 5, 172, 26);
            end(g, v);
            if (infoX >= 0) {
                begin(g, v, LayoutParts.Part.INSPECT);
                InvUiArt.panel(g, infoX, cym - 28, 150, 56);
                ItemStack out = v.inspect;
                InvUiArt.fitted(g, out != null && !out.isEmpty() ? out.getHoverName()
                        : Component.translatable("tensura_gui.inv.hint.inspect"), infoX + 8, cym - 20, 134,
                        out != null && !out.isEmpty() ? 0xFFF4F1E8 : Palette.muted(), true);
                Draw.hline(g, infoX + 8, cym - 7, 134, 0.5f, Palette.alpha(0xFF1C6E8C, 0.6f));
                InvUiArt.fitted(g, v.title(0), infoX + 8, cym - 1, 134, 0xFFEFE6CF, true);
                TextStyles.draw(g, Component.translatable("tensura_gui.inv.count", v.paneItems[0]),
                        infoX + 8, cym + 11, Palette.muted(), true);
                end(g, v);
            }
        }

        @Override
        public boolean solid(double mx, double my) {
            // Clicks count as on the UI anywhere within 12 px outside the ring, on any hit box, on
            // the hotbar plate, or on the inspect panel when it is present.
            return Math.hypot(mx - cxm, my - cym) <= r + 12 || onHit(mx, my)
                    || in(mx, my, hx[0] - 6, hy[0] - 6, hx[0] + 168, hy[0] + 22)
                    || (infoX >= 0 && in(mx, my, infoX, cym - 28, infoX + 150, cym + 28));
        }
    }

    /** Survival ring: the player model, armour, inventory and crafting slots inside the ring, the
     *  tabs and actions as nodes on the rim, and the vitals panel left of the ring. */
    public static final class Survival extends SurvivalLayout {
        private int cxm;
        private int cym;
        private int r;
        private int vx;
        private int vw;
        private int drop;

        @Override public boolean roundWells() { return true; }
        @Override public int seatSides() { return 6; }

        private void at(int slot, int dx, int dy) { centre(slot, cxm + dx, cym + dy); }

        @Override
        protected void place() {
            // The radius fits both the height (h/2 - 22) and the width, reserving 222 px for the
            // vitals and margins, and is clamped to 150..196. The 150 floor is what makes pad
            // below never negative.
            r = Math.max(150, Math.min(196, Math.min(h / 2 - 22, (w - 222) / 2)));
            vw = Math.max(120, Math.min(180, w - 2 * r - 76));
            // The ring shifts right of centre whenever centring it would push the vitals panel
            // past a 16 px left margin.
            cxm = Math.max(w / 2, 16 + vw + 28 + r);        // vitals left of the ring, never pushed off
            cym = h / 2;
            vx = cxm - r - 28 - vw;
            part(LayoutParts.Part.MAIN);
            area(cxm - r - 10, cym - r - 10, cxm + r + 10, cym + r + 10);
            // The model box and the slots grow with the ring beyond its minimum radius.
            int pad = r - 150;
            int adv = pad / 4;
            drop = pad / 3;                                  // shifts the model bottom and the lower slots down
            modelX0 = cxm - 28 - adv;
            modelY0 = cym - 114 - pad / 2;
            modelX1 = cxm + 28 + adv;
            modelY1 = cym - 40 + drop;
            modelScale = 30 + pad * 3 / 10;
            // This runs after the model bounds are set, since it reads them.
            model();
            int out = 48 + 2 * adv;                          // horizontal offset of the armour slots
            int topY = -70 - adv + drop / 2;                 // vertical base of the armour slots
            at(5, -out, topY - 18);
            at(6, -out - 10, topY);
            at(7, out, topY - 18);
            at(8, out + 10, topY);
            // Slot numbers follow the vanilla player inventory menu: 0 is the craft result, 1-4
            // the crafting grid, 5-8 the armour, 9-35 the main inventory, 36-44 the hotbar, and 45
            // the off-hand.
            at(45, -out - 10, topY + 20);                    // off-hand
            // main inventory and hotbar as staggered rows
            for (int i = 0; i < 9; i++) {
                // The rows alternate a 10 px offset, matching the staggered hexagon wells. The
                // hotbar row sits 6 px lower than the spacing of the other rows.
                at(9 + i, -85 + 20 * i, -26 + drop);
                at(18 + i, -75 + 20 * i, -8 + drop);
                at(27 + i, -85 + 20 * i, 10 + drop);
                at(36 + i, -75 + 20 * i, 34 + drop);
            }
            // the crafting grid and its result
            at(1, -34, 62 + drop);
            at(2, -14, 62 + drop);
            at(3, -24, 80 + drop);
            at(4, -4, 80 + drop);
            at(0, 34, 71 + drop);
            // tabs on the rim, clockwise from the top in 30° steps
            for (int f = 0; f < tabs.size() && f < 5; f++) {
                double deg = 30.0 * f;
                hit(Hit.Kind.TAB, f, Math.round(px(cxm, r - 10, deg)) - 10,
                        Math.round(py(cym, r - 10, deg)) - 10, 20, 20);
            }
            // actions on the rim, counter-clockwise from 330°
            for (int s = 0; s < actions.size() && s < 6; s++) {
                double deg = 330.0 - 30.0 * s;
                hit(Hit.Kind.ACTION, s, Math.round(px(cxm, r - 10, deg)) - 10,
                        Math.round(py(cym, r - 10, deg)) - 10, 20, 20);
            }
            part(LayoutParts.Part.VITALS);
            area(vx - 9, cym - 47, vx + vw + 9, cym - 33 + 76);
        }

        @Override
        public void drawBack(GuiGraphics g, View v) {
            begin(g, v, LayoutParts.Part.MAIN);
            CircleUi.ring(g, cxm, cym, r);
            // the base ellipse under the player model
            Draw.ellipseRing(g, cxm, modelY1 - 5, 22f, 5f, 1f, 0xFF63D8FF);
            // the arrow between the crafting grid and its result, with the crafting label below
            InvUiArt.chevron(g, cxm + 14, cym + 71 + drop, 1, 3.5f, 0xFFD8F6FF);
            TextStyles.centered(g, Component.translatable("tensura_gui.inv.crafting"), cxm, cym + 94 + drop,
                    Palette.muted(), true);
            // tab and action nodes; the first tab is shown active and larger
            for (Hit h : hits) {
                boolean tabHit = h.kind() == Hit.Kind.TAB;
                // A hit with no entry behind it is skipped. That covers both an index past the
                // list and any other kind of hit.
                SurvivalLayout.Entry entry = tabHit ? (h.index() < tabs.size() ? tabs.get(h.index()) : null)
                        : h.kind() == Hit.Kind.ACTION && h.index() < actions.size() ? actions.get(h.index()) : null;
                if (entry == null)
                    continue;
                boolean act = tabHit && h.index() == 0;
                InvUiArt.node(g, h.cx(), h.cy(), act ? 12.5f : 10.5f, act, h == v.hover);
                if (entry.icon() != null) {
                    Draw.sprite(g, entry.icon(), h.cx() - 8, h.cy() - 8);
                }
                if (tabHit) {
                    if (h.index() == 0) {
                        // label above the ring, only if it stays on screen
                        if (cym + dy(LayoutParts.Part.MAIN) - r - 16 >= 2)
                            TextStyles.centered(g, entry.label(), h.cx(), cym - r - 14, 0xFFF4F1E8, true);
                    } else {
                        int lx = Math.round(px(cxm, r + 12, 30.0 * h.index()));
                        // Labels start at the node's rim point and are clipped to the room left
                        // before the right edge of the screen. Under 30 px, the label is dropped.
                        int cap = w - 4 - lx - dx(LayoutParts.Part.MAIN);   // room left to the screen edge
                        if (cap >= 30)
                            InvUiArt.fitted(g, entry.label(), lx, py(cym, r + 12, 30.0 * h.index()) - 4,
                                    cap, 0xFFEFE6CF, true);
                    }
                }
            }
            end(g, v);
            // the vitals panel left of the ring
            begin(g, v, LayoutParts.Part.VITALS);
            InvUiArt.panel(g, vx - 8, cym - 46, vw + 16, 88);
            InvUiArt.vitals(g, vx, cym - 40, vw, v.data, v.player);
            end(g, v);
        }

        @Override
        public boolean solid(double mx, double my) {
            // The vitals hit area matches the panel drawn in drawBack: vw+16 wide and 88 tall,
            // from cym-46.
            return Math.hypot(mx - cxm, my - cym) <= r + 12 || onHit(mx, my)
                    || in(mx, my, vx - 8, cym - 46, vx + vw + 8, cym + 42);
        }
    }
}
