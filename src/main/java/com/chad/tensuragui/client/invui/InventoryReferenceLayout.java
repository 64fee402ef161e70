package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;

import java.util.Arrays;

/**
 * Places the refined workspace: each {@link RefinedStyle} lays out its parts on the fixed
 * {@link RefinedKit#W} by {@link RefinedKit#H} design board, and this builder maps every call
 * through the board fitted to the layout's size into the {@link InventoryWorkspaceLayout}'s pixel
 * coordinates. It is the only writer of the layout's reference flag, scale, board and cells.
 */
final class InventoryReferenceLayout {
    /**
     * Below this size the fitted board would shrink the cells under the item size, so the
     * hand-built layouts are used instead; the same limits as the refined creative layouts.
     */
    private static final int MIN_WIDTH = 800;
    private static final int MIN_HEIGHT = 420;
    /** A player stands 1.8 blocks tall; the model scale is pixels per block. */
    private static final float PLAYER_HEIGHT = 1.8F;
    /** Widest action button, in board units. */
    private static final float ACTION_MAX = 80F;

    private final InventoryWorkspaceLayout layout;
    private final RefinedKit.Board board;

    private InventoryReferenceLayout(InventoryWorkspaceLayout layout, RefinedKit.Board board) {
        this.layout = layout;
        this.board = board;
    }

    /**
     * Places every slot, tab, action and panel of the layout's style on the board. Returns false,
     * leaving the layout to its hand-built placement, for styles without refined art and for
     * windows under 800 by 420.
     */
    static boolean place(InventoryWorkspaceLayout layout) {
        // Cells from an earlier pass must not outlive it, or a fallback pass would draw refined
        // sockets over hand-built slots.
        Arrays.fill(layout.cells, null);
        // The style check comes after the cells are cleared, so a false return leaves no refined
        // cells behind.
        if (!refined(layout.style) || layout.w < MIN_WIDTH || layout.h < MIN_HEIGHT) return false;
        // The board's scale and offsets are fitted to this layout's size.
        RefinedKit.Board board = RefinedKit.Board.fit(layout.w, layout.h);
        layout.board = board;
        layout.referenceScale = board.s();
        // The panels are set only by the style's calls below, so none keeps a value from a
        // hand-built pass at another window size.
        layout.frame = layout.content = layout.hero = layout.metrics = layout.focus = Rect.EMPTY;
        layout.heading = layout.navigation = layout.service = layout.orbit = layout.synthesis = Rect.EMPTY;
        layout.metricColumns = 0;
        layout.familyCompact = false;
        InventoryReferenceLayout builder = new InventoryReferenceLayout(layout, board);
        // Everything before the style's first part() call belongs to the main panel.
        builder.part(LayoutParts.Part.MAIN);
        RefinedStyle.of(layout.style).place(builder);
        layout.reference = true;
        return true;
    }

    /** The styles with their own refined art; the same set {@link RefinedStyle#of} tells apart. */
    private static boolean refined(InvUiStyle style) {
        return switch (style) {
            case CODEX, ORB_FAN, SLASH, ASTRAL_MAP, MAGIC_CIRCLE, CATALOGUE -> true;
            default -> false;
        };
    }

    // -- board to layout pixels --

    private float x(float bx) {
        // For example, ox 40 and scale 2 put board x 10 at pixel 60.
        return board.ox() + bx * board.s();
    }

    private float y(float by) {
        return board.oy() + by * board.s();
    }

    private Rect rect(float bx, float by, float bw, float bh) {
        int x0 = Math.round(x(bx));
        int y0 = Math.round(y(by));
        // Both edges are rounded and the width taken as their difference, so rects sharing a board
        // edge share a pixel edge. For example, 10.4 to 20.6 gives x 10, w 11. Negative sizes
        // clamp to 0.
        return new Rect(x0, y0, Math.max(0, Math.round(x(bx + bw)) - x0), Math.max(0, Math.round(y(by + bh)) - y0));
    }

    // -- the builder, in board units --

    /** Everything placed afterwards belongs to {@code part}; every part but the main one follows it. */
    void part(LayoutParts.Part part) {
        // Only MAIN goes through part(); every other part goes through sub().
        if (part == LayoutParts.Part.MAIN) layout.part(part);
        else layout.sub(part);
    }

    /** The composed panel frame. */
    void frame(float x, float y, float w, float h) {
        layout.frame = rect(x, y, w, h);
    }

    /** The bounds the non-character pages draw in. */
    void content(float x, float y, float w, float h) {
        layout.content = rect(x, y, w, h);
    }

    /** Adds a rect to the current part's footprint. */
    void area(float x, float y, float w, float h) {
        layout.area(x(x), y(y), x(x + w), y(y + h));
    }

    /** A page tab; tabs without an entry are left out, as in the hand-built layouts. */
    void tab(int index, float x, float y, float w, float h) {
        // Indices past the tab list are dropped, so a style may place more tabs than a page has.
        if (index >= layout.tabs.size()) return;
        Rect r = rect(x, y, w, h);
        layout.hit(Hit.Kind.TAB, index, r.x(), r.y(), r.w(), r.h());
    }

    /** Slot {@code slot} centred on ({@code cx}, {@code cy}) with the given cell shape. */
    void slot(int slot, float cx, float cy, RefinedCell cell) {
        // The slot must be a valid index into cells; nothing here checks it.
        layout.cells[slot] = cell;
        layout.centre(slot, x(cx), y(cy));
    }

    /** The attribute readout, also added to the current part's footprint. */
    void metrics(float x, float y, float w, float h) {
        layout.metrics = rect(x, y, w, h);
        area(x, y, w, h);
    }

    /** The held-item inspection, also added to the current part's footprint. */
    void focus(float x, float y, float w, float h) {
        layout.focus = rect(x, y, w, h);
        area(x, y, w, h);
    }

    /**
     * The player stage: the model stands {@code height} tall on ({@code cx}, {@code foot}), inside
     * the hero rect; it opens the player part itself.
     */
    void player(float cx, float foot, float height, float x, float y, float w, float h) {
        part(LayoutParts.Part.PLAYER);
        layout.hero = rect(x, y, w, h);
        // The model box is centred on the stage's axis, so the screen's renderer, which centres
        // the model in the box, puts the feet on the stage floor.
        layout.modelX0 = Math.round(x(cx - w / 2F));
        layout.modelX1 = Math.round(x(cx + w / 2F));
        layout.modelY0 = Math.round(y(foot - height));
        layout.modelY1 = Math.round(y(foot));
        // At least 1, so a tiny board still draws the model.
        layout.modelScale = Math.max(1, Math.round(height * board.s() / PLAYER_HEIGHT));
        layout.model();
    }

    /**
     * One row of action buttons from ({@code x}, {@code y}), sharing {@code w} with {@code gap}
     * between them and at most 80 wide each; it opens the actions part itself.
     */
    void actions(float x, float y, float w, float h, float gap) {
        int count = layout.actions.size();
        // Without actions nothing is placed, which keeps the division below away from zero.
        if (count == 0) return;
        part(LayoutParts.Part.ACTIONS);
        // For example, w 300, gap 10 and 3 actions give (300 - 20) / 3 = 93.3, capped at 80. The
        // buttons then start at x, x + 90 and x + 180, and the rest of the row stays empty.
        float each = Math.min(ACTION_MAX, (w - gap * (count - 1)) / count);
        for (int k = 0; k < count; k++) {
            Rect r = rect(x + k * (each + gap), y, each, h);
            layout.hit(Hit.Kind.ACTION, k, r.x(), r.y(), r.w(), r.h());
        }
    }
}
