package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.ui.Sprite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Base for inventory layouts: computes slot positions, hit rects and the
 * player model bounds, each owned by a moving part (see {@link LayoutParts}).
 *
 * <h3>What is laid out here</h3>
 * <ul>
 *   <li>Slot pixel positions for hotbar, backpack, armor column, offhand and
 *       the 2x2 crafting grid + result slot.</li>
 *   <li>Hit rects for tabs, actions and other widgets.</li>
 *   <li>Player model bounds and scale.</li>
 * </ul> */
public abstract class SurvivalLayout {

    /** Position marking a slot as not placed. */
    public static final int PARKED = -2000;

    /** Slot indices in the composite menu. */
    public static final int SLOTS = 46;
    public static final int RESULT = 0;
    public static final int CRAFT  = 1;   // 1..4
    public static final int ARMOR  = 5;   // 5..8
    public static final int PACK   = 9;   // 9..35
    public static final int HOTBAR = 36;  // 36..44
    public static final int OFFHAND = 45;

    // -- slot pixel positions, "no slot" via PARKED --

    public final int[] sx = new int[SLOTS];
    public final int[] sy = new int[SLOTS];

    // -- hit rects --

    public final List<Hit> hits = new ArrayList<>();

    // -- moving pieces --
    //    A slot, a hit or the player model belongs to one part and moves
    //    with it.

    public final LayoutParts parts = new LayoutParts();

    // -- tabs and actions drawn on the matching hits --

    public List<Entry> tabs = List.of();
    public List<Entry> actions = List.of();

    /** Pixel width of a piece of text; defaults to a rough estimate. */
    public ToIntFunction<Component> measure = c -> c.getString().length() * 6;

    /** Player model bounds (x0<x1, y0<y1). */
    public int modelX0, modelY0, modelX1, modelY1;
    /** Player model scale; 0 = no model. */
    public int modelScale;

    /** A labelled button: label, optional icon, action and tooltip. */
    public record Entry(Component label, @Nullable Sprite icon,
                        Runnable run, Component tip) {
        public Entry(Component label, @Nullable Sprite icon, Runnable run) {
            // Without an explicit tooltip the label doubles as the tip.
            this(label, icon, run, label);
        }
    }

    // -- build + paint hooks --

    /** Screen size the last arrange() ran for. */
    protected int w, h;
    /** Part each slot was placed in. */
    private final LayoutParts.Part[] slotPart = new LayoutParts.Part[SLOTS];
    /** One part per hit. */
    protected final List<LayoutParts.Part> hitPart = new ArrayList<>();
    /** The player model's part. */
    @Nullable private LayoutParts.Part modelPart;

    /** Translation applied by the current {@link #begin} block. */
    private int shiftX, shiftY;

    /** Compute every position for the given screen size. */
    public final void arrange(int w, int h) {
        this.w = w;
        this.h = h;
        hits.clear();
        hitPart.clear();
        parts.clear();
        // Every slot starts parked; a slot that place() never puts stays at PARKED and is skipped
        // by the include loop, nearSlot and slotX/slotY.
        Arrays.fill(sx, PARKED);
        Arrays.fill(sy, PARKED);
        Arrays.fill(slotPart, null);
        modelPart = null;
        modelScale = 0;
        place();
        // Runs after place() and before the include calls below, so every part registered during
        // place() exists before bounds are added to it.
        parts.rebuild();
        // Register every placed object's bounds with its part.
        for (int i = 0; i < SLOTS; i++) {
            // A placed slot registers a 22x22 box, one pixel wider on every side than the 20x20
            // box put() grew, so parts.settle sees a small margin around each slot.
            if (sx[i] > PARKED) parts.include(slotPart[i],
                    sx[i] - 3, sy[i] - 3, sx[i] + 19, sy[i] + 19);
        }
        for (int i = 0; i < hits.size(); i++) {
            Hit hit = hits.get(i);
            parts.include(hitPart.get(i), hit.x(), hit.y(), hit.x() + hit.w(), hit.y() + hit.h());
        }
        // The model only counts when a subclass set modelScale above zero during place(); with
        // scale 0 modelPart may still be null and its bounds are ignored.
        if (modelScale > 0) parts.include(modelPart, modelX0, modelY0, modelX1, modelY1);
        componentBounds();
        parts.settle(w, h);
    }

    /** Hook for subclasses to add part bounds before the parts settle. */
    protected void componentBounds() {}

    protected abstract void place();

    /** Background art, drawn before the parts. */
    public abstract void drawBack(GuiGraphics g, View view);

    /** Is a point inside the panel shape? */
    public abstract boolean solid(double mx, double my);

    public boolean roundWells() { return false; }
    public int seatSides() { return 24; }
    public boolean ownSeats() { return false; }

    // -- helpers for subclasses --

