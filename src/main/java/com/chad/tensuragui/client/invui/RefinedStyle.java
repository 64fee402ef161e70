package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.ui.Fmt;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * One inheritable visual language for the inventory workspace. The shared {@link #draw} owns the frame
 * order (body, header tabs and actions, page modules, stage and vitals); each style supplies the art for
 * those parts. Everything is drawn in the shared board space so it lands on the
 * {@link InventoryWorkspaceLayout} coordinates.
 */
abstract class RefinedStyle {

    // One stateless singleton per visual language.
    private static final RefinedStyle CODEX = new RefinedCodex();
    private static final RefinedStyle FAN = new RefinedFan();
    private static final RefinedStyle SLASH = new RefinedSlash();
    private static final RefinedStyle ASTRAL = new RefinedAstral();
    private static final RefinedStyle CIRCLE = new RefinedCircle();
    private static final RefinedStyle CATALOGUE = new RefinedCatalogue();

    /**
     * Maps each workspace style to its shared instance; any style without its own case, CODEX
     * included, falls back to the codex art.
     */
    static RefinedStyle of(InvUiStyle s) {
        return switch (s) {
            case ORB_FAN -> FAN;
            case SLASH -> SLASH;
            case ASTRAL_MAP -> ASTRAL;
            case MAGIC_CIRCLE -> CIRCLE;
            case CATALOGUE -> CATALOGUE;
            default -> CODEX;
        };
    }

    /** A translatable key resolved to a String at draw time. */
    static String tr(String key) {
        // Resolved on every call, so the text follows the current language without caching.
        return Component.translatable(key).getString();
    }

    // ========================= Per-frame context =========================
    static final class Ctx {
        final GuiGraphics g;
        final InventoryWorkspaceLayout l;
        final SurvivalLayout.View v;
        final RefinedKit.Board b;
        /** Continuous time, computed once per frame. */
        final float t;
        /** Animation time from {@link RefinedKit#ta()}. */
        final float ta;
        /** Mouse re-projected onto the board's coordinate space (hit-tests + traces). */
        float mx, my;

        Ctx(GuiGraphics g, InventoryWorkspaceLayout l, SurvivalLayout.View v) {
            this.g = g;
            this.l = l;
            this.v = v;
            this.b = l.board;
            // Both clocks are read once here so every part of one frame animates from the same
            // instant.
            this.t = RefinedKit.t();
            this.ta = RefinedKit.ta();
        }

        /** Cursor test against a rectangle in board space. */
        boolean over(float x, float y, float w, float h) {
            // Edges are inclusive on all four sides, so a cursor exactly on the right or bottom
            // border still counts as over.
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }

        boolean overCircle(float cx, float cy, float r) {
            // Compares squared distances to avoid a square root; a point on the rim counts as
            // inside.
            return (mx - cx) * (mx - cx) + (my - cy) * (my - cy) <= r * r;
        }

        /** Smooth ease-in over time; held at 1 while {@link RefinedKit#still()} is set. */
        float in(float start, float dur) {
            return RefinedKit.still() ? 1f : RefinedKit.smooth(t, start, dur);
        }

        Player player() {
            return v.player;
        }

        CodexData data() {
            return v.data;
        }

        String name() {
            // Prefers the codex name when data is present and otherwise falls back to the player's
            // display name.
            return (v.data == null ? v.player.getDisplayName() : v.data.name).getString();
        }

        String race() {
            return v.data == null ? "" : v.data.raceName.getString();
        }

        ItemStack held() {
            // v.held is an inventory slot id, read from the live inventory each frame rather than
            // from a copy.
            return v.player.getInventory().getItem(v.held);
        }

        /** Backpack slots (ids 9..35) holding a stack. */
        int packUsed() {
            // Ids 9 to 35 inclusive, 27 slots in all, so the result ranges from 0 to 27; the
            // hotbar and armour ids are not counted.
            int n = 0;
            for (int id = 9; id < 36; id++)
                if (!v.player.getInventory().getItem(id).isEmpty()) {
                    n++;
                }
            return n;
        }

        /** Label/value rows for the stat readout. */
        String[][] stats() {
            return new String[][]{
                    {tr("tensura_gui.inventory.armour"), Integer.toString(v.player.getArmorValue())},
                    {tr("tensura_gui.inventory.attack"), Fmt.dec1(v.player.getAttributeValue(Attributes.ATTACK_DAMAGE))},
                    {tr("tensura_gui.inventory.level"), Integer.toString(v.player.experienceLevel)},
                    {tr("tensura_gui.status.ep_short"), v.data == null ? "--" : Fmt.shortNum(v.data.maxEP)}};
        }

        /** Health, magicule and aura; without data, health falls back to the player's own and the rest read 0. */
        void eachVital(VitalSink sink) {
            String[] path = {"health", "magicule", "aura"};
            // Indices into the codex cur and max arrays for health, magicule and aura, in the same
            // order as path and col.
            int[] idx = {0, 2, 3};
            int[] col = {0xFFE0788C, 0xFF63D8FF, 0xFF78E2D4};
            for (int i = 0; i < 3; i++) {
                // Without data only health has a real source; magicule and aura report 0 of 0, so
                // sinks must tolerate a zero max.
                double c = v.data == null ? (i == 0 ? v.player.getHealth() : 0) : v.data.cur[idx[i]];
                double m = v.data == null ? (i == 0 ? v.player.getMaxHealth() : 0) : v.data.max[idx[i]];
                sink.vital(i, tr("tensura_gui.menu.status." + path[i]), c, m, col[i]);
            }
        }

        /** A stored layout Rect mapped through the board into board units. */
        float[] board(Rect r) {
            // Position goes through the board's mapping, while size is only divided by scale; at
            // scale 2 a 40 by 20 rect becomes 20 by 10 board units.
            return new float[]{b.bx(r.x()), b.by(r.y()), r.w() / b.s(), r.h() / b.s()};
        }
    }

    interface VitalSink {
        void vital(int i, String label, double c, double m, int color);
    }

    // ========================= Contract =========================
    abstract void place(InventoryReferenceLayout layout);

    abstract boolean solid(float x, float y);

    boolean showModel(InventoryPage page) {
        return true;
    }

    /** The bed the board renders over. */
    abstract void body(Ctx c);

    /** A tab in the style's language. */
    abstract void tab(Ctx c, int i, InventoryPage page, float x, float y, float w, float h, boolean sel,
            boolean hover);

    /** Character cards, in the style's hardware. */
    void equipment(Ctx c) {
    }

    void crafting(Ctx c) {
    }

    void pack(Ctx c) {
    }

    void hotbar(Ctx c) {
    }

    void attributes(Ctx c) {
    }

    void inspect(Ctx c) {
    }

    /**
     * Stage/status cards.
     */
    void stage(Ctx c) {
    }

    void vitals(Ctx c) {
    }

    /** Every non-character page frame. */
    void page(Ctx c) {
    }

    /** One header action, in the style's hardware. */
    void action(Ctx c, SurvivalLayout.Entry e, float x, float y, float w, float h, boolean hover) {
        // By default an action is a plain, never selected button labelled with the entry's text.
        button(c, e.label().getString(), x, y, w, h, hover, false);
    }

    /**
     * The backdrop for socket {@code i}, drawn in cell-local board space; {@link #socketAt} applies the
     * translation and scale.
     */
    abstract void socket(GuiGraphics g, InventoryWorkspaceLayout l, int i, RefinedCell cell, boolean sel, boolean hover,
            boolean selForeground);

    // ========================= Shared primitives =========================

    /** A beveled interactive key. */
    static void button(Ctx c, String label, float x, float y, float w, float h, boolean hover, boolean sel) {
        boolean hot = hover || sel;
        // A chamfered outline with 3-unit corner cuts, shared by the fill, glow and edge strokes
        // so they line up exactly.
        float[] oct = RefinedKit.chamfer(x, y, w, h, 3);
        RefinedKit.fillPoly(c.g, oct, hot ? RefinedKit.a(0xFF168BFF, 0.14f) : RefinedKit.a(0xFF020A18, 0.62f));
        if (hot) {
            // Hover glows brighter, at 0.7, than selection alone, at 0.4.
            RefinedKit.glowPoly(c.g, oct, true, 0.7f, 0xFF63D8FF, hover ? 0.7f : 0.4f);
        } else {
            RefinedKit.poly(c.g, oct, true, 0.7f, 0xFFA9B7CC, 0.3f);
        }
        RefinedKit.caps(c.g, label, x + w / 2f, y + h / 2f + 2.6f, 7f, 1.4f, hot ? 0xFFF4F1E8 : 0xFFA9B7CC, 0);
    }

    /**
     * "In hand" zone: the held ItemStack drawn large via {@link InvUiArt#bigItem}, its name, and its
     * durability or stack fill as a bar.
     */
    static void inHand(Ctx c, float x, float y, float w) {
        ItemStack stack = c.held();
        if (!stack.isEmpty()) {
            // Ends the current board batch before the item renders, so the item is not drawn
            // inside half-built board geometry.
            RefinedKit.end(c.g);
            InvUiArt.bigItem(c.g, stack, x + 10f, y - 2f, 1f);
        }
        String name = stack.isEmpty() ? tr("tensura_gui.inventory.empty_hand") : stack.getHoverName().getString();
        RefinedKit.fitted(c.g, name, x + 24f, y, RefinedKit.Face.UI, 9.5f, 0, 0xFFF4F1E8, 0xFFFFFFFF, w - 24f);
        if (!stack.isEmpty()) {
            double max = stack.isDamageableItem() ? stack.getMaxDamage() : stack.getMaxStackSize();
            double cur = stack.isDamageableItem() ? max - stack.getDamageValue() : stack.getCount();
            // Math.max(1, max) keeps the division finite when max is 0, and the clamp keeps the
            // bar fill between 0 and 1.
            float frac = (float) Math.max(0, Math.min(1, cur / Math.max(1, max)));
            RefinedKit.rect(c.g, x + 24f, y + 6f, w - 24f, 1.4f, 0xFFA9B7CC, 0.12f);
            RefinedKit.glow(c.g, x + 24f, y + 6.7f, x + 24f + (w - 24f) * frac, y + 6.7f, 1.2f, 0xFF78E2D4, 0.5f);
            RefinedKit.text(c.g, Fmt.exactPair(cur, max), x + w, y + 18f, RefinedKit.Face.UI, 7.5f, 0, 0xFFA9B7CC, 1);
        }
    }

    /** A titled card: bright board type + muted subtitle. */
    static void title(Ctx c, String head, String sub, float x, float y, float size) {
        RefinedKit.caps(c.g, head, x, y, size, size * 0.13f, 0xFFF4F1E8, 0xFFFFFFFF);
        RefinedKit.caps(c.g, sub, x + 1f, y + 12f, 6.2f, 1.8f, 0xFF788398, 0xFFFFFFFF);
    }

    /** Header identity (title + detail); Catalogue and Astral Map use their own workspace keys. */
    static String titleOf(InvUiStyle s) {
        // Only Catalogue and Astral Map have their own workspace keys; every other style shares
        // the generic inventory title.
        return s != InvUiStyle.CATALOGUE && s != InvUiStyle.ASTRAL_MAP ? tr("tensura_gui.inventory.title")
                : tr("tensura_gui.inventory.workspace." + s.key + ".title");
    }

    static String detailOf(InvUiStyle s) {
        // Every " / " in the resolved text is turned into " · ", so "A / B" reads "A · B".
        return tr(s != InvUiStyle.CATALOGUE && s != InvUiStyle.ASTRAL_MAP ? "tensura_gui.inventory.archive_label"
                : "tensura_gui.inventory.workspace." + s.key + ".detail").replace(" / ", " · ");
    }

    // ========================= Shared frame =========================
    static void draw(GuiGraphics g, InventoryWorkspaceLayout l, SurvivalLayout.View v) {
        // Ctx is built once and shared by every piece; piece() rewrites mx and my for each part.
        RefinedStyle st = of(l.style);
        Ctx c = new Ctx(g, l, v);
        // Each part draws translated to its stored position, with the cursor re-projected into its board space.
        piece(c, LayoutParts.Part.MAIN, () -> st.body(c));
        // header tabs/actions drawn in the style's language
        for (int i = 0; i < l.hits.size(); i++) {
            Hit h = l.hits.get(i);
            piece(c, l.hitPart.get(i), () -> {
                float[] r = c.board(new Rect(h.x(), h.y(), h.w(), h.h()));
                boolean hover = c.over(r[0], r[1], r[2], r[3]);
                // Bounds checks skip hits whose index has no matching page or action entry instead
                // of throwing.
                if (h.kind() == Hit.Kind.TAB && h.index() < InventoryPage.values().length) {
                    st.tab(c, h.index(), InventoryPage.values()[h.index()], r[0], r[1], r[2], r[3],
                            h.index() == v.page.ordinal(), hover);
                } else if (h.kind() == Hit.Kind.ACTION && h.index() < l.actions.size()) {
                    st.action(c, l.actions.get(h.index()), r[0], r[1], r[2], r[3], hover);
                }
            });
        }
        // the page body
        if (v.page == InventoryPage.CHARACTER) {
            piece(c, LayoutParts.Part.EQUIPMENT, () -> st.equipment(c));
            piece(c, LayoutParts.Part.CRAFTING, () -> st.crafting(c));
            piece(c, LayoutParts.Part.PACK, () -> st.pack(c));
            piece(c, LayoutParts.Part.HOTBAR, () -> st.hotbar(c));
            piece(c, LayoutParts.Part.ATTRIBUTES, () -> st.attributes(c));
            piece(c, LayoutParts.Part.INSPECT, () -> st.inspect(c));
        } else
            piece(c, LayoutParts.Part.MAIN, () -> st.page(c));
        // Stage and vitals are drawn last on every page, so they sit above the page content.
        piece(c, LayoutParts.Part.PLAYER, () -> st.stage(c));
        piece(c, LayoutParts.Part.VITALS, () -> st.vitals(c));
    }

    /** Draw one piece: board + pose translated to the part's stored position, cursor re-projected. */
    private static void piece(Ctx c, LayoutParts.Part part, Runnable r) {
        InventoryWorkspaceLayout l = c.l;
        l.parts.plate(part);
        // Offsets are relative to MAIN, so the MAIN part itself is drawn with no translation.
        int ox = l.parts.ox(part) - l.parts.ox(LayoutParts.Part.MAIN);
        int oy = l.parts.oy(part) - l.parts.oy(LayoutParts.Part.MAIN);
        // The cursor is shifted back by the same offset the pose adds, so hit-tests inside a piece
        // use its local board space.
        c.mx = c.b.bx(c.v.mouseX - ox);   // cursor in this piece's board space
        c.my = c.b.by(c.v.mouseY - oy);
        // Two nested pushes, one for the translation and one opened by the board's push; each
        // finally pops one, so the pose stack stays balanced even if drawing throws.
        c.g.pose().pushPose();
        try {
            c.g.pose().translate(ox, oy, 0);
            c.b.push(c.g);
            try {
                r.run();
                // Flushes the style's batched geometry while the piece's transforms are still in
                // effect.
                RefinedKit.end(c.g);
            } finally {
                c.g.pose().popPose();
            }
        } finally {
            c.g.pose().popPose();
        }
    }

    /** Draw socket {@code i}'s backdrop in screen space at the given position, scaled by the board. */
    static void socketAt(GuiGraphics g, InventoryWorkspaceLayout l, int i, float x, float y, boolean sel,
            boolean hover, boolean selForeground) {
        // An index outside the cell array, or a null cell, draws nothing.
        RefinedCell s = i >= 0 && i < l.cells.length ? l.cells[i] : null;
        if (s == null) {
            return;
        }
        g.pose().pushPose();
        try {
            g.pose().translate(x, y, 0);
            g.pose().scale(l.board.s(), l.board.s(), 1);   // board units to screen pixels; cell origin at (0,0)
            of(l.style).socket(g, l, i, s, sel, hover, selForeground);
            RefinedKit.end(g);
        } finally {
            g.pose().popPose();
        }
    }
}
