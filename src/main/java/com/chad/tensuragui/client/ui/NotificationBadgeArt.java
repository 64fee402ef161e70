/*
 * Supplies a notification badge's text, its width and its pill-shaped fill and outline masks.
 */
package com.chad.tensuragui.client.ui;

/** Rounded notification badge: label, width and coverage masks. */
public final class NotificationBadgeArt {
    private NotificationBadgeArt() {}

    public static final int HEIGHT = 18;

    public static String label(int value) {
        // For example, 0 gives an empty label, 7 gives "7" and 150 gives "99+".
        return value <= 0 ? "" : value > 99 ? "99+" : Integer.toString(value);
    }

    public static int width(int value) {
        // Widths grow with the digit count: 1-9 gives 18, 10-99 gives 24, and anything above gives
        // 32, which fits "99+".
        return value <= 0 ? 0 : value < 10 ? 18 : value < 100 ? 24 : 32;
    }

    /** Fill and stroke coverage masks for a pill of the given size. */
    public static float[][] masks(int w, int h) {
        // The pill is inset 1 pixel. For example, for 24 by 18 the height is 16, the end radius is
        // 8 and the straight edges run from x 9 to 15.
        float o = 1, r = h - 2, inner = w - 2 * o;
        float radius = r / 2;
        float x = o, y = o;
        VectorMask.Path shape = new VectorMask.Path()
                .moveTo(x + radius, y).lineTo(x + inner - radius, y)
                .quadTo(x + inner, y, x + inner, y + radius)
                .quadTo(x + inner, y + r, x + inner - radius, y + r)
                .lineTo(x + radius, y + r).quadTo(x, y + r, x, y + radius)
                .quadTo(x, y, x + radius, y).close();
        VectorMask fill = new VectorMask(w, h);
        fill.fill(shape, 1);
        VectorMask stroke = new VectorMask(w, h);
        // The stroke width is the larger of 0.7 and h/18 × 0.65, so an 18-high badge gets 0.7.
        stroke.stroke(shape, Math.max(0.7f, h / 18f * 0.65f), 1);
        return new float[][] {fill.alpha(), stroke.alpha()};
    }
}
