package com.chad.tensuragui.client.invui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Base for creative inventory layouts: places catalogue cells, hotbar seats, hit rectangles and the search box,
 * grouped into parts that may be moved when they settle into the screen ({@link LayoutParts}).
 */
public abstract class CreativeLayout {

    /** A category tab: its name and icon. */
    public record Category(Component name, ItemStack icon) { }

    /** Most panes a layout can show. */
    public static final int MAX_PANES = 8;

    /** Coordinate of anything not placed. */
    public static final int PARKED = -2000;

    /** The screen state a layout reads while placing and drawing. */
    public static final class View {
        public int mouseX, mouseY;
        public @Nullable Hit hover;
        public Player player;
        public List<Category> categories = List.of();
        public int catFirst; // first category shown in the strip
        /** The active pane. */
        public int active;
        /** The pane showing search results, or -1. */
        public int searchPane = -1;
        /** The item being inspected, or null. */
        public @Nullable ItemStack inspect;
        public boolean searchFocused;
        public int held;
        /** Per pane: category index (-1 for none), item count and first shown item. */
        public final int[] paneTab = new int[MAX_PANES], paneItems = new int[MAX_PANES], paneFirst = new int[MAX_PANES];

        { Arrays.fill(paneTab, -1); }

        /** The category's position in the strip, or -1 when it isn't among the shown ones. */
        public int stripIndex(int shown, int paged) {
            // The index is relative to the strip. With catFirst 4 and paged 6, category 5 gives 1
            // and category 10 gives -1.
            return shown >= catFirst && shown < catFirst + paged ? shown - catFirst : -1;
        }

        /**
         * This reports whether any pane shows the category. Negative categories are never open,
         * even though unused panes hold -1.
         */
        public boolean open(int shown) {
            for (int tab : paneTab) if (shown >= 0 && tab == shown) return true;
            return false;
        }

        public Component title(int pane) {
            return pane == searchPane ? Component.translatable("tensura_gui.inv.results")
                    : paneTab[pane] >= 0 && paneTab[pane] < categories.size() ? categories.get(paneTab[pane]).name() : Component.empty();
        }

        /** The scrolled share [0,1] of the pane's items. */
        public float scrolled(int pane, int perPane) {
            int span = paneItems[pane] - perPane;
            // With 100 items and 40 per pane the span is 60, so a first item of 30 gives 0.5. When
            // everything fits the result is 0.
            return span <= 0 ? 0 : Math.min(1, (float) paneFirst[pane] / span);
        }

        /** The share [0,1] of the pane's items that fits on screen. */
        public float shown(int pane, int perPane) {
            // An empty pane counts as fully shown, which avoids dividing by zero. With 40 per pane
            // and 100 items the result is 0.4.
            return paneItems[pane] <= 0 ? 1 : Math.min(1, (float) perPane / paneItems[pane]);
        }
    }

    protected int w, h;

    protected final int capacity;
    /** Cell origins by slot index; unplaced cells stay at {@link #PARKED}. */
    public final int[] cx, cy;
    private final LayoutParts.Part[] cellPart;
    /** Hotbar seat origins. */
    public final int[] hx = new int[9], hy = new int[9];
    private @Nullable LayoutParts.Part hotbarPart;
    private @Nullable LayoutParts.Part searchPart;
    /** Clickable rectangles, in the coordinates of their part. */
    public final List<Hit> hits = new ArrayList<>();
    private final List<LayoutParts.Part> hitPart = new ArrayList<>();
    /** The parts the layout is grouped into. */
    public final LayoutParts parts = new LayoutParts();

    /** Per pane: first cell, cell count and scroll step. */
    public final int[] paneStart = new int[MAX_PANES], paneCells = new int[MAX_PANES], paneStep = new int[MAX_PANES];
    public int cells;

    // how many category tabs show and how far one arrow scrolls
    public int catVisible = 1, catStep = 1;
    public int maxPanes = 1, stripPanes;
    public boolean stripJump;
    /**
     * This is an estimate of six pixels per character, meant to be replaced with a real font
     * measure when one is available.
     */
    public ToIntFunction<Component> measure = c -> c.getString().length() * 6;

    // the search field's box as placed by search()
    public int searchX, searchY, searchW, searchH;

    protected CreativeLayout(int capacity) {
        this.capacity = capacity;
        cx = new int[capacity];
        cy = new int[capacity];
        cellPart = new LayoutParts.Part[capacity];
    }