    protected final void put(int slot, int x, int y) {
        sx[slot] = x;
        sy[slot] = y;
        slotPart[slot] = parts.current();
        // Grow the current part's bounds around the slot.
        parts.grow(x - 2, y - 2, x + 18, y + 18);
    }

    /** Place a 16x16 slot centred on (cx, cy). */
    protected final void centre(int slot, float cx, float cy) {
        // Rounds the centre before subtracting half the slot size, e.g. cx = 20.5 gives round 21,
        // then x = 13.
        put(slot, Math.round(cx) - 8, Math.round(cy) - 8);
    }

    protected final Hit hit(Hit.Kind kind, int index, int x, int y, int w, int h) {
        Hit r = new Hit(kind, index, x, y, w, h);
        hits.add(r);
        hitPart.add(parts.current());
        parts.grow(x, y, x + w, y + h);
        return r;
    }

    /** Part selection: everything placed afterwards belongs to the current part. */
    protected final void part(LayoutParts.Part p) { parts.top(p); }
    protected final void sub(LayoutParts.Part p) { parts.sub(p); }
    protected final void loose(LayoutParts.Part p) { parts.loose(p); }
    protected final void fixed() { parts.fixed(); }
    /**
     * Floors the top-left and ceils the bottom-right, so the covered integer area never falls
     * short of the float rect.
     */
    protected final void area(float x0, float y0, float x1, float y1) {
        parts.cover(
                (int) Math.floor(x0), (int) Math.floor(y0),
                (int) Math.ceil(x1), (int) Math.ceil(y1));
    }
    /** Assign the player model to the current part. */
    protected final void model() {
        // Uses the model bounds as they stand now, so subclasses must set modelX0..modelY1 before
        // calling model(), or the part grows around stale values.
        modelPart = parts.current();
        parts.grow(modelX0, modelY0, modelX1, modelY1);
    }

    protected final int dx(@Nullable LayoutParts.Part p) { return parts.ox(p); }
    protected final int dy(@Nullable LayoutParts.Part p) { return parts.oy(p); }

    @Nullable
    protected final LayoutParts.Part partOf(int slot) { return slotPart[slot]; }

    // -- shared art pieces --

    /** Shift drawing and mouse into a part's space, then draw the part's
     *  panel plate if it has one.  Must be closed by {@link #end}. */
    protected final void begin(GuiGraphics g, View view, @Nullable LayoutParts.Part p) {
        shiftX = parts.ox(p);
        shiftY = parts.oy(p);
        g.pose().pushPose();
        g.pose().translate(shiftX, shiftY, 0.0F);
        // Mouse is shifted with the pose, so hover checks inside the block compare against
        // unshifted hit rects; end() must undo exactly this shift.
        view.mouseX -= shiftX;
        view.mouseY -= shiftY;
        if (p != null && parts.plate(p)) {
            int[] b = parts.box(p);
            int pad = 5;
            // The plate extends 5 pixels past the part's box on each side, so its width is box
            // width plus 10.
            InvUiArt.panel(g, b[0] - pad, b[1] - pad,
                    b[2] - b[0] + 2 * pad, b[3] - b[1] + 2 * pad);
        }
    }

    /** End a {@link #begin} block, restoring the pose and mouse. */
    protected final void end(GuiGraphics g, View view) {
        g.pose().popPose();
        // Adds back the stored shift, not parts.ox(p) again, so the mouse is restored even if
        // offsets changed between begin and end. Blocks cannot nest: a second begin overwrites
        // shiftX/shiftY.
        view.mouseX += shiftX;
        view.mouseY += shiftY;
        shiftX = 0;
        shiftY = 0;
    }

    /** Run {@code draw} for each hit inside its part's translation
     *  (so drawing code doesn't need to add {@link #dx}/{@link #dy} to every
     *  pixel). */
    protected final void eachHit(GuiGraphics g, View view, Consumer<Hit> draw) {
        for (int i = 0; i < hits.size(); i++) {
            begin(g, view, hitPart.get(i));
            draw.accept(hits.get(i));
            end(g, view);
        }
    }

    /** Per-frame state handed to {@link #draw}. */
    public static final class View {
        public InventoryPage page = InventoryPage.CHARACTER;
        public int mouseX, mouseY;
        @Nullable public Hit hover;
        @Nullable public CodexData data;
        public Player player;
        public int held;
    }

    /** Advance the parts, draw the background, then open and close a block
     *  for every visible part. */
    public final void draw(GuiGraphics g, View view) {
        parts.frame();
        drawBack(g, view);
        for (LayoutParts.Part p : LayoutParts.all()) {
            if (parts.has(p) && visiblePart(p, view.page)) {
                begin(g, view, p);
                end(g, view);
            }
        }
    }

