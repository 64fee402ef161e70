package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.hud.render.GuiShapes;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Palette;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * The SLASH inventory: the panel is a slab whose right edge leans along one
 * shear, and the sections on it lean with it.
 * <p>
 * Layout contract: {@link #shear} applies the lean to the pose, and
 * {@link #X}/{@link #U} map between layout coordinates and the sheared frame,
 * so slot centers, tab hit boxes and section areas line up with what is drawn.
 */
final class RefinedSlash extends RefinedStyle {
    static final float K = 0.32f; // shear: dx per unit of y
    static final float EU = 470f; // right edge of the slab, in layout x

    private static final float PX = 760f; // player model column
    /** Sheared frame x of a baseline point. */
    static float X(float fx, float fy) { return fx + K * (496f - fy); }
    /** Map a point from the sheared frame back to layout space. */
    static float U(float mx, float my) { return mx - K * (496f - my); }
    static void shear(GuiGraphics g) {
        // Geometry queued under the old pose would otherwise be drawn with the new one.
        RefinedKit.end(g); // flush pending geometry before changing the pose
        g.pose().pushPose();
        // Pre-translating by 496 * K cancels the shear at y = 496, so the matrix maps x to x + K *
        // (496 - y), exactly as X does; the baseline y = 496 stays unshifted.
        g.pose().translate(158.72f, 0, 0); // 496 * K
        // m10 is the x contribution of y; -K makes x lean left as y grows, matching X. Each shear
        // must be closed with popPose by the caller.
        g.pose().last().pose().mul(new Matrix4f().m10(-K));
    }
    /** Lean a small block's own axis so its baseline matches the plane there. */
    static void lean(GuiGraphics g, float x, float y, float k) {
        RefinedKit.end(g);
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().last().pose().mul(new Matrix4f().m10(-k));
    }
    static float rowA(float t, float ly) {
        // Rows fade in top to bottom: at ly = 0 the window is 0.14..0.32 of the open time, at ly =
        // 496 it is 0.34..0.52.
        return RefinedKit.still() ? 1f : RefinedKit.smooth(t, 0.14f + ly / 496f * 0.2f, 0.32f + ly / 496f * 0.2f);
    }

    /** A slot cell centered on a sheared layout point. */
    private static void cell(InventoryReferenceLayout layout, int slot, float lx, float ly, float side) {
        layout.slot(slot, X(lx, ly), ly, RefinedCell.slant(side, K));
    }

    /** Bounding area of a sheared panel band. */
    private static void band(InventoryReferenceLayout lay,
            float x0, float y0, float x1, float y1) {
        // A sheared band's bounding box runs from the lower-left corner, the leftmost point, to
        // the upper-right corner, the rightmost point, because x grows as y shrinks.
        lay.area(X(x0, y1), y0, X(x1, y0) - X(x0, y1), y1 - y0);
    }

    @Override void place(InventoryReferenceLayout lay) {
        lay.frame(0, 0, X(EU, 0), 496);
        lay.content(40, 222, 420, 262);
        lay.area(0, 0, X(EU, 0), 496);
        lay.part(LayoutParts.Part.TABS);
        for (int i = 0; i < 5; i++) {
            float ry = 104 + i * 26;
            // bounding box of the sheared tab
            lay.tab(i, X(-56, ry + 9), ry - 13, X(136, ry - 13) - X(-56, ry + 9), 22);
        }
        lay.part(LayoutParts.Part.CRAFTING);
        band(lay, 0, 250, 150, 324);
        for (int i = 0; i < 4; i++) // 2×2 craft grid
            cell(lay, 1 + i, 16 + (i % 2) * 32, 288 + (i >> 1) * 32, 28);
        cell(lay, 0, 114, 304, 32); // result
        lay.part(LayoutParts.Part.ATTRIBUTES);
        band(lay, 14, 360, 150, 470);
        lay.metrics(X(14, EU), 360, X(150, 360) - X(14, EU), 110);
        float[] cellX = new float[9];
        for (int c = 0; c < 9; c++) cellX[c] = 182 + c * 31;
        lay.part(LayoutParts.Part.EQUIPMENT);
        band(lay, 166, 90, 436, 142);
        for (int i = 0; i < 4; i++) cell(lay, 5 + i, cellX[i], 126, 28);
        cell(lay, 45, cellX[4] + 8, 126, 28); // offhand stands a little apart
        lay.part(LayoutParts.Part.PACK);
        band(lay, 166, 162, 436, 274);
        for (int i = 0; i < 27; i++) cell(lay, 9 + i, cellX[i % 9], 198 + (i / 9) * 31, 28);
        lay.part(LayoutParts.Part.HOTBAR);
        band(lay, 166, 294, 436, 346);
        for (int c = 0; c < 9; c++) cell(lay, 36 + c, cellX[c], 330, 28);
        lay.part(LayoutParts.Part.INSPECT);
        lay.focus(X(166, 422), 368, X(436, 368) - X(166, 422), 54);
        lay.player(PX, 454, 240, 680, 190, 170, 290);
        lay.part(LayoutParts.Part.VITALS);
        lay.area(612, 56, 300, 150);
        lay.actions(640, 14, 290, 18, 4);
    }

    @Override boolean solid(float mx, float my) {
        // inside the slab up to its leaning right edge
        return mx <= X(EU, my) + 4;
    }

    @Override void socket(GuiGraphics g, InventoryWorkspaceLayout lay,
            int s, RefinedCell c, boolean sel, boolean hov, boolean dup) {
        // socket frame sheared around the slot center
        float a = c.a();
        // The fade row is keyed on the slot's vertical center (top + 8) in board space, so sockets
        // appear along with their section.
        float ly = lay.board.by(lay.slotY(s) + 8);
        float t = rowA(RefinedKit.t(), ly);
        if (t <= 0.01f) return;
        g.pose().pushPose();
        // Only the lean is applied, with no pre-translation, because the socket is drawn around
        // its own center at the local origin.
        g.pose().last().pose().mul(new Matrix4f().m10(-K)); // the plane's lean
        RefinedKit.vGrad(g, -a / 2, -a / 2, a, a,
                RefinedKit.a(0xFF020812, 0.8f * t), RefinedKit.a(0xFF0A1828, 0.8f * t));
        float[] q = RefinedKit.rectPts(-a / 2 + 0.5f, -a / 2 + 0.5f, a - 1, a - 1);
        if (sel || hov) {
            RefinedKit.rect(g, -a / 2, -a / 2, a, a, 0xFF63D8FF, 0.07f * t);
            RefinedKit.glowPoly(g, q, true, 0.7f, hov && !sel ? 0xFFD8F6FF : 0xFF63D8FF, 0.75f * t);
        } else {
            RefinedKit.poly(g, q, true, 0.6f, 0xFF63D8FF, (dup ? 0.22f : 0.12f) * t);
            RefinedKit.line(g, -a / 2 + 1, -a / 2 + 0.5f, a / 2 - 1, -a / 2 + 0.5f, 0.6f, 0xFF63D8FF,
                    (dup ? 0.35f : 0.2f) * t);
        }
        RefinedKit.end(g);
        g.pose().popPose();
    }

    /**
     * The slanted backing slab: it slides in from the left on open, carries a
     * scrolling column of glyphs along its right edge, and its edge glow draws
     * down with a bright flash, followed now and then by a spark running along it.
     */
    static void slabAt(GuiGraphics g, float t, float ta) {
        Matrix4f pose = g.pose().last().pose();
        // The slab must fill the whole visible screen height, not just the 496 layout rows, so
        // invert the pose's y scale and offset to find which layout y sits at screen top and
        // bottom; min/max keep at least 0..496.
        float my0 = Math.min(0, -pose.m31() / pose.m11());
        float my1 = Math.max(496, (g.guiHeight() - pose.m31()) / pose.m11());
        float dx = RefinedKit.still() ? 0 : -110 * (1 - RefinedKit.outQ((t - 0.04f) / 0.36f));
        float a = RefinedKit.still() ? 1 : RefinedKit.smooth(t, 0.02f, 0.2f);

        g.pose().pushPose();
        g.pose().translate(dx, 0, 0);

        float xbot = X(EU, my0);
        float xtop = X(EU, my1);
        Matrix4f mat = g.pose().last().pose();
        VertexConsumer v = GuiShapes.buffer(g);
        int fa = RefinedKit.a(0xFF030913, 0.95f * a);
        int fb = RefinedKit.a(0xFF091626, 0.93f * a);
        v.addVertex(mat, 0, my0, 0).setColor(fa);
        v.addVertex(mat, 0, my1, 0).setColor(fa);
        // The top-right color mixes by the ratio of the two edge x values, so the gradient follows
        // the slanted edge rather than jumping between corners.
        v.addVertex(mat, xtop, my1, 0).setColor(Palette.mix(fa, fb, xtop / xbot));
        v.addVertex(mat, xbot, my0, 0).setColor(fb);
        RefinedKit.line(g, X(454, my0), my0, X(454, my1), my1, 0.6f, 0xFF63D8FF, 0.2f * a);

        // Glyph column scrolling down along the edge.
        float scrollY = RefinedKit.still() ? 0 : (ta * 6) % 20;
        // scrollX moves up by one each time scrollY wraps past 20, so the glyphs shift by one row
        // per cycle and the scroll looks continuous.
        int scrollX = RefinedKit.still() ? 0 : (int) Math.floor(ta * 6 / 20);
        // One extra row past my1 covers the row that scrolls in from above, since hy starts at
        // -20.
        for (int r = (int) Math.floor(my0 / 20); r < (my1 + 40) / 20; r++) {
            float hy = -20 + scrollY + r * 20;
            if (hy < my0 - 10 || hy > my1 + 10) continue;
            float hx = X(EU - 8, hy);
            lean(g, hx, hy, K);
            // floorMod keeps the index in 3..99 even for the negative rows above the layout.
            RefinedKit.glyph(g, 0, 0, 8, Math.floorMod(r * 7 + scrollX, 97) + 3, 0xFF63D8FF, 0.22f * a);
            RefinedKit.end(g);
            g.pose().popPose();
        }
        g.pose().popPose();

        float edgeY = RefinedKit.still() ? my1 : RefinedKit.lerp(my0, my1, RefinedKit.outC(t / 0.16f));
        float trail = RefinedKit.still() ? 0 : (1 - RefinedKit.smooth(t, 0.16f, 0.55f));
        g.pose().pushPose();
        g.pose().translate(dx * 0.15f, 0, 0); // the edge glow trails the slab slightly
        Matrix4f tp = g.pose().last().pose();
        VertexConsumer tv = GuiShapes.buffer(g);
        tv.addVertex(tp, xbot, my0, 0).setColor(RefinedKit.a(0xFF63D8FF, 0.07f * a));
        tv.addVertex(tp, xtop, my1, 0).setColor(RefinedKit.a(0xFF63D8FF, 0.07f * a));
        tv.addVertex(tp, xtop + 30, my1, 0).setColor(0x0063D8FF);
        tv.addVertex(tp, xbot + 30, my0, 0).setColor(0x0063D8FF);
        RefinedKit.glow(g, xbot, my0, X(EU, edgeY), edgeY, 1f, 0xFF63D8FF, 0.75f + 1.4f * trail);
        // A bright flash while the edge draws in, then an occasional spark
        // running down the edge.
        if (trail > 0) {
            RefinedKit.glow(g, xbot, my0, X(EU, edgeY), edgeY, 1.4f, 0xFFD8F6FF, trail * 1.2f);
        }
        if (!RefinedKit.still() && t > 0.6f) {
            // The spark runs for the first 0.9 of every 7 time units and is idle for the rest.
            float esc = (ta % 7f) / 0.9f;
            if (esc <= 1f) {
                float y1 = RefinedKit.lerp(my0, my1, esc);
                // The trail is up to 40 units long, clamped so it never starts above the slab top.
                float y0 = Math.max(my0, y1 - 40f);
                RefinedKit.glow(g, X(EU, y0), y0, X(EU, y1), y1, 1.4f, 0xFFD8F6FF, 0.9f);
            }
        }
        RefinedKit.end(g);
        g.pose().popPose();
    }

    @Override void body(Ctx c) {
        slabAt(c.g, c.t, c.ta);
        shear(c.g);

        // The style's title and subtitle, left-aligned in the sheared frame.
        float ta = rowA(c.t, 40);
        RefinedKit.caps(c.g, titleOf(InvUiStyle.SLASH), -96, 52,
                18, 2.4f, RefinedKit.a(0xFFF4F1E8, ta), -1);
        RefinedKit.caps(c.g, detailOf(InvUiStyle.SLASH), -95, 64,
                6.2f, 1.8f, RefinedKit.a(0xFF788398, ta), -1);
        // Closes the pose that shear pushed.
        c.g.pose().popPose();
    }

    @Override void tab(Ctx c, int i, InventoryPage p,
            float lx, float y, float w, float h, boolean active, boolean hover) {
        float ry = 104 + i * 26;
        float t = rowA(c.t, ry);
        float fmx = U(c.mx, c.my);
        // The incoming hover flag is recomputed in layout space, so hit testing agrees with the
        // sheared rectangle drawn below.
        hover = fmx > -56 && fmx < 136 && c.my > ry - 13 && c.my < ry + 9;
        GuiGraphics g = c.g;
        shear(g);
        if (active) {
            RefinedKit.hGrad(g, -56, ry - 13, 192, 22, RefinedKit.a(0xFF63D8FF, 0.16f * t), RefinedKit.a(0xFF63D8FF, 0f));
            RefinedKit.glow(g, -56, ry - 13, -56, ry + 9, 1.2f, 0xFF63D8FF, 0.9f * t);
        } else if (hover) {
            RefinedKit.rect(g, -56, ry - 13, 192, 22, 0xFF63D8FF, 0.04f * t);
        }
        RefinedKit.caps(g, p.title().getString(), -24, ry + 1, 8, 1.6f,
                RefinedKit.a(active ? 0xFFF4F1E8 : 0xFFA9B7CC,
                        (active || hover ? 1f : 0.72f) * t), -1);
        // The icon is drawn outside the shear, at its sheared position, so it stays upright.
        g.pose().popPose();
        RefinedKit.pageIcon(g, p, X(-38, ry - 2), ry - 2, 11,
                active ? 0xFF8FF3FF : 0xFFA9B7CC, (active ? 1f : 0.65f) * t);
    }

    /** Section heading drawn in the sheared frame. */
    private static void leaningHeading(Ctx c, String label, float x, float y, float w,
            String trailing) {
        shear(c.g);
        RefinedKit.heading(c.g, label, x, y, w, trailing);
        c.g.pose().popPose();
    }

    @Override void crafting(Ctx c) {
        leaningHeading(c, tr("tensura_gui.inv.crafting"), 0, 262, 136, null);
        // chevron pointing from the grid to the result slot
        shear(c.g);
        RefinedKit.glowPoly(c.g, new float[]{78, 299, 85, 304, 78, 309}, false, 0.8f,
                0xFF63D8FF, 0.6f * rowA(c.t, 300));
        RefinedKit.end(c.g);
        c.g.pose().popPose();
    }

    /** Physical stats as readout rows in the sheared frame. */
    @Override void attributes(Ctx c) {
        float t = rowA(c.t, 370);
        shear(c.g);
        RefinedKit.heading(c.g, tr("tensura_gui.inventory.physical"), 14, 370, 136, null);
        String[][] stats = c.stats();
        // Assumes stats() returns at least four label/value pairs.
        for (int i = 0; i < 4; i++) {
            RefinedKit.readout(c.g, stats[i][0], stats[i][1],
                    14, 396 + i * 22, 136, 11, RefinedKit.a(0xFFF4F1E8, t));
        }
        c.g.pose().popPose();
    }

    @Override void equipment(Ctx c) {
        leaningHeading(c, tr("tensura_gui.inv.gear"), 166, 100, 270, null);
    }

    @Override void pack(Ctx c) {
        leaningHeading(c, tr("tensura_gui.inv.pack"), 166, 172, 270, c.packUsed() + " / 27");
    }

    @Override void hotbar(Ctx c) {
        leaningHeading(c, tr("tensura_gui.inv.hotbar"), 166, 304, 270, null);
    }

    @Override void inspect(Ctx c) {
        leaningHeading(c, tr("tensura_gui.inventory.in_hand"), 166, 378, 270, null);

        // Item drawn upright in layout space, outside the shear.
        ItemStack held = c.held();
        if (!held.isEmpty()) {
            // Flushes sheared geometry before the item is drawn upright.
            RefinedKit.end(c.g);
            InvUiArt.bigItem(c.g, held, X(166 + 12, 388 + 12), 388 + 12, 1f);
        }
        // Name and durability or count run with the plane.
        shear(c.g);
        String name = held.isEmpty() ? tr("tensura_gui.inventory.empty_hand") : held.getHoverName().getString();
        RefinedKit.fitted(c.g, name, 194, 399, RefinedKit.Face.UI, 9.5f, 0f, 0xFFF4F1E8, -1, 160);
        if (!held.isEmpty()) {
            boolean dur = held.isDamageableItem();
            double cur = dur ? held.getMaxDamage() - held.getDamageValue() : held.getCount();
            double max = dur ? held.getMaxDamage() : held.getMaxStackSize();
            // The larger of 1 and max guards against a zero max; the fraction is clamped to 0..1.
            float frac = (float) Math.max(0, Math.min(1, cur / Math.max(1, max)));
            RefinedKit.rect(c.g, 194, 405, 160, 1.4f, 0xFFA9B7CC, 0.12f);
            RefinedKit.glow(c.g, 194, 405.7f, 194 + 160 * frac, 405.7f, 1.2f, 0xFF78E2D4, 0.5f);
            RefinedKit.text(c.g, Fmt.exactPair(cur, max), 354, 417, RefinedKit.Face.UI, 7.5f, 0, 0xFFA9B7CC, 1);
        }
        c.g.pose().popPose();
    }

    @Override void stage(Ctx c) {
        GuiGraphics g = c.g;
        float t = c.in(0.22f, 0.55f);
        // Faint leaning light shaft down onto the player, transparent at the top.
        Matrix4f mp = g.pose().last().pose();
        VertexConsumer fv = GuiShapes.buffer(g);
        int floor = RefinedKit.a(0xFF168BFF, 0.1f * t);
        // The top corners sit 108.8 right of the bottom ones (340 * 0.32), so the shaft leans with
        // the plane.
        fv.addVertex(mp, 798.8f, 120, 0).setColor(0x00168BFF);
        fv.addVertex(mp, 690, 460, 0).setColor(floor);
        fv.addVertex(mp, 830, 460, 0).setColor(floor);
        fv.addVertex(mp, 938.8f, 120, 0).setColor(0x00168BFF);
        RefinedKit.line(g, 690, 460, 798.8f, 120, 0.6f, 0xFF63D8FF, 0.08f * t);
        RefinedKit.line(g, 830, 460, 938.8f, 120, 0.6f, 0xFF63D8FF, 0.08f * t);
        // Flattened ring on the floor under the player.
        g.pose().pushPose();
        g.pose().translate(PX, 456, 0);
        // Squashes the ring vertically by 3/26 so it reads as an ellipse on the floor.
        g.pose().scale(1, 0.115384616f, 1);
        RefinedKit.ring(g, 0, 0, 104 * 0.5f, 5.2f, 0xFF63D8FF, 0.22f * t);
        g.pose().popPose();
    }

    @Override void vitals(Ctx c) {
        GuiGraphics g = c.g;
        float t = c.in(0.22f, 0.55f);
        lean(g, 626, 92, 0.22399999f); // the name block leans less than the plane
        RefinedKit.fitted(g, c.name(), 0, 0, RefinedKit.Face.SERIF, 36, 0, RefinedKit.a(0xFFF4F1E8, t), -1, 290);
        RefinedKit.text(g, c.race(), 2, 16, RefinedKit.Face.BODY, 8.5f, 0, RefinedKit.a(0xFF78E2D4, t), -1);
        g.pose().popPose();

        c.eachVital((i, name, cur, max, color) -> {
            // Each row steps down 20 and left 20 * K, so the row origins follow the plane's edge.
            lean(g, 640 - i * 20 * K, 140 + i * 20, K);
            RefinedKit.text(g, name.toUpperCase(Locale.ROOT), 0, -4,
                    RefinedKit.Face.DISPLAY, 6.5f, 1.4f,
                    RefinedKit.a(Palette.mix(color, 0xFFD8F6FF, 0.18f), t), -1);
            RefinedKit.text(g, Fmt.exactPair(cur, max), 230, -4,
                    RefinedKit.Face.UI, 8.5f, 0, RefinedKit.a(0xFFF4F1E8, t), 1);
            RefinedKit.vitalBar(g, 0, 0, 230, 3,
                    (float) Math.max(0, Math.min(1, max <= 0 ? 0 : cur / max)), color, t);
            // Nine ticks split the 230-wide bar into tenths.
            for (int t2 = 1; t2 < 10; t2++)
                RefinedKit.line(g, 230 * t2 / 10f, 4, 230 * t2 / 10f, 5.2f, 0.5f, 0xFFA9B7CC, 0.28f * t);
            RefinedKit.end(g);
            g.pose().popPose();
        });
    }
}