    /** Rebuilds cells, hotbar seats and hits, then lets the parts settle into the screen. */
    public final void arrange(int w, int h, View view) {
        this.w = w;
        this.h = h;
        hits.clear();
        hitPart.clear();
        parts.clear();
        Arrays.fill(cx, PARKED);
        Arrays.fill(cy, PARKED);
        Arrays.fill(hx, PARKED);
        Arrays.fill(hy, PARKED);
        Arrays.fill(cellPart, null);
        hotbarPart = null;
        searchPart = null;
        Arrays.fill(paneStart, 0);
        Arrays.fill(paneCells, 0);
        Arrays.fill(paneStep, 1);
        cells = 0;
        place(view);
        // Part boxes are rebuilt first, and the include calls below then add each placed element's
        // padded bounds before settling moves the parts on screen.
        parts.rebuild();
        // Only placed cells are included. A cell is padded 3px around its 16px square, so x 10
        // spans 7 to 29.
        for (int i = 0; i < cells; i++) if (cx[i] > PARKED) parts.include(cellPart[i], cx[i] - 3, cy[i] - 3, cx[i] + 19, cy[i] + 19);
        for (int i = 0; i < 9; i++) if (hx[i] > PARKED) parts.include(hotbarPart, hx[i] - 3, hy[i] - 3, hx[i] + 19, hy[i] + 19);
        for (int i = 0; i < hits.size(); i++) {
            Hit hit = hits.get(i);
            parts.include(hitPart.get(i), hit.x(), hit.y(), hit.x() + hit.w(), hit.y() + hit.h());
        }
        // Settling may give parts nonzero offsets, which is why every screen-space query below
        // adds ox and oy.
        parts.settle(w, h);
    }

    /** Places cells, hotbar seats, hits and the search box. */
    protected abstract void place(View view);

    /** Draws the layout's background. */
    public abstract void drawBack(GuiGraphics graphics, View view);

    /** Whether the layout's own background covers the point. */
    public abstract boolean solid(double mouseX, double mouseY);

    /** Whether cells are drawn as round wells. */
    public boolean roundWells() { return false; }

    public int seatSides() { return 24; }

    public boolean ownSeats() { return false; }

    /** Whether the point is over a category tab or its arrows. */
    public boolean overCategories(double mouseX, double mouseY) {
        Hit hit = hitAt(mouseX, mouseY);
        return hit != null && (hit.kind() == Hit.Kind.CATEGORY || hit.kind() == Hit.Kind.CAT_PREV || hit.kind() == Hit.Kind.CAT_NEXT);
    }

    /** A single pane holding all cells. */
    protected final void single(int items, int perPane) { cells = Math.min(items, capacity); paneStart[0] = 0; paneCells[0] = cells; paneStep[0] = Math.max(1, perPane); }
    protected final void cell(int index, int x, int y) {
        // Out-of-range indices are silently dropped, so a layout may place more cells than the
        // capacity without failing.
        if (index < 0 || index >= capacity) return;
        cx[index] = x; cy[index] = y; cellPart[index] = parts.current(); parts.grow(x - 2, y - 2, x + 18, y + 18); // the current part covers the cell
    }
    /** Places a cell by its centre. */
    protected final void cellCentre(int index, float centreX, float centreY) { cell(index, Math.round(centreX) - 8, Math.round(centreY) - 8); }
    protected final void hotbarRow(int x, int y) { hotbarRow(x, y, 18); }

    /** A hotbar row with the given step between seats. */
    protected final void hotbarRow(int x, int y, int step) {
        for (int column = 0; column < 9; column++) {
            hx[column] = x + step * column;
            hy[column] = y;
        }
        hotbarPart = parts.current();
        // The right edge is taken from the last seat, so the grow call must come after the loop
        // has set hx[8].
        parts.grow(x - 6, y - 6, hx[8] + 24, y + 22); // the current part covers the whole row
    }

    /**
     * A hit's part is recorded by list position, so hits and hitPart must always be added and
     * cleared together.
     */
    protected final Hit hit(Hit.Kind kind, int index, int x, int y, int w, int h) {
        Hit out = new Hit(kind, index, x, y, w, h);
        hits.add(out);
        hitPart.add(parts.current());
        parts.grow(x, y, x + w, y + h);
        return out;
    }

    protected final void search(int x, int y, int w, int h) {
        this.searchX = x; this.searchY = y; this.searchW = w; this.searchH = h;
        searchPart = parts.current();
        // The search box is also a hit, so clicks on it resolve through hitAt like any other
        // element.
        hit(Hit.Kind.SEARCH, 0, x, y, w, h);
    }

    // grouping: what is placed next goes into the given part
    protected final void part(LayoutParts.Part part) {
        parts.top(part);
    }

    protected final void sub(LayoutParts.Part part) {
        parts.sub(part);
    }

    protected final void loose(LayoutParts.Part part) {
        parts.loose(part);
    }

    protected final void fixed() {
        parts.fixed();
    }

    /** Covers a rectangle of the current part by hand. */
    protected final void area(float x0, float y0, float x1, float y1) {
        // Bounds are rounded outward, so a fractional rectangle is never undercovered.
        parts.cover((int) Math.floor(x0), (int) Math.floor(y0), (int) Math.ceil(x1), (int) Math.ceil(y1));
    }

    /** A part's offset after settling. */
    protected final int dx(@Nullable LayoutParts.Part part) { return parts.ox(part); }
    protected final int dy(@Nullable LayoutParts.Part part) { return parts.oy(part); }