    /** Off the character page only the main, tabs, actions, player and
     *  vitals parts are visible. */
    public static boolean visiblePart(LayoutParts.Part p, InventoryPage page) {
        // The character page shows every part; other pages keep only these five.
        return page == InventoryPage.CHARACTER
                || p == LayoutParts.Part.MAIN
                || p == LayoutParts.Part.TABS
                || p == LayoutParts.Part.ACTIONS
                || p == LayoutParts.Part.PLAYER
                || p == LayoutParts.Part.VITALS;
    }

    /** A slot's position with its part's offset (parked slots stay parked). */
    public final int slotX(int i) { return sx[i] <= PARKED ? PARKED : sx[i] + parts.ox(slotPart[i]); }
    /**
     * Parks on sx rather than sy, so a slot counts as placed only when its x is above PARKED;
     * slotX and slotY therefore always agree on whether a slot is parked.
     */
    public final int slotY(int i) { return sx[i] <= PARKED ? PARKED : sy[i] + parts.oy(slotPart[i]); }

    /** Offset of the player model's part. */
    public final int modelDx() { return parts.ox(modelPart); }
    public final int modelDy() { return parts.oy(modelPart); }

    /** The topmost hit whose current rect holds a point, with part offsets
     *  factored out. */
    @Nullable
    public final Hit hitAt(double px, double py) {
        // Walks from last to first so the hit added latest wins where rects overlap, matching draw
        // order with later hits on top.
        for (int i = hits.size() - 1; i >= 0; i--) {
            LayoutParts.Part p = hitPart.get(i);
            // Moves the point into the part's own space instead of moving the rect, so hits keep
            // their unshifted coordinates.
            if (hits.get(i).contains(px - parts.ox(p), py - parts.oy(p))) return hits.get(i);
        }
        return null;
    }

    /** A hit with its part's offset applied. */
    public final Hit screenHit(int i) {
        Hit h = hits.get(i);
        LayoutParts.Part p = hitPart.get(i);
        return new Hit(h.kind(), h.index(), h.x() + parts.ox(p), h.y() + parts.oy(p), h.w(), h.h());
    }

    /** Is a point solid, taking moved parts into account? */
    public final boolean solidAt(double px, double py) {
        // With nothing moved, only the subclass shape is tested with raw coordinates, skipping the
        // per-part checks.
        if (!parts.moved()) return solid(px, py);
        for (LayoutParts.Part p : LayoutParts.all()) {
            // Any part within 6 pixels of the point counts as solid, even on pages where that part
            // is not drawn.
            if (parts.solid(p, px, py, 6)) return true;
        }
        // The subclass shape is defined for MAIN's unshifted position, so MAIN's offset is removed
        // before testing it.
        return solid(px - parts.ox(LayoutParts.Part.MAIN), py - parts.oy(LayoutParts.Part.MAIN));
    }

    // -- coordinate helpers shared by subclasses --

    protected static boolean in(double mx, double my, float x0, float y0, float x1, float y1) {
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }

    /** Any hit rect covering (mx, my)? */
    protected final boolean onHit(double mx, double my) {
        // Tests raw coordinates with no part offsets, so it only matches hits at their placed
        // position; meant for coordinates already in layout space.
        for (Hit h : hits) if (h.contains(mx, my)) return true;
        return false;
    }

    /** Is the point within {@code slack} pixels of any placed slot? */
    protected final boolean nearSlot(double mx, double my, int slack) {
        for (int i = 0; i < SLOTS; i++) {
            // Slots are taken as 16x16 from their top-left; slack widens that on every side, e.g.
            // slack 2 accepts x from sx-2 up to sx+18 exclusive.
            if (sx[i] > PARKED && mx >= sx[i] - slack && mx < sx[i] + 16 + slack
                    && my >= sy[i] - slack && my < sy[i] + 16 + slack) return true;
        }
        return false;
    }

    // -- shared tab plaque drawing --

    /** Draws a labelled plaque for every {@link Hit.Kind#TAB} and
     *  {@link Hit.Kind#ACTION} hit that has a matching entry. */
    protected final void drawTabPlaques(GuiGraphics g, View scr) {
        eachHit(g, scr, h -> {
            // The index check skips hits with no matching entry, so a layout may place more tab or
            // action hits than there are entries.
            if (h.kind() == Hit.Kind.TAB && h.index() < tabs.size()) {
                Entry t = tabs.get(h.index());
                // Only the first tab is drawn with the highlighted flag; action plaques never get
                // it.
                InvUiArt.plaque(g, h, t.icon(), t.label(), h.index() == 0, h == scr.hover);
            } else if (h.kind() == Hit.Kind.ACTION && h.index() < actions.size()) {
                Entry a = actions.get(h.index());
                InvUiArt.plaque(g, h, a.icon(), a.label(), false, h == scr.hover);
            }
        });
    }
}
