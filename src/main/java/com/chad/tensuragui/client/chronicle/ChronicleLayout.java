package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.layout.SizeClass;
import com.chad.tensuragui.client.menu.layout.MenuLayout;

/**
 * Chronicle geometry in the 1260 x 727 design size. Design coordinates convert to on-screen pixels
 * through a single offset-and-scale transform.
 */
public record ChronicleLayout(float x, float y, float scale) {

    public static final int W = 1260;
    public static final int H = 727;

    // The two leaves.
    public static final Rect LEFT_PAGE = new Rect(144, 210, 436, 402);
    public static final Rect RIGHT_PAGE = new Rect(680, 210, 460, 402);

    // Running matter.
    public static final int TITLE_Y = 154;
    public static final int SUBTITLE_Y = 185;
    public static final int FOOTER_RULE_Y = 622;
    public static final int FOOTER_TEXT_Y = 630;

    public static final int HEADER_CY = 86;
    public static final Rect PORTRAIT = new Rect(127, 146, 470, 294);
    public static final Rect CONTENT = new Rect(678, 192, 504, 414);
    /**
     * The footer spans from the left leaf's left edge to the right leaf's right edge: 1140 - 144 =
     * 996 wide.
     */
    public static final Rect FOOTER = new Rect(LEFT_PAGE.x(), FOOTER_RULE_Y,
            RIGHT_PAGE.right() - LEFT_PAGE.x(), 18);
    public static final Rect CLOSE = new Rect(1150, 73, 26, 26);
    public static final Rect TAB_STRIP = new Rect(664, 66, 478, 40);
    /**
     * With four equal widths of 1, the leftover 474 is split evenly, giving about 119.5 per tab,
     * and the tabs together fill the 478-wide strip.
     */
    public static final Rect[] TABS = tabs(new int[] {1, 1, 1, 1});

    public static ChronicleLayout fit(int screenW, int screenH) {
        // The scale is the smaller of the two fits, so the spread uses at most 90% of the width
        // and 91% of the height. For example, on 1920x1080 the scale is min(1.371, 1.351) = 1.351.
        float s = Math.min(screenW * 0.90f / W, screenH * 0.91f / H);
        // Offsets are rounded to whole pixels so the centred spread sits on the pixel grid.
        return new ChronicleLayout(Math.round((screenW - W * s) / 2f), Math.round((screenH - H * s) / 2f), s);
    }

    /**
     * Tab rectangles for {@code widths} across the tab strip.
     *
     * <p>Leftover strip width is split evenly across the tabs. When the natural widths exceed the
     * strip, every width is scaled down proportionally instead. Boundaries are rounded from one
     * running float so no gap accumulates and the tabs stay contiguous.
     */
    public static Rect[] tabs(int[] widths) {
        int natural = 0;
        for (int w : widths) natural += w;
        // Only leftover width is shared out; an overflowing row gets no gap and is shrunk by yield
        // instead.
        float gaps = (float) Math.max(0, TAB_STRIP.w() - natural) / widths.length;
        float cursor = TAB_STRIP.x();
        // For example, widths totalling 956 on the 478 strip give a yield of 0.5.
        float yield = natural > TAB_STRIP.w() ? (float) TAB_STRIP.w() / natural : 1f;
        Rect[] rects = new Rect[widths.length];
        for (int i = 0; i < widths.length; i++) {
            float span = widths[i] * yield + gaps;
            int left = Math.round(cursor);
            // Each tab's right edge is the next tab's left edge, because both are rounded from the
            // same running cursor.
            int seam = Math.round(cursor + span);
            rects[i] = new Rect(left, TAB_STRIP.y(), seam - left, TAB_STRIP.h());
            cursor += span;
        }
        return rects;
    }

    /** Screen to design coordinates. */
    public double localX(double screenX) {
        // Inverse of screenX and screenY; the result is unrounded so hit tests keep sub-pixel
        // precision.
        return (screenX - x) / scale;
    }

    public double localY(double screenY) {
        return (screenY - y) / scale;
    }

    public int screenX(double localX) {
        return Math.round(x + (float) localX * scale);
    }

    public int screenY(double localY) {
        return Math.round(y + (float) localY * scale);
    }

    /** The spread re-expressed as a {@link MenuLayout} in the same design units. */
    public static MenuLayout controllerLayout() {
        return new MenuLayout(SizeClass.L, MenuLayout.Variant.TALL, W, H,
                new Rect(CONTENT.x() - 8, CONTENT.y() - 34, 520, 400), 60, CONTENT,
                FOOTER, TABS, TAB_STRIP, new Rect[0], CLOSE, Rect.EMPTY, PORTRAIT,
                new int[46], new int[46], Rect.EMPTY);
    }
}
