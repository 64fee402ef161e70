/*
 * Maps the 960×540 reference canvas onto the real window by uniform scaling and centring. Converts
 * window points back into canvas units. Holds the canvas rectangles of the chronicle's parts, plus
 * helpers for filter chips, tabs and list scrolling.
 */
package com.chad.tensuragui.client.skillchronicle;

import com.chad.tensuragui.client.layout.Rect;

/** Skill Chronicle coordinates inside the 960×540 reference canvas. */
public record SkillChronicleLayout(float x, float y, float scale) {
    public static final int W = 960;
    public static final int H = 540;
    public static final int ROW = 43;
    public static final Rect WINDOW = new Rect(30, 28, 900, 482);
    public static final Rect CATALOG = new Rect(30, 108, 288, 365);
    public static final Rect SEARCH = new Rect(54, 152, 245, 29);
    public static final Rect FILTERS = new Rect(54, 191, 245, 40);
    public static final Rect LIST = new Rect(54, 243, 245, 215);
    public static final Rect IDENTITY = new Rect(343, 128, 563, 66);
    public static final Rect TABS = new Rect(343, 206, 563, 28);
    public static final Rect DETAIL = new Rect(343, 249, 563, 214);
    public static final Rect CLOSE = new Rect(881, 46, 25, 25);
    public static final Rect DONE = new Rect(842, 483, 64, 24);
    public static final Rect RESET = new Rect(54, 480, 72, 25);
    public static final Rect FILTER_PANEL = new Rect(305, 76, 350, 388);
    public static final Rect CHOICE_SEARCH = new Rect(321, 130, 318, 28);

    /**
     * A 1280×540 window gives scale min(1.333, 1) = 1 and offsets x = 160, y = 0. The 0.01 floor
     * keeps the scale positive on a zero-sized window.
     */
    public static SkillChronicleLayout fit(int surfaceW, int surfaceH) {
        float scale = Math.max(0.01F,
                Math.min(surfaceW / (float) W, surfaceH / (float) H));
        return new SkillChronicleLayout(Math.round((surfaceW - W * scale) / 2.0F),
                Math.round((surfaceH - H * scale) / 2.0F), scale);
    }

    /**
     * This inverts fit: with scale 2 and x 0, window x 100 becomes canvas x 50.
     */
    public double localX(double surfaceX) {
        return (surfaceX - x) / scale;
    }

    public double localY(double surfaceY) {
        return (surfaceY - y) / scale;
    }

    /**
     * Chips are 78 wide on an 83 step, leaving a 5-unit gap. Chip 2 starts at 54 + 166 = 220.
     */
    public static Rect filter(int index) {
        return new Rect(FILTERS.x() + index * 83, FILTERS.y(), 78, FILTERS.h());
    }

    /**
     * Tabs are 77 wide on a 91 step, leaving a 14-unit gap; tab 1 starts at 434.
     */
    public static Rect tab(int index) {
        return new Rect(TABS.x() + index * 91, TABS.y(), 77, TABS.h());
    }

    /** Maximum list offset. */
    public static int limit(int rows, int viewport) {
        return Math.max(0, rows - viewport);
    }

    public static int clampScroll(int scroll, int rows, int viewport) {
        return Math.clamp(scroll, 0, limit(rows, viewport));
    }

    /** Scroll offset that brings the selected row into view. */
    public static int reveal(int selected, int scroll, int rows) {
        // Works in canvas pixels. With selected 6, y = 258, and since 258 + 43 = 301 exceeds 0 +
        // 215, a scroll of 0 becomes 86. That value is then clamped to rows × 43 − 215.
        int y = selected * ROW;
        if (y < scroll) scroll = y;
        else if (y + ROW > scroll + LIST.h()) scroll = y + ROW - LIST.h();
        return clampScroll(scroll, rows * ROW, LIST.h());
    }
}