    // offset of the part being drawn
    private int shiftX, shiftY;

    /**
     * The mouse is moved into the part's coordinates for the drawing code. Every begin must be
     * paired with end, which undoes both the pose push and the mouse shift.
     */
    protected final void begin(GuiGraphics g, View view, @Nullable LayoutParts.Part part) {
        shiftX = parts.ox(part);
        shiftY = parts.oy(part);
        g.pose().pushPose();
        g.pose().translate(shiftX, shiftY, 0);
        view.mouseX -= shiftX;
        view.mouseY -= shiftY;
        if (part != null && parts.plate(part)) { // plated parts get a panel 5px around their box
            int[] bounds = parts.box(part);
            int pad = 5;
            InvUiArt.panel(g, bounds[0] - pad, bounds[1] - pad, bounds[2] - bounds[0] + pad * 2, bounds[3] - bounds[1] + pad * 2);
        }
    }

    /**
     * This restores the exact shift that begin applied. Nested begin calls are not supported
     * because the shift is a single field.
     */
    protected final void end(GuiGraphics g, View view) {
        g.pose().popPose();
        view.mouseX += shiftX;
        view.mouseY += shiftY;
        shiftX = 0;
        shiftY = 0;
    }

    /** Runs the consumer for each hit, shifted into its part. */
    protected final void eachHit(GuiGraphics g, View view, Consumer<Hit> consume) {
        for (int i = 0; i < hits.size(); i++) {
            begin(g, view, hitPart.get(i));
            consume.accept(hits.get(i));
            end(g, view);
        }
    }

    /** Advances the parts, draws the background, then each present part's plate. */
    public final void draw(GuiGraphics g, View view) {
        // Each part's plate is drawn through an empty begin and end pair, because begin paints the
        // plate itself.
        parts.frame();
        drawBack(g, view);
        for (LayoutParts.Part part : LayoutParts.all()) if (parts.has(part)) {
            begin(g, view, part);
            end(g, view);
        }
    }

    /** Screen positions, shifted by their part's offset. */
    public final int cellX(int index) { return cx[index] <= PARKED ? PARKED : cx[index] + parts.ox(cellPart[index]); }
    public final int cellY(int index) { return cx[index] <= PARKED ? PARKED : cy[index] + parts.oy(cellPart[index]); }
    public final int hotbarX(int column) { return hx[column] <= PARKED ? PARKED : hx[column] + parts.ox(hotbarPart); }
    public final int hotbarY(int column) { return hx[column] <= PARKED ? PARKED : hy[column] + parts.oy(hotbarPart); }
    public final int searchDx() { return parts.ox(searchPart); }
    public final int searchDy() { return parts.oy(searchPart); }

    /** The topmost hit under the point, or null. */
    public final @Nullable Hit hitAt(double mouseX, double mouseY) {
        // Each hit is tested in its own part's coordinates by subtracting that part's offset from
        // the mouse point.
        for (int index = hits.size() - 1; index >= 0; index--) { // reverse: later hits paint on top
            LayoutParts.Part part = hitPart.get(index);
            if (hits.get(index).contains(mouseX - parts.ox(part), mouseY - parts.oy(part))) return hits.get(index);
        }
        return null;
    }

    /** Whether the point lies on the layout, taking moved parts into account. */
    public final boolean solidAt(double mouseX, double mouseY) {
        if (!parts.moved()) return solid(mouseX, mouseY); // no part moved: the layout answers directly
        // A 6px margin around each moved part counts as part of the layout.
        for (LayoutParts.Part part : LayoutParts.all()) if (parts.solid(part, mouseX, mouseY, 6)) return true;
        return solid(mouseX - parts.ox(LayoutParts.Part.MAIN), mouseY - parts.oy(LayoutParts.Part.MAIN)); // fallback in main-part coordinates
    }

    /** Half-open rectangle test. */
    protected static boolean in(double mouseX, double mouseY, float x, float y, float rx, float ry) {
        return mouseX >= x && mouseX < rx && mouseY >= y && mouseY < ry;
    }

    protected final boolean onHit(double mouseX, double mouseY) {
        // Hits are tested in raw layout coordinates, without part offsets.
        for (Hit found : hits) if (found.contains(mouseX, mouseY)) return true;
        return false;
    }

    protected final boolean nearCell(double mouseX, double mouseY, int reach) {
        // Cells at the parked coordinate are not skipped here. They are far off-screen, so they
        // never match a real point.
        for (int index = 0; index < cells; index++)
            if (mouseX >= cx[index] - reach && mouseX < cx[index] + 16 + reach && mouseY >= cy[index] - reach && mouseY < cy[index] + 16 + reach) return true;
        for (int column = 0; column < 9; column++)
            if (hx[column] > PARKED && mouseX >= hx[column] - reach && mouseX < hx[column] + 16 + reach && mouseY >= hy[column] - reach && mouseY < hy[column] + 16 + reach) return true;
        return false;
    }
}
