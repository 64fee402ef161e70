/*
 * Builds and paints six refined creative-inventory layouts, each a nested subclass that works in a
 * fixed 936×486 board. The `of` factory returns one only when the scaled window is large enough;
 * `create` picks the class, and `Codex` also serves `CLASSIC`. On each `place`, the board is
 * refitted and then the subclass's `arrange` seats cells, category hits, search, inspector and
 * hotbar, converting board coordinates to GUI pixels through `gx`, `gy` and `gn`. `drawBack`
 * captures the animation clock and pulse once per frame, then `paint` draws each part inside
 * `piece`, which pushes the board transform and stores the cursor in board space in `mx`/`my` for
 * hover tests. Category, take and inventory controls come last through `controls`, once per hit
 * rect that `arrange` seated.
 */
package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * The six creative-inventory styles, drawn with the shared {@link RefinedKit} primitives. A layout
 * works in a fixed 936&times;486 virtual board that {@link #place} fits to the screen and letterboxes;
 * {@link #gx}/{@link #gy} take that board's coordinates to real GUI pixels for the shared machinery.
 */
abstract class RefinedCreative extends CreativeLayout {

    /** The fitted virtual board (set by {@link #place}), in GUI pixels. */
    protected RefinedKit.Board board = new RefinedKit.Board(0, 0, 1f);
    /** Animation clock and shared pulse, captured at the top of each frame. */
    protected float time;
    protected float pulse;
    /** Cursor in board space, valid while a {@link #piece} runs. */
    protected float mx;
    protected float my;

    /**
     * Forwards the cell count unchanged to `CreativeLayout`; each `arrange` then seats at most
     * `capacity` cells.
     */
    RefinedCreative(int cells) {
        super(cells);
    }

    /** A CreativeLayout for the given {@link InvUiStyle}, or null when the style has none;
     *  it also refuses a screen too small to letterbox the fixed 936x486 board cleanly. */
    static CreativeLayout of(InvUiStyle style, int capacity) {
        Minecraft mc = Minecraft.getInstance();
        // Without a client instance or window there is no size to test, so no layout is offered
        // and the caller gets null.
        if (mc == null || mc.getWindow() == null) return null;
        Window w = mc.getWindow();
        // Too small a screen falls back to the legacy inventory.
        if (w.getGuiScaledWidth() < 800 || InventoryEffects.contentHeight(w.getGuiScaledHeight()) < 420) return null;
        return create(style, capacity);
    }

    /**
     * Maps a style straight to its layout without the screen-size check. `CODEX` and `CLASSIC`
     * share the navigator grid, and any other style yields null, so callers must handle a null
     * result.
     */
    static CreativeLayout create(InvUiStyle style, int N) {
        return switch (style) {
            case ORB_FAN -> new Fan(N);
            case SLASH -> new Slash(N);
            case ASTRAL_MAP -> new Astral(N);
            case MAGIC_CIRCLE -> new Circle(N);
            case CATALOGUE -> new Catalogue(N);
            case CODEX, CLASSIC -> new Codex(N);
            default -> null;
        };
    }

    // ===== Template =======================================================

    /** Re-fits the board for the current letterbox before the subclass places anything. */
    @Override
    protected final void place(View p) {
        // The board is refitted on every `place` call, so a resize updates origin and scale before
        // `arrange` converts any coordinate. `arrange` must come after this line because `gx`,
        // `gy`, `gn`, `cellAt` and `areaAt` all read `board`.
        board = RefinedKit.Board.fit(w, h);
        arrange(p);
    }

    /** Place every page part and the hit rects, in board (virtual) coords. */
    protected abstract void arrange(View p);

    @Override
    public boolean ownSeats() {
        // Returns true for every refined style, since each `arrange` positions its own cells,
        // search field and hotbar through the board-space helpers below.
        return true;
    }

    @Override
    public final void drawBack(GuiGraphics g, View p) {
        // Reading the clock and pulse once here means every part painted in this frame animates
        // from the same instant.
        time = RefinedKit.t();
        pulse = RefinedKit.ta();
        paint(g, p);
    }

    /** Paint the whole page. Scope with {@link #piece}; local coords run 0..936 x 0..486. */
    protected abstract void paint(GuiGraphics g, View p);

    // ===== Coordinates & instancing =======================================

    /** Board x to GUI pixels. */
    int gx(float lx) {
        // Adds the board origin to the scaled coordinate and rounds to a whole pixel. Example:
        // origin (100, 20) at scale 0.8 maps board x 270 to round(100 + 216) = 316.
        return Math.round(board.ox() + lx * board.s());
    }

    int gy(float ly) {
        return Math.round(board.oy() + ly * board.s());
    }

    /**
     * Scales a board length without the origin offset, for widths and heights. Rounding can turn a
     * length under half a GUI pixel into 0.
     */
    int gn(float size) {
        return Math.round(size * board.s());
    }

    /** Board-space pitch that never drops below {@code d} GUI pixels when the board is scaled down. */
    float tight(float d) {
        // Divides only when the board is shrunk. At scale 0.5, tight(24) returns 48 board units,
        // which is 24 GUI pixels on screen; at scale 1 or above, d comes back unchanged.
        return d / Math.min(1f, board.s());
    }

    /** Seat the next item onto a board-space cell. */
    void cellAt(int i, float lx, float ly) {
        // Hands unrounded GUI coordinates to `cellCentre`, unlike `gx`/`gy`, which round.
        cellCentre(i, board.ox() + lx * board.s(), board.oy() + ly * board.s());
    }

    /** A board-space hit rect. */
    Hit hitAt(Hit.Kind kind, int i, float lx, float ly, float w, float h) {
        // The origin is rounded through `gx`/`gy` and the size separately through `gn`, so the far
        // edge can land a pixel away from gx(lx + w).
        return hit(kind, i, gx(lx), gy(ly), gn(w), gn(h));
    }

    /** A board-space hover volume. */
    void areaAt(float lx, float ly, float w, float h) {
        // Both corners are passed as unrounded GUI floats, so the hover volume follows the scaled
        // board exactly.
        area(board.ox() + lx * board.s(), board.oy() + ly * board.s(),
                board.ox() + (lx + w) * board.s(), board.oy() + (ly + h) * board.s());
    }

    /** The shared search bar; the field sits just above its click band. */
    void searchAt(float lx, float ly, float w) {
        part(LayoutParts.Part.SEARCH);
        // The field spans from 12 board units above ly to 5 below it (17 tall), so the given ly
        // sits near the field's lower edge.
        search(gx(lx), gy(ly - 12), gn(w), gn(17));
    }

    /** The custom-drawn hotbar row instanced at a board-space {@code lx/ly} and {@code step}. */
    void hotbarAt(float lx, float ly, float step) {
        part(LayoutParts.Part.HOTBAR);
        // Subtracting 8 GUI pixels turns the board-space slot centre into the row origin
        // `hotbarRow` receives, and `hbx`/`hby` add the 8 back. The step is floored at 17 pixels
        // however far the board shrinks.
        hotbarRow(gx(lx) - 8, gy(ly) - 8, Math.max(17, gn(step)));
    }

    /** Run one part's drawing in board space, then yield to its click-through. */
    void piece(GuiGraphics g, View p, LayoutParts.Part part, Runnable draw) {
        // `begin` runs before the board push and `end` runs after the pop, so the part-level state
        // opened by `begin` encloses all board-space drawing of the part.
        begin(g, p, part);
        board.push(g);
        // The cursor is refreshed per piece so hover tests inside `draw` compare board-space
        // numbers with board-space geometry.
        mx = board.bx(p.mouseX);
        my = board.by(p.mouseY);
        try {
            draw.run();
            // `RefinedKit.end` runs only after a normal return. If `draw` throws, the finally
            // still pops the pose and calls `end(g, p)`, keeping the pose stack and part state
            // balanced.
            RefinedKit.end(g);
        } finally {
            g.pose().popPose();
            end(g, p);
        }
    }

    /** Let one page part draw its own controls, each in board space. */
    void controls(GuiGraphics g, View p,
                  Consumer<float[]> each, Consumer<Hit> use) {
        // Unlike `piece`, no `begin`/`end` pair wraps these. Each hit is drawn inside its own
        // board push, which the finally pops, and `mx`/`my` are recomputed from the same mouse
        // position for every hit.
        eachHit(g, p, (h) -> {
            board.push(g);
            mx = board.bx(p.mouseX);
            my = board.by(p.mouseY);
            try {
                use.accept(h);
                RefinedKit.end(g);
            } finally {
                g.pose().popPose();
            }
        });
    }

    /** The current GUI-pixel hit converted to a local rectangle for shared Refined helpers. */
    float[] box(Hit h) {
        // Maps the hit's top-left corner back through `bx`/`by` and divides its size by the scale.
        // At scale 0.8, an 86×21 GUI hit becomes 107.5×26.25 board units.
        return new float[]{board.bx(h.x()), board.by(h.y()), h.w() / board.s(), h.h() / board.s()};
    }

    /** Cursor in the active part's local space, against a local rectangle from {@link #box}. */
    boolean over(float[] r) {
        // All four edges are inclusive. `r` is {x, y, w, h} as `box` builds it, and `mx`/`my` must
        // already be set by `piece` or `controls`.
        return mx >= r[0] && mx <= r[0] + r[2] && my >= r[1] && my <= r[1] + r[3];
    }

    /** A seated cell's local (board) centre, for drawing inside a cell's piece. */
    float cbx(int i) {
        // Adds 8 GUI pixels to the seated cx before mapping to board space, the same half-slot
        // offset that `hotbarAt` subtracts for the hotbar.
        return board.bx(cx[i] + 8);
    }

    float cby(int i) {
        return board.by(cy[i] + 8);
    }

    /** A hotbar slot's local (board) centre. */
    float hbx(int i) {
        // `hotbarAt` passed a row origin 8 pixels up and left of the first slot centre, so adding
        // 8 to the seated slot position recovers the centre.
        return board.bx(hx[i] + 8);
    }

    float hby(int i) {
        return board.by(hy[i] + 8);
    }

    /** Whether a seated cell has an item to paint (vs an empty slot well). */
    boolean filled(View p, int i) {
        // Scans up to eight panes, and the first pane with cells whose range paneStart to
        // paneStart + paneCells contains i decides. The item index is the offset inside the pane
        // plus that pane's scroll `paneFirst`, and the cell is filled only if this is below
        // `paneItems`. Example: paneStart 96, paneFirst 24 and i 100 give item 28, filled when the
        // pane holds at least 29 items. A cell outside every pane counts as empty.
        for (int k = 0; k < 8; k++) {
            if (paneCells[k] > 0 && i >= paneStart[k] && i < paneStart[k] + paneCells[k])
                return i - paneStart[k] + p.paneFirst[k] < p.paneItems[k];
        }
        return false;
    }

    /** Cursor inside a board-space square of half-size {@code r}, for hover brightening. */
    boolean hover(float lx, float ly, float r) {
        return Math.abs(mx - lx) <= r && Math.abs(my - ly) <= r;
    }

    // ===== Shared page fragments ==========================================

    /** Translated item count of the first pane. */
    static String count(View p) {
        // The item total of pane 0 is passed as the translation argument. The surrounding text
        // comes from the language file.
        return Component.translatable("tensura_gui.inv.count", p.paneItems[0]).getString();
    }

    /** Capitalised source mod for the inspector readout. */
    static String mod(ItemStack s) {
        String ns = BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace();
        // Only the first character of the registry namespace is uppercased. The isEmpty test
        // avoids calling charAt(0) on an empty namespace.
        return ns.isEmpty() ? "" : Character.toUpperCase(ns.charAt(0)) + ns.substring(1);
    }

    static String title(View p) {
        // A searchPane of 0 or more picks that pane's title; a negative searchPane, meaning no
        // active search, falls back to pane 0.
        return p.title(Math.max(0, p.searchPane >= 0 ? p.searchPane : 0)).getString();
    }

    /** The glass search field every style shares, drawn at the seated search rect. */
    void searchChrome(GuiGraphics g, View p) {
        // `searchX`/`searchY`/`searchW`/`searchH` are the seated GUI-pixel rect, so the position
        // goes back through `bx`/`by` and the size is divided by the scale to draw in board space.
        float s = board.s();
        float x = board.bx(searchX), y = board.by(searchY);
        float w = searchW / s, h = searchH / s;
        // Hover is tested inline with the same inclusive edges `over` uses, against the cursor
        // that the enclosing `piece` stored.
        boolean hot = mx >= x && mx <= x + w && my >= y && my <= y + h;
        RefinedKit.rect(g, x, y, w, h, 0xFF020A18, 0.55f);
        // The underline brightness has three levels: focus wins at 0.8, then hover at 0.7, then
        // the idle 0.38.
        RefinedKit.line(g, x, y + h, x + w, y + h, 0.7f, 0xFF63D8FF,
                p.searchFocused ? 0.8f : (hot ? 0.7f : 0.38f));
        RefinedKit.diamond(g, x, y + h, 1.5f, 0xFF63D8FF, 0.6f);
        RefinedKit.diamond(g, x + w, y + h, 1.5f, 0xFF63D8FF, 0.6f);
        // A small ring 8 units in from the left edge and a short diagonal stroke below and right
        // of it form the magnifier glyph. Both are placed relative to the field's vertical middle,
        // so they follow any field height.
        RefinedKit.ring(g, x + 8, y + h / 2f - .5f, 2.7f, 0.9f, 0xFF63D8FF, 0.8f);
        RefinedKit.line(g, x + 10, y + h / 2f + 1.5f, x + 12.5f, y + h / 2f + 4f, 1f, 0xFF63D8FF, 0.8f);
    }

    /** An item sprite centred at a local point, scaled to a nominal pixel size from the 16px art. */
    static void item(GuiGraphics g, ItemStack s, float lx, float ly, float size) {
        // A null or empty stack draws nothing, so callers may pass `p.inspect` or a category icon
        // without checking.
        if (s == null || s.isEmpty()) return;
        // `RefinedKit.end` runs before the art is handed to `InvUiArt`, the same order `piece` and
        // `controls` use after their own drawing.
        RefinedKit.end(g);
        // The sprite is scaled by size over 16, so a request of 64 draws the art at four times its
        // size.
        InvUiArt.bigItem(g, s, lx, ly, size / 16f);
    }

    /** The shared Take button, drawn at a local rect — the solid accent fill or a ghost frame. */
    static void button(GuiGraphics g, String label, float[] r, boolean hot, boolean fill) {
        // `fill` forces the lit look, so the stack button stays highlighted while the one-item
        // button lights only on hover. For a lit button, `hot` only raises the glow alpha from 0.4
        // to 0.7.
        boolean hov = hot || fill;
        // The four corners are cut by 3 board units, and the outline is reused for both the fill
        // and the stroke.
        float[] b = RefinedKit.chamfer(r[0], r[1], r[2], r[3], 3);
        RefinedKit.fillPoly(g, b, hov ? RefinedKit.a(0xFF168BFF, 0.14f) : RefinedKit.a(0xFF020A18, 0.62f));
        if (hov) RefinedKit.glowPoly(g, b, true, .7f, 0xFF63D8FF, hot ? 0.7f : 0.4f);
        else RefinedKit.poly(g, b, true, 0.7f, 0xFFA9B7CC, 0.3f);
        // The label is centred horizontally on the rect and set 2.6 units below the vertical
        // middle.
        RefinedKit.caps(g, label, r[0] + r[2] / 2f, r[1] + r[3] / 2f + 2.6f, 7f, 1.4f,
                hov ? 0xFFF4F1E8 : 0xFFA9B7CC, 0);
    }

    /** Translated string shared by the per-style headers and counts. */
    static String tr(String key) {
        // Resolves the key in the client's current language on each call, so per-frame calls
        // follow a language change.
        return Component.translatable(key).getString();
    }

    // =====================================================================
    // STYLE 6 — CODEX (the navigator grid). Glass window, category rail, a
    // full 15x16 grid with a luminous slot well, a scroll strip, and a holo
    // analysis panel for the inspected item.
    // =====================================================================

    static final class Codex extends RefinedCreative {

        /**
         * COLS by ROWS allows at most 240 cells, fewer when `capacity` is smaller. GX, GY is the
         * board-space centre of the first cell, and PITCH spaces both rows and columns.
         */
        private static final int COLS = 16, ROWS = 15;
        private static final float GX = 270, GY = 116, PITCH = 24;

        Codex(int N) {
            super(N);
        }

        @Override
        protected void arrange(View p) {
            part(LayoutParts.Part.MAIN);
            areaAt(24, 16, 912, 470);
            int i = 0;
            // Cells fill row by row. Once `capacity` is reached the inner loop stops at once, and
            // later rows seat nothing.
            for (int r = 0; r < ROWS; r++)
                for (int cc = 0; cc < COLS && i < capacity; cc++, i++)
                    cellAt(i, GX + cc * PITCH, GY + r * PITCH);
            // `i` is the seated count here, never above `capacity`, and COLS is passed as the row
            // width.
            single(i, COLS);
            searchAt(372, 50, 236);
            part(LayoutParts.Part.CATEGORIES);
            // Twelve category rows are placed 30 units apart from centre y 104, and each hit is 26
            // tall, leaving a 4-unit gap.
            catVisible = 12;
            catStep = 1;
            // Each hit's top is its row centre minus 13, which `paint` turns back into the centre
            // as r[1] + 13.
            for (int r = 0; r < catVisible; r++)
                hitAt(Hit.Kind.CATEGORY, r, 46, 104 + r * 30 - 13, 180, 26);
            hitAt(Hit.Kind.CAT_PREV, 0, 182, 70, 16, 14);
            hitAt(Hit.Kind.CAT_NEXT, 0, 206, 70, 16, 14);
            part(LayoutParts.Part.INSPECT);
            // The inspector hover volume covers the analysis panel and reaches down to the take
            // buttons at y 292.
            areaAt(684, 86, 228, 218);
            hitAt(Hit.Kind.TAKE_ONE, 0, 684, 292, 108, 22);
            hitAt(Hit.Kind.TAKE_STACK, 0, 800, 292, 108, 22);
            hotbarAt(695, 376, 25);
            hitAt(Hit.Kind.INVENTORY, 0, 684, 400, 150, 18);
        }

        @Override
        public boolean solid(double X, double Y) {
            // The whole window, from (24, 16) to the board's right and bottom edges, counts as
            // solid.
            return in(X, Y, gx(24), gy(16), gx(936), gy(486));
        }

        @Override
        protected void paint(GuiGraphics g, View p) {
            piece(g, p, LayoutParts.Part.MAIN, () -> {
                // The window is painted first, so every later element of this part lies on top of
                // it.
                RefinedCodex.window(g, time, 24, 16, 912, 470, tr("tensura_gui.inv.armory").toUpperCase(Locale.ROOT),
                        tr("tensura_gui.inventory.archive_label").replace(" / ", " · "), false);
                RefinedKit.line(g, 240, 84, 240, 470, 0.6f, 0xFF63D8FF, 0.1f);
                RefinedKit.heading(g, title(p).toUpperCase(Locale.ROOT), 258, 94, 384, count(p));
                // junction crosses of the well grid
                float f = RefinedKit.still() ? 1f : RefinedKit.smooth(time, 0.16f, 0.42f);
                // The crosses sit on cell corners. The first cell centre at 270 is half a pitch
                // right of 258, and 116 is half a pitch below 104, so the 16×15 grid needs 17×16
                // junctions, which these inclusive bounds produce.
                for (int r = 0; r <= ROWS; r++) {
                    for (int col = 0; col <= COLS; col++) {
                        float jx = 258 + col * PITCH, jy = 104 + r * PITCH;
                        RefinedKit.rect(g, jx - .3f, jy - 1.5f, .6f, 3f, 0xFF63D8FF, 0.16f * f);
                        RefinedKit.rect(g, jx - 1.5f, jy - .3f, 3f, .6f, 0xFF63D8FF, 0.16f * f);
                    }
                }
                // Loops over every seated cell, but only one pass can paint: a cell must be both
                // hovered and filled.
                for (int i = 0; i < cells; i++) {
                    float cx = cbx(i), cy2 = cby(i);
                    // The hover half-size equals half a pitch, so neighbouring hover squares meet
                    // only on their shared edges.
                    if (!hover(cx, cy2, PITCH / 2f) || !filled(p, i)) continue;
                    g.pose().pushPose();
                    g.pose().translate(cx, cy2, 0);
                    RefinedCodex.well(g, PITCH, true, true, false);
                    g.pose().popPose();
                }
                RefinedKit.line(g, 656, 104, 656, 466, 0.6f, 0xFF63D8FF, 0.12f);
                // `w` is the visible fraction of pane 0 and `q` its scroll position, both taken
                // against the seated cell count.
                float w = p.shown(0, cells), q = p.scrolled(0, cells);
                // The track is 362 units long, and the thumb is never shorter than 8% of it.
                // Example: w 0.25 and q 0.5 give th 90.5 and ty 104 + 271.5 × 0.5 = 239.75.
                float th = 362 * Math.max(0.08f, w), ty = 104 + (362 - th) * q;
                RefinedKit.glow(g, 656, ty, 656, ty + th, 1.1f, 0xFF63D8FF, 0.6f);
                // holo analysis of the inspected item
                ItemStack insp = p.inspect;
                // The analysis panel is drawn whether or not an item is inspected; only the sprite
                // and text below depend on it.
                RefinedCodex.analysis(g, time, 704, 90, 184, 140, RefinedCodex.scanPhase(time, pulse, 9f));
                // With an item, its sprite, name and source line fill the panel. Otherwise a
                // translated hint is shown at the name's position.
                if (insp != null && !insp.isEmpty()) {
                    RefinedKit.halo(g, 796, 160, 52, 52, 0xFF168BFF, 0.10f);
                    item(g, insp, 796, 160, 64);
                    RefinedKit.fitted(g, insp.getHoverName().getString(), 796, 262, RefinedKit.Face.SERIF, 22, 0,
                            0xFFF4F1E8, 0, 210);
                    RefinedKit.text(g, title(p) + " \u00b7 " + mod(insp), 796, 276, RefinedKit.Face.BODY, 7.5f, 0,
                            RefinedKit.a(0xFF63D8FF, 0.85f), 0);
                } else RefinedKit.text(g, tr("tensura_gui.inv.hint.inspect"), 796, 262, RefinedKit.Face.BODY, 8, 0,
                        0xFF788398, 0);
            });
            piece(g, p, LayoutParts.Part.SEARCH, () -> searchChrome(g, p));
            piece(g, p, LayoutParts.Part.HOTBAR, () -> {
                RefinedKit.heading(g, tr("tensura_gui.inv.hotbar"), 684, 352, 224, null);
                // Nine wells, one per hotbar index 0 to 8 of the player's inventory, matching the
                // `held` slot index.
                for (int i = 0; i < 9; i++) {
                    g.pose().pushPose();
                    g.pose().translate(hbx(i), hby(i), 0);
                    // The well arguments are: filled when the slot holds an item, hovered within
                    // 11 units of the centre, and selected when the slot is the held one.
                    RefinedCodex.well(g, 22, !p.player.getInventory().getItem(i).isEmpty(),
                            hover(hbx(i), hby(i), 11), i == p.held);
                    g.pose().popPose();
                }
            });
            controls(g, p, null, h -> {
                float[] r = box(h);
                boolean hot = over(r);
                switch (h.kind()) {
                    case CATEGORY -> {
                        // `catFirst` is the first category on view. Rows past the end of the
                        // category list draw nothing, so a short list leaves the lower rail empty.
                        int pi = p.catFirst + h.index();
                        if (pi >= p.categories.size()) break;
                        // A category reads as active only while pane 0 shows it and no search pane
                        // is active.
                        boolean on = p.paneTab[0] == pi && p.searchPane < 0;
                        // Recovers the row centre from the hit top that `arrange` set at centre
                        // minus 13.
                        float cy = r[1] + 13;
                        if (on) {
                            RefinedKit.hGrad(g, 48, cy - 12, 178, 24, RefinedKit.a(0xFF63D8FF, 0.12f), RefinedKit.a(0xFF63D8FF, 0f));
                            RefinedKit.glow(g, 48, cy - 11, 48, cy + 11, 1.2f, 0xFF63D8FF, 0.9f);
                        } else if (hot) RefinedKit.rect(g, 48, cy - 12, 178, 24, 0xFF63D8FF, 0.04f);
                        item(g, p.categories.get(pi).icon(), 68, cy, 16);
                        RefinedKit.fitted(g, p.categories.get(pi).name().getString(), 84, cy + 3.2f, RefinedKit.Face.UI, 9.5f, 0,
                                RefinedKit.a(on ? 0xFFF4F1E8 : 0xFFA9B7CC, on || hot ? 1f : 0.8f), -1, 138);
                    }
                    case CAT_PREV -> {
                        // The previous arrow appears only after scrolling past the first category.
                        if (p.catFirst > 0)
                            RefinedKit.chevron(g, r[0] + 8, r[1] + 9, 3.5f, -Math.PI / 2, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case CAT_NEXT -> {
                        // The next arrow appears only while categories remain beyond the visible
                        // block.
                        if (p.catFirst + catVisible < p.categories.size())
                            RefinedKit.chevron(g, r[0] + 8, r[1] + 5, 3.5f, Math.PI / 2, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case TAKE_ONE -> button(g, tr("tensura_gui.inv.take_one"), r, hot, false);
                    case TAKE_STACK -> button(g, tr("tensura_gui.inv.take_stack"), r, hot, true);
                    case INVENTORY -> {
                        pageIconAt(g, InventoryPage.CHARACTER, r[0] + 6, r[1] + 9, 10, hot);
                        RefinedKit.text(g, tr("tensura_gui.inv.inventory"), r[0] + 16, r[1] + 12, RefinedKit.Face.UI, 8.5f, 0,
                                hot ? 0xFFF4F1E8 : 0xFFA9B7CC, -1);
                    }
                    default -> {
                    }
                }
            });
        }
    }

    // =====================================================================
    // Page icon for the bespoke inventory-button paths below.
    // =====================================================================

    static void pageIconAt(GuiGraphics g, InventoryPage page, float cx, float cy, float s, boolean hot) {
        RefinedKit.pageIcon(g, page, cx, cy, s, 0xFF63D8FF, hot ? 1f : 0.8f);
    }

    // =====================================================================
    // STYLE 1 — ORB FAN. A fan-shaped dome swept open around the orb; the
    // cells run along the fan arcs and the hotbar sits on the baseline.
    // =====================================================================

    static final class Fan extends RefinedCreative {

        /**
         * OX, OY is the fan's pivot in board space. Cell arcs, category ring, dome fill, scroll
         * arc and arc titles all radiate from it.
         */
        static final float OX = 50f, OY = 446f;
        static final float R_EDGE = 430f;

        /**
         * Holds one {radius, count} pair per ring, rebuilt by `arrange`, so `paint` can draw a
         * guide arc under each ring.
         */
        private final List<float[]> arcs = new ArrayList<>();   // {radius, count}

        Fan(int N) {
            super(N);
        }

        static float px(float r, float a) {
            return RefinedFan.px(r, a);
        }

        static float py(float r, float a) {
            return RefinedFan.py(r, a);
        }

        @Override
        protected void arrange(View p) {
            part(LayoutParts.Part.MAIN);
            areaAt(20f, 20f, 490, 476);

            arcs.clear();
            int i = 0;
            // One pitch serves both along an arc and between arcs. Rings start at radius 166 and
            // stop after 412 or once `capacity` is reached.
            float sp = tight(24);                               // item pitch along an arc
            for (float r = 166; r <= 412 && i < capacity; r += sp) {
                // Counts how many cells fit along an 82-degree arc: arc length r × 1.431 divided
                // by the pitch, floored. At scale 1, radius 166 gives floor(9.9) = 9 cells and
                // radius 190 gives 11.
                int cn = (int) Math.floor(Math.toRadians(82) * r / sp);
                arcs.add(new float[]{r, cn});
                for (int k = 0; k < cn && i < capacity; k++, i++) {
                    // Each cell sits in the middle of an equal slice of the 4-to-86-degree span.
                    // With 9 cells the slices are 9.11 degrees wide and the first centre is at
                    // 8.56.
                    float a = 4 + (k + 0.5f) * 82 / cn;
                    cellAt(i, px(r, a), py(r, a));
                }
            }
            // The first ring's count is passed as the row width, or 9 when no ring was made.
            single(i, arcs.isEmpty() ? 9 : (int) arcs.get(0)[1]);

            part(LayoutParts.Part.CATEGORIES);
            catVisible = 10;
            catStep = 1;
            for (int r = 0; r < catVisible; r++) {
                // Ten category hits sit on a radius-134 ring just inside the first cell ring,
                // spaced 8.77 degrees from 5.5, so the last is at 84.43.
                float a = 5.5f + r * 8.77f, pr = 134;
                hitAt(Hit.Kind.CATEGORY, r, px(pr, a) - 7, py(pr, a) - 7, 14, 14);
            }
            hitAt(Hit.Kind.CAT_PREV, 0, 31, 320, 16, 14);
            hitAt(Hit.Kind.CAT_NEXT, 0, 31, 336, 16, 14);

            searchAt(112, 470, 220);
            hotbarAt(560, 446, 27);
            hitAt(Hit.Kind.INVENTORY, 0, 808, 434, 110, 24);
        }

        @Override
        public boolean solid(double X, double Y) {
            // The dome and category geometry are tested in board space by a fresh `RefinedFan`.
            float lx = board.bx(X), ly = board.by(Y);
            // The hotbar strip from board x 540 to the right edge is added in GUI pixels through
            // `gx`/`gy`.
            return new RefinedFan().solid(lx, ly) || onHit(X, Y)
                    || in(X, Y, gx(540), gy(432), gx(936), gy(460));
        }

        @Override
        protected void paint(GuiGraphics g, View p) {
            piece(g, p, LayoutParts.Part.MAIN, () -> {
                // dome fill; the rim comes from RefinedFan
                float beam = RefinedFan.sweep(time);
                double start = Math.PI / 2 - Math.toRadians(beam), end = Math.PI / 2;
                Draw.annulus(g, OX, OY, 0, 301, start, end,
                        RefinedKit.a(0xFF0C1C30, 0.94f), RefinedKit.a(0xFF060F1C, 0.93f));
                Draw.annulus(g, OX, OY, 301, R_EDGE, start, end,
                        RefinedKit.a(0xFF060F1C, 0.93f), RefinedKit.a(0xFF040B16, 0.90f));
                RefinedKit.arc(g, OX, OY, 152, 0.6f, RefinedFan.ca(beam), 0, 0xFF63D8FF, 0.10f);
                for (float[] r : arcs) {
                    // The guide arcs are capped at 86 degrees, the end of the last cell slice, so
                    // they stop there even when the beam sweeps further.
                    RefinedKit.arc(g, OX, OY, r[0], .6f, RefinedFan.ca(Math.min(beam, 86)), RefinedFan.ca(4), 0xFF63D8FF, 0.05f);
                }
                RefinedFan.rim(g, time, pulse, beam);

                // scrollbar along the rim
                float w = p.shown(0, cells), q = p.scrolled(0, cells);
                // The scroll arc is drawn only while part of pane 0 is hidden.
                if (w < 1f) {
                    RefinedKit.arc(g, OX, OY, R_EDGE + 5, 1f, RefinedFan.ca(86), RefinedFan.ca(4), 0xFF63D8FF, 0.15f);
                    // The thumb spans 82 degrees times the visible fraction, never under 6%.
                    // Because s0 uses 1 − q, q 1 puts the thumb against 4 degrees and q 0 puts it
                    // against 86. Example: w 0.5 and q 0.25 give sweep 41 and s0 = 4 + 41 × 0.75 =
                    // 34.75.
                    float sweep = 82f * Math.max(0.06f, w), s0 = 4f + (82f - sweep) * (1f - q);
                    RefinedKit.glowArc(g, OX, OY, R_EDGE + 5, 1.2f, RefinedFan.ca(s0 + sweep), RefinedFan.ca(s0),
                            0xFF63D8FF, 0.6f);
                }
                // cells
                for (int i = 0; i < cells; i++) {
                    if (!filled(p, i)) continue;
                    float cx = cbx(i), cy2 = cby(i);
                    // The cell's angle from the pivot, in degrees, with y flipped because screen y
                    // grows downward, so it lines up with the sweep angle.
                    float ang = (float) Math.toDegrees(Math.atan2(OY - cy2, cx - OX));
                    // `lit` eases from dark to full as `beam` crosses the 8-degree band around the
                    // cell's angle, so cells light up as the sweep passes them.
                    float lit = RefinedKit.still() ? 1f : RefinedKit.smooth(beam, ang - 4, ang + 4);
                    // Hover is a circle of radius 11 around the cell centre, matching the round
                    // cell disc rather than a square.
                    boolean hot = Math.hypot(mx - cx, my - cy2) <= 11;
                    RefinedKit.disc(g, cx, cy2, 10.5f, RefinedKit.a(0xFF030A14, 0.7f * lit));
                    if (hot) RefinedKit.glowRing(g, cx, cy2, 10.5f, 0.7f, 0xFF63D8FF, 0.8f);
                    else RefinedKit.ring(g, cx, cy2, 10.5f, 0.6f, 0xFF63D8FF, 0.10f * lit);
                }
                // orb
                RefinedFan.orb(g, time, pulse, p.player.experienceLevel, 0);
                // titles along the arc
                float tk = RefinedKit.still() ? 1f : RefinedKit.smooth(time, 0.3f, 0.55f);
                RefinedKit.arcText(g, title(p).toUpperCase(Locale.ROOT), OX, OY, 446, RefinedFan.ca(62), RefinedKit.Face.DISPLAY, 12, 3f,
                        RefinedKit.a(0xFFF4F1E8, tk), false);
                RefinedKit.arcText(g, count(p).toUpperCase(Locale.ROOT), OX, OY, 446, RefinedFan.ca(30), RefinedKit.Face.DISPLAY, 6.5f, 1.8f,
                        RefinedKit.a(0xFF63D8FF, tk), false);
                // The baseline runs from the fan's foot to the board's right edge at the hotbar's
                // y of 446.
                RefinedKit.line(g, 480, 446, 936, 446, 0.6f, 0xFF63D8FF, 0.2f);
            });
            piece(g, p, LayoutParts.Part.SEARCH, () -> searchChrome(g, p));
            piece(g, p, LayoutParts.Part.HOTBAR, () -> {
                // The label is anchored 12 units left of the first hotbar slot, so it follows the
                // seated row.
                RefinedKit.caps(g, tr("tensura_gui.inv.hotbar"), hbx(0) - 12, 426, 6.5f, 1.6f, 0xFF788398, -1);
                for (int i = 0; i < 9; i++) {
                    float cx = hbx(i), cy2 = hby(i);
                    boolean hot = Math.hypot(mx - cx, my - cy2) <= 12;
                    boolean on = i == p.held;
                    RefinedKit.disc(g, cx, cy2, 11.5f, RefinedKit.a(0xFF030A14, 0.92f));
                    // Hover takes priority over held for the tint: only a held slot that is not
                    // hovered gets the pale ring colour.
                    if (hot || on)
                        RefinedKit.glowRing(g, cx, cy2, 11.5f, 0.7f, on && !hot ? 0xFFD8F6FF : 0xFF63D8FF, 0.75f);
                    else RefinedKit.ring(g, cx, cy2, 11.5f, 0.6f, 0xFF63D8FF, 0.3f);
                }
            });
            controls(g, p, null, h -> {
                float[] r = box(h);
                boolean hot = over(r);
                switch (h.kind()) {
                    case CATEGORY -> {
                        int pi = p.catFirst + h.index();
                        if (pi >= p.categories.size()) break;
                        boolean on = p.paneTab[0] == pi && p.searchPane < 0;
                        // Centre of the 14×14 hit, which `arrange` placed around each point on the
                        // radius-134 ring.
                        float cx = r[0] + r[2] / 2, cy = r[1] + r[3] / 2;
                        RefinedKit.disc(g, cx, cy, 9.5f, on ? RefinedKit.a(0xFF168BFF, 0.25f) : RefinedKit.a(0xFF040C18, 0.9f));
                        if (on || hot) RefinedKit.glowRing(g, cx, cy, 9.5f, 0.8f, 0xFF63D8FF, on ? 0.85f : 0.6f);
                        else RefinedKit.ring(g, cx, cy, 9.5f, 0.6f, 0xFF63D8FF, 0.28f);
                        item(g, p.categories.get(pi).icon(), cx, cy, 12);
                    }
                    case CAT_PREV -> {
                        if (p.catFirst > 0)
                            RefinedKit.chevron(g, r[0] + 8, r[1] + 9, 3.5f, -Math.PI / 2, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case CAT_NEXT -> {
                        if (p.catFirst + catVisible < p.categories.size())
                            RefinedKit.chevron(g, r[0] + 8, r[1] + 5, 3.5f, Math.PI / 2, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case INVENTORY -> {
                        // The disc centre is 12 units into the hit rect's top-left corner, and the
                        // label starts 18 units to its right.
                        float cx = r[0] + 12, cy2 = r[1] + 12;
                        RefinedKit.disc(g, cx, cy2, 11.5f, RefinedKit.a(0xFF030A14, 0.92f));
                        RefinedKit.ring(g, cx, cy2, 11.5f, 0.6f, 0xFF63D8FF, hot ? 0.7f : 0.3f);
                        pageIconAt(g, InventoryPage.CHARACTER, cx, cy2, 11, hot);
                        RefinedKit.text(g, tr("tensura_gui.inv.inventory"), cx + 18, cy2 + 3, RefinedKit.Face.UI, 8.5f, 0, hot ? 0xFFF4F1E8 : 0xFFA9B7CC, -1);
                    }
                    default -> {
                    }
                }
            });
        }
    }

    // =====================================================================
    // STYLE 2 — SLASH. Prismatic straight-cut rows. The item grid is sheared
    // square cells; the inspector is a leaning glass card; the categories
    // are slash tabs down the left. Same controls as style 1, diagonal geometry.
    // =====================================================================

    static final class Slash extends RefinedCreative {

        private int rows;
        /**
         * Shear factor shared by the cell matrix, the inspector card lean and the take buttons.
         */
        static final float K = 0.32f;

        Slash(int N) {
            super(N);
        }

        /** x position along the slash, delegated to RefinedSlash.X so drawing and mouse mapping agree. */
        static float X(float ux, float uy) {
            // Drawing and hit seating both go through this one function, so they stay in step.
            return RefinedSlash.X(ux, uy);
        }

        @Override
        protected void arrange(View p) {
            part(LayoutParts.Part.MAIN);
            // The main hover area reaches right to where the slash crosses x 470 at the top of the
            // board.
            areaAt(0, 0, X(470, 0), 496);
            // Sixteen rows of nine columns, so at most 144 cells.
            rows = 16;
            int i = 0;
            for (int r = 0; r < rows; r++) {
                // Rows are 24.5 units apart from y 88 and columns 26.5 apart from x 210. `X` then
                // moves each column position by its row's y to follow the slash.
                float uy = 88 + r * 24.5f;
                for (int cc = 0; cc < 9 && i < capacity; cc++, i++) {
                    float ux = 210 + cc * 26.5f;
                    cellAt(i, X(ux, uy), uy);
                }
            }
            single(i, 9);
            searchAt(X(196, 40), 40, 244);

            // left: slash category tabs, paged by prev/next below them
            part(LayoutParts.Part.CATEGORIES);
            catVisible = 12;
            catStep = 1;
            for (int r = 0; r < catVisible; r++) {
                // Tab rows are 27 apart starting at y 92, so the prev/next row below them lands at
                // 92 + 12 × 27 = 416.
                float uy = 92 + r * 27;
                // The left edge is taken at the tab's bottom (uy + 10) and the right edge at its
                // top (uy − 13), so the upright hit rect spans the slanted tab.
                hitAt(Hit.Kind.CATEGORY, r, X(-28, uy + 10), uy - 13, X(184, uy - 13) - X(-28, uy + 10), 23);
            }
            float ny = 92 + catVisible * 27;
            hitAt(Hit.Kind.CAT_PREV, 0, X(0, ny), ny - 8, 16, 14);
            hitAt(Hit.Kind.CAT_NEXT, 0, X(24, ny), ny - 8, 16, 14);

            // right: glass inspector card
            part(LayoutParts.Part.INSPECT);
            areaAt(640, 110, 300, 266);
            hitAt(Hit.Kind.TAKE_ONE, 0, 672, 346, 116, 22);
            hitAt(Hit.Kind.TAKE_STACK, 0, 792, 346, 116, 22);

            // bottom: hotbar + inventory
            hotbarAt(660, 446, 27);
            hitAt(Hit.Kind.INVENTORY, 0, 654, 468, 120, 18);
        }

        @Override
        public boolean solid(double X, double Y) {
            float lx = board.bx(X), ly = board.by(Y);
            // The slash shape is tested by a fresh `RefinedSlash` in board space. The inspector
            // column from x 640 is added as a board-space rectangle reaching the bottom.
            return new RefinedSlash().solid(lx, ly) || onHit(X, Y)
                    || (lx >= 640 && lx <= 940 && ly >= 110 && ly <= 486);
        }

        private static void cell(GuiGraphics g, float cx, float cy, float s, boolean filled, boolean hot, boolean on) {
            g.pose().pushPose();
            g.pose().translate(cx, cy, 0);
            // On a fresh matrix, m10(−K) gives x' = x − K × y. For size 24 the top edge shifts
            // 3.84 right and the bottom edge 3.84 left of the centre.
            g.pose().last().pose().mul(new Matrix4f().m10(-K));   // shear every cell like the slash beam
            RefinedKit.vGrad(g, -s / 2, -s / 2, s, s, RefinedKit.a(0xFF020812, 0.80f), RefinedKit.a(0xFF0A1828, 0.80f));
            float[] sq = RefinedKit.rectPts(-s / 2 + .5f, -s / 2 + .5f, s - 1, s - 1);
            if (hot || on) RefinedKit.glowPoly(g, sq, true, 0.7f, on && !hot ? 0xFFD8F6FF : 0xFF63D8FF, 0.75f);
            else {
                RefinedKit.poly(g, sq, true, 0.6f, 0xFF63D8FF, filled ? 0.22f : 0.12f);
                RefinedKit.line(g, -s / 2 + 1, -s / 2 + .5f, s / 2 - 1, -s / 2 + .5f, 0.6f, 0xFF63D8FF, filled ? 0.35f : 0.20f);
            }
            // `RefinedKit.end` runs while the shear is still pushed, the same order `piece` uses
            // before its pop.
            RefinedKit.end(g);
            g.pose().popPose();
        }

        @Override
        protected void paint(GuiGraphics g, View p) {
            piece(g, p, LayoutParts.Part.MAIN, () -> {
                // The slab comes first, so the heading and cells are drawn over it.
                RefinedSlash.slabAt(g, time, pulse);
                // `shear` is balanced by the explicit `popPose` after the heading, so only the
                // heading is drawn sheared.
                RefinedSlash.shear(g);
                // The count here is the bare number of pane-0 items, left off entirely when the
                // pane is empty.
                RefinedKit.heading(g, title(p).toUpperCase(Locale.ROOT), 196, 62, 244, p.paneItems[0] > 0 ? Integer.toString(p.paneItems[0]) : null);
                g.pose().popPose();

                for (int i = 0; i < cells; i++) {
                    float cx = cbx(i), cy2 = cby(i);
                    // Hover compares cursor and cell along the axis from `RefinedSlash.U` plus
                    // plain y, within 12 units each, so the hot zone follows the slant.
                    float u = RefinedSlash.U(mx, my), cu = RefinedSlash.U(cx, cy2);
                    boolean hot = Math.abs(u - cu) <= 12 && Math.abs(my - cy2) <= 12;
                    // Empty cells draw nothing, so `hot` is only used when a filled cell is drawn.
                    if (filled(p, i)) cell(g, cx, cy2, 24, true, hot, false);
                }

                // inspector card, leaned like the beam
                ItemStack insp = p.inspect;
                // `lean` is balanced by the `popPose` a few lines down, after `RefinedKit.end`.
                // Only the card frame is leaned; the sprite is drawn upright afterwards.
                RefinedSlash.lean(g, 770, 200, K);
                RefinedKit.fillPoly(g, RefinedKit.rectPts(-84, -76, 168, 152), RefinedKit.a(0xFF030A16, 0.6f));
                // The two open three-point strokes are corner brackets: top-left here,
                // bottom-right on the next line.
                RefinedKit.glowPoly(g, new float[]{-84, -60, -84, -76, -68, -76}, false, 0.8f, 0xFF63D8FF, 0.6f);
                RefinedKit.glowPoly(g, new float[]{68, 76, 84, 76, 84, 60}, false, 0.8f, 0xFF63D8FF, 0.6f);
                RefinedKit.poly(g, RefinedKit.rectPts(-84, -76, 168, 152), true, 0.6f, 0xFF63D8FF, 0.12f);
                RefinedKit.end(g);
                g.pose().popPose();
                if (insp != null && !insp.isEmpty()) {
                    RefinedKit.halo(g, 770, 200, 70, 70, 0xFF168BFF, 0.10f);
                    item(g, insp, 770, 200, 64);
                    // The name and source line get a gentler lean of 0.7 K around their own
                    // anchor, popped right after the two text calls.
                    RefinedSlash.lean(g, 690, 318, K * 0.7f);
                    RefinedKit.fitted(g, insp.getHoverName().getString(), 0, 0, RefinedKit.Face.SERIF, 30, 0, 0xFFF4F1E8, -1, 230);
                    RefinedKit.text(g, title(p) + " \u00b7 " + mod(insp), 2, 15, RefinedKit.Face.BODY, 7.5f, 0, 0xFF63D8FF, -1);
                    g.pose().popPose();
                } else RefinedKit.text(g, tr("tensura_gui.inv.hint.inspect"), 770, 204, RefinedKit.Face.BODY, 8, 0, 0xFF788398, 0);
            });
            piece(g, p, LayoutParts.Part.SEARCH, () -> searchChrome(g, p));
            piece(g, p, LayoutParts.Part.HOTBAR, () -> {
                RefinedKit.caps(g, tr("tensura_gui.inv.hotbar"), hbx(0) - 8, hby(0) - 20, 6.5f, 1.6f, 0xFF788398, -1);
                for (int i = 0; i < 9; i++)
                    cell(g, hbx(i), hby(i), 24, !p.player.getInventory().getItem(i).isEmpty(), hover(hbx(i), hby(i), 12), i == p.held);
            });
            controls(g, p, null, h -> {
                float[] r = box(h);
                boolean hot = over(r);
                switch (h.kind()) {
                    case CATEGORY -> {
                        int pi = p.catFirst + h.index();
                        if (pi >= p.categories.size()) break;
                        boolean on = p.paneTab[0] == pi && p.searchPane < 0;
                        float cy = r[1] + 13;
                        // The tab background and caption are drawn sheared about board space. The
                        // pose is popped before the icon, so the sprite stays upright.
                        RefinedSlash.shear(g);
                        if (on) {
                            float gx = -28;
                            RefinedKit.hGrad(g, gx, cy - 13, 212, 23, RefinedKit.a(0xFF63D8FF, 0.16f), RefinedKit.a(0xFF63D8FF, 0));
                            RefinedKit.glow(g, gx, cy - 13, gx, cy + 10, 1.2f, 0xFF63D8FF, 0.9f);
                        } else if (hot) RefinedKit.rect(g, -28, cy - 13, 212, 23, 0xFF63D8FF, 0.04f);
                        RefinedKit.caps(g, p.categories.get(pi).name().getString(), -14, cy + 2, 7.5f, 1.4f,
                                RefinedKit.a(on ? 0xFFF4F1E8 : 0xFFA9B7CC, on || hot ? 1f : 0.72f), -1);
                        RefinedKit.end(g);
                        g.pose().popPose();
                        // The icon goes at the unsheared slash position for x 170 on its row, so
                        // it tracks the slanted tab without being distorted.
                        item(g, p.categories.get(pi).icon(), X(170, cy - 2), cy - 2, 16);
                    }
                    case CAT_PREV -> {
                        if (p.catFirst > 0)
                            RefinedKit.chevron(g, r[0] + 8, r[1] + 9, 3.5f, -Math.PI / 2, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case CAT_NEXT -> {
                        if (p.catFirst + catVisible < p.categories.size())
                            RefinedKit.chevron(g, r[0] + 8, r[1] + 5, 3.5f, Math.PI / 2, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case TAKE_ONE, TAKE_STACK -> {
                        // Slash draws its own leaned take buttons instead of `button`. The stack
                        // button is always lit, and the one-item button only on hover.
                        boolean fill = h.kind() == Hit.Kind.TAKE_STACK;
                        boolean lit = fill || hot;
                        // The lean pivots at the rect's bottom-left, 8 units in. The box is drawn
                        // upward from there (y from −r[3] to 0) and is 8 units narrower than the
                        // hit.
                        RefinedSlash.lean(g, r[0] + 8, r[1] + r[3], K);
                        float[] b = RefinedKit.rectPts(0, -r[3], r[2] - 8, r[3]);
                        RefinedKit.fillPoly(g, b, lit ? RefinedKit.a(0xFF168BFF, 0.14f) : RefinedKit.a(0xFF020A18, 0.60f));
                        if (lit) RefinedKit.glowPoly(g, b, true, .7f, 0xFF63D8FF, hot ? 0.7f : 0.45f);
                        else RefinedKit.poly(g, b, true, 0.7f, 0xFFA9B7CC, 0.3f);
                        RefinedKit.caps(g, tr(fill ? "tensura_gui.inv.take_stack" : "tensura_gui.inv.take_one"), (r[2] - 8) / 2, -r[3] / 2 + 2.6f, 7f, 1.4f, lit ? 0xFFF4F1E8 : 0xFFA9B7CC, 0);
                        g.pose().popPose();
                    }
                    case INVENTORY -> {
                        pageIconAt(g, InventoryPage.CHARACTER, r[0] + 8, r[1] + 9, 10, hot);
                        RefinedKit.text(g, tr("tensura_gui.inv.inventory"), r[0] + 18, r[1] + 12, RefinedKit.Face.UI, 8.5f, 0, hot ? 0xFFF4F1E8 : 0xFFA9B7CC, -1);
                    }
                    default -> {
                    }
                }
            });
        }
    }

    // =====================================================================
    // STYLE 3 — ASTRAL MAP. A nebula of drifting stars on a clean void, with
    // a thin constellation of category nodes. Hovering a star brightens it;
    // the active category node draws a faint thread to the core.
    // =====================================================================

    static final class Astral extends RefinedCreative {

        /**
         * GX, GY is the galaxy centre: the spiral of cells, the solid disc and the category
         * threads all use it.
         */
        static final float GX = 560, GY = 258;
        /**
         * Two columns of five nodes, left and right of the galaxy. `paint` links each column as
         * its own chain.
         */
        private static final float[][] NODES = {{96, 104}, {226, 150}, {110, 246}, {238, 330}, {104, 412},
                {866, 100}, {818, 196}, {890, 284}, {818, 368}, {880, 448}};

        Astral(int N) {
            super(N);
        }

        @Override
        protected void arrange(View p) {
            part(LayoutParts.Part.MAIN);
            areaAt(345, 43, 430, 430);

            int i = 0;
            float TIGHT = tight(14.5f);
            // A golden-angle spiral with radius TIGHT × sqrt(j), kept while within 203. At scale
            // 1, TIGHT is 14.5 and j runs to 196, since 14.5 × 14 = 203 exactly.
            for (int j = 1; TIGHT * Math.sqrt(j) <= 203 && i < capacity; j++) {
                double r = TIGHT * Math.sqrt(j);
                // Each successive cell turns 137.508 degrees, so none line up radially.
                double a = Math.toRadians(j * 137.508);           // golden-angle distribution
                cellAt(i, GX + (float) (Math.cos(a) * r), GY + (float) (Math.sin(a) * r));
                i++;
            }
            single(i, 14);

            searchAt(40, 40, 200);

            part(LayoutParts.Part.CATEGORIES);
            // One category hit per node, so paging moves ten categories over the fixed nodes.
            catVisible = NODES.length;
            catStep = 1;
            for (int r = 0; r < NODES.length; r++)
                hitAt(Hit.Kind.CATEGORY, r, NODES[r][0] - 15, NODES[r][1] - 15, 30, 30);
            hitAt(Hit.Kind.CAT_PREV, 0, 40, 60, 16, 14);
            hitAt(Hit.Kind.CAT_NEXT, 0, 62, 60, 16, 14);

            hotbarAt(456, 478, 26);
            hitAt(Hit.Kind.INVENTORY, 0, 700, 466, 120, 24);
        }

        @Override
        public boolean solid(double X, double Y) {
            float lx = board.bx(X), ly = board.by(Y);
            // The solid disc, radius 215, is slightly wider than the 203 spiral limit. The hotbar
            // band below y 462 is also solid.
            return Math.hypot(lx - GX, ly - GY) <= 215 || onHit(X, Y) || (ly >= 462 && lx >= 420 && lx <= 830);
        }

        @Override
        protected void paint(GuiGraphics g, View p) {
            piece(g, p, LayoutParts.Part.MAIN, () -> {
                RefinedAstral.skyAt(g, time, pulse, GX, GY);

                // The arms rotate with the shared pulse and hold still when motion is reduced.
                float spin = RefinedKit.still() ? 0 : pulse * 0.02f;

                // galaxy
                float orbIn = RefinedKit.still() ? 1f : RefinedKit.smooth(time, 0, 0.35f);
                RefinedKit.halo(g, GX, GY, 120, 120, 0xFF168BFF, 0.14f * orbIn);
                // Two arms offset by pi, each of 90 particles. The radius grows 2.2 per step from
                // 18 to 213.8, with a hashed jitter of up to ±5 on each axis.
                for (int arm = 0; arm < 2; arm++) {
                    for (int k = 0; k < 90; k++) {
                        double a = spin + arm * Math.PI + k * 0.07;
                        float rr = 18 + k * 2.2f;
                        float px = GX + (float) Math.cos(a) * rr + (RefinedKit.hash(k * 31 + arm * 7) - 0.5f) * 10;
                        float py = GY + (float) Math.sin(a) * rr + (RefinedKit.hash(k * 17 + arm) - 0.5f) * 10;
                        // The alpha fades with the particle index, so the outer particles are
                        // dimmest.
                        RefinedKit.disc(g, px, py, 0.7f, RefinedKit.a(0xFF63D8FF, 0.18f * (1 - k / 100f) * orbIn));
                    }
                }

                // items as stars
                for (int i = 0; i < cells; i++) {
                    if (!filled(p, i)) continue;
                    float cx = cbx(i), cy = cby(i);
                    float d = (float) Math.hypot(cx - GX, cy - GY);
                    // Stars reveal from the centre outward. The fade window shifts later by up to
                    // 0.35 in proportion to distance over 205; for example, d 102.5 fades between
                    // 0.255 and 0.375.
                    float on = RefinedKit.still() ? 1f : RefinedKit.smooth(time, 0.08f + d / 205 * .35f, 0.20f + d / 205 * .35f);
                    // A hovered star within 11 units is drawn full and lit. Every other filled
                    // cell is a dim dot at the reveal alpha.
                    if (Math.hypot(mx - cx, my - cy) <= 11) {
                        g.pose().pushPose();
                        g.pose().translate(cx, cy, 0);
                        RefinedAstral.star(g, 12, true, true, false, 1f);
                        g.pose().popPose();
                    } else RefinedKit.dot(g, cx, cy, 2f, 0xFF63D8FF, 0.12f * on);
                }

                // titles
                float tk = RefinedKit.still() ? 1f : RefinedKit.smooth(time, 0.2f, 0.45f);
                RefinedKit.caps(g, title(p), GX, 30, 13, 2.6f, RefinedKit.a(0xFFF4F1E8, tk), 0);
                RefinedKit.text(g, count(p), GX, 43, RefinedKit.Face.BODY, 7.5f, 0, RefinedKit.a(0xFF63D8FF, tk), 0);

                // category constellation
                float lk = RefinedKit.still() ? 1f : RefinedKit.smooth(time, 0.25f, 0.55f);
                // Links nodes 0 to 4 as one chain.
                for (int i = 1; i < 5; i++)
                    RefinedKit.line(g, NODES[i - 1][0], NODES[i - 1][1], NODES[i][0], NODES[i][1], 0.6f, 0xFF63D8FF, 0.15f * lk);
                // Starting the second chain at 6 skips a link from node 4 to node 5 across the
                // map, linking only nodes 5 to 9.
                for (int i = 6; i < 10; i++)
                    RefinedKit.line(g, NODES[i - 1][0], NODES[i - 1][1], NODES[i][0], NODES[i][1], 0.6f, 0xFF63D8FF, 0.15f * lk);
                // `hot` here is the active category's node index relative to `catFirst`, not
                // hover. Out-of-range values draw no thread.
                int hot = p.paneTab[0] - p.catFirst;
                // A dashed thread to the core: 15 segments, each covering 1/30 of the way, with
                // the gap between them left undrawn.
                if (hot >= 0 && hot < NODES.length && p.searchPane < 0)
                    for (int s = 0; s < 30; s += 2)
                        RefinedKit.line(g, RefinedKit.lerp(NODES[hot][0], GX, s / 30f), RefinedKit.lerp(NODES[hot][1], GY, s / 30f),
                                RefinedKit.lerp(NODES[hot][0], GX, (s + 1) / 30f), RefinedKit.lerp(NODES[hot][1], GY, (s + 1) / 30f), 0.6f, 0xFF63D8FF, 0.1f * lk);
            });
            piece(g, p, LayoutParts.Part.SEARCH, () -> searchChrome(g, p));
            piece(g, p, LayoutParts.Part.HOTBAR, () -> {
                // The rule runs 16 units past the outer slots, along the hotbar's centre line.
                RefinedKit.line(g, hbx(0) - 16, hby(0), hbx(8) + 16, hby(0), 0.6f, 0xFF63D8FF, 0.14f);
                RefinedKit.caps(g, tr("tensura_gui.inv.hotbar"), hbx(0) - 20, hby(0) + 4, 6.5f, 1.6f, 0xFF788398, 1);
                for (int i = 0; i < 9; i++) {
                    g.pose().pushPose();
                    g.pose().translate(hbx(i), hby(i), 0);
                    RefinedAstral.star(g, 11, !p.player.getInventory().getItem(i).isEmpty(), Math.hypot(mx - hbx(i), my - hby(i)) <= 11, i == p.held, 1f);
                    g.pose().popPose();
                }
            });
            controls(g, p, null, h -> {
                float[] r = box(h);
                boolean hot = over(r);
                switch (h.kind()) {
                    case CATEGORY -> {
                        int pi = p.catFirst + h.index();
                        if (pi >= p.categories.size()) break;
                        boolean on = p.paneTab[0] == pi && p.searchPane < 0;
                        float cx = r[0] + r[2] / 2, cy = r[1] + r[3] / 2;
                        // Each node's galaxy gets a phase of 1.3 per index, so the nodes do not
                        // animate in lockstep.
                        RefinedAstral.galaxyAt(g, pulse, cx, cy, 13, on, hot, h.index() * 1.3f);
                        item(g, p.categories.get(pi).icon(), cx, cy, 14);
                        RefinedKit.fitted(g, p.categories.get(pi).name().getString(), cx, cy + 28, RefinedKit.Face.UI, 8.5f, 0,
                                RefinedKit.a(on ? 0xFFF4F1E8 : 0xFFA9B7CC, on || hot ? 1f : 0.8f), 0, 130);
                    }
                    case CAT_PREV -> {
                        // These arrows point left (pi) and right (0), unlike the up and down
                        // chevrons of the vertical styles.
                        if (p.catFirst > 0)
                            RefinedKit.chevron(g, r[0] + 10, r[1] + 7, 3.5f, Math.PI, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case CAT_NEXT -> {
                        if (p.catFirst + catVisible < p.categories.size())
                            RefinedKit.chevron(g, r[0] + 6, r[1] + 7, 3.5f, 0, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case INVENTORY -> {
                        float cx = r[0] + 12, cy2 = r[1] + 12;
                        g.pose().pushPose();
                        g.pose().translate(cx, cy2, 0);
                        RefinedAstral.star(g, 11, false, hot, false, 1f);
                        g.pose().popPose();
                        pageIconAt(g, InventoryPage.CHARACTER, cx, cy2, 10, hot);
                        RefinedKit.text(g, tr("tensura_gui.inv.inventory"), cx + 16, cy2 + 3, RefinedKit.Face.UI, 8.5f, 0, hot ? 0xFFF4F1E8 : 0xFFA9B7CC, -1);
                    }
                    default -> {
                    }
                }
            });
        }
    }

    // =====================================================================
    // STYLE 4 — MAGIC CIRCLE. Hex cells inside a seal ring; the category
    // seals orbit the ring with the active one at the top, and the
    // inspector sits to the left.
    // =====================================================================

    static final class Circle extends RefinedCreative {

        /**
         * CX, CY is the seal centre, R the outer ring radius and RIN the inner one;
         * `RefinedCircle.band` derives the seal radius from the two.
         */
        static final float CX = 480, CY = 234, R = 222, RIN = 194;

        /**
         * Displayed ring position in seal units. It can drift past n after wrapping, which
         * `sealAngle` tolerates because angles repeat every n.
         */
        private float ringShown = Float.NaN;   // lagged ring position (NaN = unprimed)
        /**
         * Clock reading of the previous paint; 0 marks the first frame, which gets a zero step.
         */
        private long lastFrame;

        Circle(int N) {
            super(N);
        }

        /** Seal i's angle on the ring when `focus` is centred (the active category at top). */
        private float sealAngle(int i, float focus, int n) {
            // Places the focus seal at −pi/2, the top in y-down screen space, with seals spaced
            // 360/n degrees. Example: n 10 and focus 2 put seal 3 at −54 degrees, 36 degrees
            // clockwise from the top.
            return (float) (-Math.PI / 2 + (i - focus) * Math.PI * 2 / n);
        }

        private int active(View p) {
            int s = p.paneTab[0] - p.catFirst;
            // When the active category is outside the visible block, seal 0 is treated as active.
            return s >= 0 && s < catVisible ? s : 0;
        }

        @Override
        protected void arrange(View p) {
            part(LayoutParts.Part.MAIN);
            areaAt(258, 12, 444, 444);
            // hex grid clipped to the inner circle
            int i = 0;
            // Rows are 20.5 apart from y 110 and stop past 394. Odd rows shift half a column
            // (11.5) for hex packing.
            for (int row = 0; row < 20; row++) {
                float uy = 110 + row * 20.5f;
                if (uy > 394) break;
                for (int c = -10; c <= 10; c++) {
                    float ux = 480 + c * 23 + (row % 2) * 11.5f;
                    // Only centres within 168 of the seal centre are kept, leaving the band free
                    // for the seals.
                    if (Math.hypot(ux - 480, uy - 234) > 168) continue;
                    // This break leaves only the column loop. Later rows reach it again at once,
                    // so nothing more is seated.
                    if (i >= capacity) break;
                    cellAt(i++, ux, uy);
                }
            }
            single(i, 15);

            // seals on the ring; prev/next sit either side of the top seal
            part(LayoutParts.Part.CATEGORIES);
            // `catVisible` is clamped to 1 through 10, which keeps the divisions by n in
            // `sealAngle` and the modulo in `paint` away from zero.
            catVisible = Math.max(1, Math.min(10, p.categories.size()));
            catStep = 1;
            // Seals and arrows share this one band radius between R and RIN.
            float rm = RefinedCircle.band(R, RIN);
            // The hit rects sit at the target angles with the active seal on top, while `paint`
            // draws the seals at the eased `ringShown` angles.
            int on = active(p);
            for (int r = 0; r < catVisible; r++) {
                float a = sealAngle(r, on, catVisible);
                hitAt(Hit.Kind.CATEGORY, r, CX + (float) Math.cos(a) * rm - 13, CY + (float) Math.sin(a) * rm - 13, 26, 26);
            }
            // Previous and next sit 15 degrees either side of the top, on the same band as the
            // seals.
            for (int d : new int[]{-15, 15}) {
                double a = Math.toRadians(-90 + d);
                hitAt(d < 0 ? Hit.Kind.CAT_PREV : Hit.Kind.CAT_NEXT, 0, CX + (float) Math.cos(a) * rm - 9, CY + (float) Math.sin(a) * rm - 9, 18, 18);
            }

            part(LayoutParts.Part.INSPECT);
            areaAt(40, 150, 180, 170);
            hitAt(Hit.Kind.TAKE_ONE, 0, 50, 292, 70, 20);
            hitAt(Hit.Kind.TAKE_STACK, 0, 126, 292, 80, 20);

            searchAt(270, 478, 190);
            hotbarAt(500, 474, 23);
            hitAt(Hit.Kind.INVENTORY, 0, 714, 462, 24, 24);
        }

        @Override
        public boolean solid(double X, double Y) {
            float ux = board.bx(X), uy = board.by(Y);
            // Solid covers the ring disc (R + 4), the inspector box on the left and the bottom
            // strip, all tested in board space.
            return Math.hypot(ux - 480, uy - 234) <= R + 4
                    || onHit(X, Y)
                    || (ux >= 40 && ux <= 220 && uy >= 150 && uy <= 320)
                    || (uy >= 462 && ux >= 260 && ux <= 740);
        }

        @Override
        protected void paint(GuiGraphics g, View p) {
            int on = active(p);
            // Ease the displayed ring position toward the active seal; it snaps when motion is reduced.
            long now = Motion.now();
            // The step is in seconds, capped at 0.1 so a stall does not jump the ring, and is zero
            // on the first frame.
            float dt = lastFrame == 0L ? 0f : Math.min(0.1f, (now - lastFrame) / 1000f);
            lastFrame = now;
            // The first frame or reduced motion snaps the ring straight to the active seal.
            if (Float.isNaN(ringShown) || RefinedKit.still()) ringShown = on;
            // Signed shortest distance around the ring.
            int n = catVisible;
            // Wraps the gap to the range −n/2 to n/2. Example: n 10, on 1 and shown 9 give (−8 %
            // 10 + 15) % 10 − 5 = 2, so the ring moves two seals forward across the wrap instead
            // of eight back.
            float diff = ((on - ringShown) % n + 1.5f * n) % n - n / 2f;
            // Each frame closes dt × 9 of the gap, capped at the whole gap. At 60 frames per
            // second that is about 15% per frame.
            ringShown += diff * Math.min(1f, dt * 9f);
            piece(g, p, LayoutParts.Part.MAIN, () -> {
                RefinedCircle.arrayAt(g, time, pulse, CX, CY, R, RIN);
                RefinedKit.arcText(g, title(p).toUpperCase(Locale.ROOT), CX, CY, RIN - 22, -Math.PI / 2, RefinedKit.Face.DISPLAY, 10, 3f, 0xFFF4F1E8, false);
                RefinedKit.text(g, count(p), CX, 84, RefinedKit.Face.BODY, 7.5f, 0, 0xFF63D8FF, 0);

                for (int i = 0; i < cells; i++) {
                    float cx = cbx(i), cy2 = cby(i);
                    // `cellIn` weighs the reveal by distance from the centre. Cells at 0.01 or
                    // below are skipped, and empty ones are still drawn as hollow hexes.
                    float ew = RefinedCircle.cellIn(time, (float) Math.hypot(cx - CX, cy2 - CY));
                    if (ew <= 0.01f) continue;
                    boolean hot = Math.hypot(mx - cx, my - cy2) <= 11;
                    g.pose().pushPose();
                    g.pose().translate(cx, cy2, 0);
                    RefinedCircle.hexCell(g, 12, filled(p, i), false, hot, false, ew);
                    g.pose().popPose();
                }

                // inspector on the left
                ItemStack insp = p.inspect;
                if (insp != null && !insp.isEmpty()) {
                    RefinedKit.halo(g, 122, 206, 40, 40, 0xFF168BFF, 0.10f);
                    item(g, insp, 122, 206, 48);
                    RefinedKit.fitted(g, insp.getHoverName().getString(), 122, 262, RefinedKit.Face.SERIF, 22, 0, 0xFFF4F1E8, 0, 180);
                    RefinedKit.text(g, title(p) + " \u00b7 " + mod(insp), 122, 276, RefinedKit.Face.BODY, 7.5f, 0, 0xFF63D8FF, 0);
                } else RefinedKit.text(g, tr("tensura_gui.inv.hint.inspect"), 122, 230, RefinedKit.Face.BODY, 8, 0, 0xFF788398, 0);
            });
            piece(g, p, LayoutParts.Part.SEARCH, () -> searchChrome(g, p));
            piece(g, p, LayoutParts.Part.HOTBAR, () -> {
                for (int i = 0; i < 9; i++) {
                    g.pose().pushPose();
                    g.pose().translate(hbx(i), hby(i), 0);
                    RefinedCircle.hexCell(g, 12, !p.player.getInventory().getItem(i).isEmpty(), true, Math.hypot(mx - hbx(i), my - hby(i)) <= 11, i == p.held, 1f);
                    g.pose().popPose();
                }
            });
            // Computed once outside the lambda for every seal drawn below.
            float rm = RefinedCircle.band(R, RIN);
            controls(g, p, null, h -> {
                float[] r = box(h);
                boolean hot = over(r);
                switch (h.kind()) {
                    case CATEGORY -> {
                        int pi = p.catFirst + h.index();
                        if (pi >= p.categories.size()) break;
                        boolean selected = p.paneTab[0] == pi && p.searchPane < 0;
                        // The seal is drawn at its eased angle, so `r` from the hit is used only
                        // for the hover test.
                        float a = sealAngle(h.index(), ringShown, catVisible);
                        float cx = CX + (float) Math.cos(a) * rm, cy = CY + (float) Math.sin(a) * rm;
                        RefinedCircle.sealDisc(g, cx, cy, 12.5f, selected, hot);
                        item(g, p.categories.get(pi).icon(), cx, cy, 14);
                        // The hovered seal's name is shown centred under the ring at y 476, since
                        // the seals have no labels of their own.
                        if (hot) RefinedKit.text(g, p.categories.get(pi).name().getString(), CX, 476, RefinedKit.Face.UI, 9, 0, 0xFFF4F1E8, 0);
                    }
                    case CAT_PREV, CAT_NEXT -> {
                        boolean r2 = h.kind() == Hit.Kind.CAT_NEXT;
                        // An arrow that cannot page leaves its hit undrawn.
                        if (r2 ? p.catFirst + catVisible >= p.categories.size() : p.catFirst <= 0) break;
                        float cx = r[0] + 9, cy = r[1] + 9;
                        RefinedKit.disc(g, cx, cy, 8, 0xFF040B16);
                        RefinedKit.chevron(g, cx + (r2 ? 2 : -2), cy, 3.5f, r2 ? 0 : Math.PI, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case TAKE_ONE -> button(g, tr("tensura_gui.inv.take_one"), r, hot, false);
                    case TAKE_STACK -> button(g, tr("tensura_gui.inv.take_stack"), r, hot, true);
                    case INVENTORY -> {
                        float cx = r[0] + 12, cy2 = r[1] + 12;
                        g.pose().pushPose();
                        g.pose().translate(cx, cy2, 0);
                        RefinedCircle.hexCell(g, 12, false, false, hot, false, 1f);
                        g.pose().popPose();
                        pageIconAt(g, InventoryPage.CHARACTER, cx, cy2, 10, hot);
                    }
                    default -> {
                    }
                }
            });
        }
    }

    // =====================================================================
    // STYLE 5 — CATALOGUE. Dense field manual: category thumbs down a spine,
    // a numbered header per pane, hairline-ruled rows, and an annex inspector.
    // =====================================================================

    static final class Catalogue extends RefinedCreative {

        /**
         * R2 is the spine x. COLS is a float, so available / COLS in `arrange` divides in floating
         * point and the ceil counts a partial row.
         */
        static final float R2 = 316, COLS = 12, PITCH = 21.5f, ROW = 22;

        /**
         * Header y and row count of the two stacked panes, set by `arrange` and read by `paint`.
         */
        private float head0, head1;
        private int rows0, rows1;

        Catalogue(int N) {
            super(N);
            // The two-pane strip set here is only a starting value; `arrange` recomputes
            // `stripPanes` from the flow.
            stripPanes = 2;
            stripJump = true;
        }

        @Override
        protected void arrange(View p) {
            part(LayoutParts.Part.MAIN);
            areaAt(0, 14, 344, 470);
            searchAt(20, 38, 284);

            // `searchAt` switched the part to `SEARCH`, so `MAIN` is selected again before seating
            // the cells.
            part(LayoutParts.Part.MAIN);
            // flow: pane 1 gets its natural rows (leaving room when another category
            // follows); pane 2 takes what is left below it
            head0 = 72;
            // Rows that fit between the first row at y 97 and the 466 limit: (466 − 97) / 22
            // floors to 16, plus one row, gives 17.
            int avail = (int) ((466 - (head0 + 25)) / ROW) + 1;
            // Items of pane 0 left from its scroll position onward, never negative.
            int available = Math.max(0, p.paneItems[0] - Math.max(0, p.paneFirst[0]));
            // Rows those items need, at least one.
            int natural = Math.max(1, (int) Math.ceil(available / COLS));
            boolean more = p.catFirst + 1 < p.categories.size();
            // Example: with another category following, 30 items give natural 3, rows0 = min(3,
            // 13) = 3 and rows1 = 17 − 3 − 2 = 12. With 300 items, rows0 is 13 and rows1 is 2.
            // Without a following category, pane 1 gets nothing and rows0 takes all 17.
            rows0 = more ? Math.max(1, Math.min(natural, avail - 4)) : avail;
            // Two row heights are kept for the second header: its offset is 16 + 25 units, close
            // to two rows of 22.
            rows1 = more ? avail - rows0 - 2 : 0;
            // A second pane shows only when another category follows and at least one row is left
            // for it.
            stripPanes = more && rows1 > 0 ? 2 : 1;
            int i = 0;
            paneStart[0] = 0;
            // The pane's cell count is rows × 12 even when `capacity` seats fewer, so `filled` can
            // report a cell beyond `cells` as part of the pane.
            paneCells[0] = (int) (rows0 * COLS);
            paneStep[0] = (int) COLS;
            for (int k = 0; k < rows0 * COLS && i < capacity; k++, i++)
                cellAt(i, 60 + (k % COLS) * PITCH, head0 + 25 + (k / (int) COLS) * ROW);
            // The second header starts 16 below the last row of pane 1.
            head1 = head0 + 25 + rows0 * ROW + 16;
            if (rows1 > 0) {
                paneStart[1] = i;
                paneCells[1] = (int) (rows1 * COLS);
                paneStep[1] = (int) COLS;
                for (int k = 0; k < rows1 * COLS && i < capacity; k++, i++)
                    cellAt(i, 60 + (k % COLS) * PITCH, head1 + 25 + (k / (int) COLS) * ROW);
            }
            // Replaces the cell count with the number actually seated, so `paint` loops only over
            // seated cells.
            cells = i;

            // category thumbs down the spine
            part(LayoutParts.Part.CATEGORIES);
            catVisible = 14;
            catStep = 1;
            // Fourteen spine thumbs 31 apart at x 316, each 28 tall.
            for (int r = 0; r < catVisible; r++)
                hitAt(Hit.Kind.CATEGORY, r, 316, 36 + r * 31, 26, 28);
            hitAt(Hit.Kind.CAT_PREV, 0, 320, 18, 18, 14);
            hitAt(Hit.Kind.CAT_NEXT, 0, 320, 472, 18, 12);

            part(LayoutParts.Part.INSPECT);
            areaAt(356, 96, 212, 140);
            hitAt(Hit.Kind.TAKE_ONE, 0, 368, 202, 88, 20);
            hitAt(Hit.Kind.TAKE_STACK, 0, 464, 202, 92, 20);

            hotbarAt(724, 454, 24);
            // The hover volume matches the tray polygon that `paint` draws behind the hotbar.
            areaAt(700, 418, 236, 68);
            hitAt(Hit.Kind.INVENTORY, 0, 710, 468, 150, 14);
        }

        @Override
        public boolean solid(double X, double Y) {
            float ux = board.bx(X), uy = board.by(Y);
            return (ux <= 346 && uy >= 14 && uy <= 484) || onHit(X, Y)
                    || (ux >= 700 && ux <= 936 && uy >= 418 && uy <= 486)
                    || (ux >= 356 && ux <= 568 && uy >= 96 && uy <= 236);
        }

        /**
         * Pane 0 or 1 header at y h. The number before the title is the category's position plus
         * one.
         */
        private void header(GuiGraphics g, View p, int panel, float h) {
            int pi = panel == 0 ? p.paneTab[0] : p.paneTab[1];
            // A category index of 4 gives "05". A negative index, meaning no category, leaves the
            // number out.
            String order = pi >= 0 ? String.format(Locale.ROOT, "%02d", pi + 1) : "";
            String title = p.title(panel).getString();
            int items = p.paneItems[panel];
            RefinedKit.heading(g, title.toUpperCase(Locale.ROOT), 54, h, 246, items > 0 ? Integer.toString(items) : null);
            if (pi >= 0)
                RefinedKit.text(g, order, 28, h, RefinedKit.Face.DISPLAY, 7, 0, 0xFF63D8FF, 0);
        }

        @Override
        protected void paint(GuiGraphics g, View p) {
            piece(g, p, LayoutParts.Part.MAIN, () -> {
                RefinedCatalogue.columnAt(g, time, R2);

                // `m` counts rows across both panes, so the rule-drawing animation continues down
                // into pane 2 instead of restarting.
                int m = 0;
                header(g, p, 0, head0);
                if (rows1 > 0) header(g, p, 1, head1);
                float iy0 = head0 + 25;
                for (int r = 0; r < rows0; r++, m++) {
                    float iy = iy0 + r * ROW;
                    // The hover band covers the whole row width from x 48, not a single cell.
                    if (over(new float[]{48, iy - 11, 262, ROW}))
                        RefinedKit.rect(g, 48, iy - 11, 262, ROW, 0xFF63D8FF, 0.04f);
                    // `ink` gives the fraction of the 262-unit rule drawn so far for row m.
                    float k = RefinedCatalogue.ink(time, m);
                    RefinedKit.line(g, 48, iy + 11, 48 + 262 * k, iy + 11, 0.6f, 0xFF63D8FF, 0.06f);
                }
                if (rows1 > 0) {
                    float iy1 = head1 + 25;
                    for (int r = 0; r < rows1; r++, m++) {
                        float iy = iy1 + r * ROW;
                        if (over(new float[]{48, iy - 11, 262, ROW}))
                            RefinedKit.rect(g, 48, iy - 11, 262, ROW, 0xFF63D8FF, 0.04f);
                        float k = RefinedCatalogue.ink(time, m);
                        RefinedKit.line(g, 48, iy + 11, 48 + 262 * k, iy + 11, 0.6f, 0xFF63D8FF, 0.06f);
                    }
                }
                // outline the hovered filled cell
                for (int i = 0; i < cells; i++) {
                    if (!filled(p, i)) continue;
                    float cx = cbx(i), cy = cby(i);
                    // Filled cells get a glowing 20-unit square when the cursor is within 10.5 of
                    // the centre.
                    if (hover(cx, cy, 10.5f))
                        RefinedKit.glowPoly(g, RefinedKit.rectPts(cx - 10, cy - 10, 20, 20), true, 0.7f, 0xFF63D8FF, 0.75f);
                }
            });
            piece(g, p, LayoutParts.Part.SEARCH, () -> searchChrome(g, p));

            // annex inspector — fades in over the panel when something is inspected
            piece(g, p, LayoutParts.Part.INSPECT, () -> {
                ItemStack insp = p.inspect;
                // With nothing inspected the annex is not drawn, though its hover area and solid
                // region remain.
                if (insp == null || insp.isEmpty()) return;
                float ax = 356;
                float ainvIn = RefinedKit.still() ? 1f : RefinedKit.smooth(time, 0.30f, 0.55f);
                // A five-point outline with the top-right corner cut by 12, matching the 212×140
                // area from `arrange`.
                float[] annex = {ax, 96, ax + 200, 96, ax + 212, 108, ax + 212, 236, ax, 236};
                RefinedKit.fillPoly(g, annex, RefinedKit.a(0xFF050E1B, 0.94f * ainvIn));
                RefinedKit.poly(g, annex, true, 0.7f, 0xFF63D8FF, 0.4f * ainvIn);
                RefinedKit.line(g, ax + 12, 150, ax + 200, 150, 0.6f, 0xFF63D8FF, 0.1f * ainvIn);
                item(g, insp, ax + 30, 123, 32);
                RefinedKit.fitted(g, insp.getHoverName().getString(), ax + 56, 122, RefinedKit.Face.SERIF, 20, 0, RefinedKit.a(0xFFF4F1E8, ainvIn), -1, 150);
                RefinedKit.text(g, title(p) + " \u00b7 " + mod(insp), ax + 57, 135, RefinedKit.Face.BODY, 7, 0, RefinedKit.a(0xFF63D8FF, ainvIn), -1);
                String rid = BuiltInRegistries.ITEM.getKey(insp.getItem()).toString();
                RefinedKit.text(g, rid, ax + 14, 174, RefinedKit.Face.UI, 8, 0, RefinedKit.a(0xFF788398, ainvIn), -1);
                // The stack readout shows the item's maximum stack size.
                RefinedKit.readout(g, "STACK", Integer.toString(insp.getMaxStackSize()), ax + 14, 190, 186, 9, RefinedKit.a(0xFFF4F1E8, ainvIn));
            });
            piece(g, p, LayoutParts.Part.HOTBAR, () -> {
                // The tray outline has its top-right corner cut by 8 and fills the 700-to-936 by
                // 418-to-486 area seated by `arrange`.
                float[] tray = {700, 418, 928, 418, 936, 426, 936, 486, 700, 486};
                RefinedKit.fillPoly(g, tray, RefinedKit.a(0xFF050E1B, 0.92f));
                RefinedKit.poly(g, tray, true, 0.7f, 0xFF63D8FF, 0.35f);
                RefinedKit.heading(g, tr("tensura_gui.inv.hotbar"), 712, 434, 212, null);
                for (int i = 0; i < 9; i++) {
                    g.pose().pushPose();
                    g.pose().translate(hbx(i), hby(i), 0);
                    RefinedCatalogue.indexCell(g, 22, !p.player.getInventory().getItem(i).isEmpty(), hover(hbx(i), hby(i), 11), i == p.held);
                    g.pose().popPose();
                }
            });
            controls(g, p, null, h -> {
                float[] r = box(h);
                boolean hot = over(r);
                switch (h.kind()) {
                    case CATEGORY -> {
                        int pi = p.catFirst + h.index();
                        if (pi >= p.categories.size()) break;
                        boolean on = p.paneTab[0] == pi && p.searchPane < 0;
                        float cx = 316, cy = r[1];
                        // Thumbs extend one after another: each index starts 0.03 later than the
                        // last from 0.18 and takes 0.2 to finish, so index 5 starts at 0.33.
                        float ext = RefinedKit.still() ? 1f : RefinedKit.outC((time - 0.18f - h.index() * 0.03f) / 0.2f);
                        RefinedCatalogue.thumb(g, cx, cy, r[3], on, hot, ext);
                        // Thumb width, widest when active and narrower when hovered or idle,
                        // scaled by the extension. The icon is centred inside it.
                        float cr = (on ? 26 : hot ? 22 : 18) * ext;
                        item(g, p.categories.get(pi).icon(), cx + cr / 2f + 1, cy + r[3] / 2f, 14);
                        if (hot) RefinedKit.text(g, p.categories.get(pi).name().getString(), cx + 34, cy + r[3] / 2f + 3.0f, RefinedKit.Face.UI, 9, 0, 0xFFF4F1E8, -1);
                    }
                    case CAT_PREV -> {
                        if (p.catFirst > 0)
                            RefinedKit.chevron(g, r[0] + 9, r[1] + 9, 3.5f, -Math.PI / 2, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    case CAT_NEXT -> {
                        if (p.catFirst + catVisible < p.categories.size())
                            RefinedKit.chevron(g, r[0] + 9, r[1] + 4, 3.5f, Math.PI / 2, 0xFF63D8FF, hot ? 0.9f : 0.5f);
                    }
                    // The take buttons are drawn only while an item is inspected, matching the
                    // annex that appears with it.
                    case TAKE_ONE -> { if (p.inspect != null && !p.inspect.isEmpty()) button(g, tr("tensura_gui.inv.take_one"), r, hot, false); }
                    case TAKE_STACK -> { if (p.inspect != null && !p.inspect.isEmpty()) button(g, tr("tensura_gui.inv.take_stack"), r, hot, true); }
                    case INVENTORY -> {
                        pageIconAt(g, InventoryPage.CHARACTER, r[0] + 6, r[1] + 7, 9, hot);
                        RefinedKit.text(g, tr("tensura_gui.inv.inventory"), r[0] + 16, r[1] + 10, RefinedKit.Face.UI, 8, 0, hot ? 0xFFF4F1E8 : 0xFFA9B7CC, -1);
                    }
                    default -> {
                    }
                }
            });
        }
    }
}
