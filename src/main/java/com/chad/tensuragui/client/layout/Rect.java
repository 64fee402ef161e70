package com.chad.tensuragui.client.layout;

/**
 * An immutable integer rectangle — a placed layout cell, not a widget. Pure data (no Minecraft
 * types). All coordinates are in logical/unscaled GUI pixels.
 *
 * <p>Edges are inclusive-start / exclusive-end ({@code [x, x+w) x [y, y+h)}), so adjacent rects
 * tile without a 1px overlap or gap.
 */
public record Rect(int x, int y, int w, int h) {

    public static final Rect EMPTY = new Rect(0, 0, 0, 0);

    public Rect {
        // Zero is allowed, so EMPTY and fully clamped insets stay valid; only a negative width or
        // height is rejected.
        if (w < 0 || h < 0) throw new IllegalArgumentException("negative size " + w + "x" + h);
    }

    public static Rect of(int x, int y, int w, int h) {
        return new Rect(x, y, w, h);
    }

    public int right() {
        return x + w;
    }

    public int bottom() {
        return y + h;
    }

    public int centerX() {
        // Integer halving rounds toward zero, so an odd width leans left: x=10, w=5 gives centerX
        // 12.
        return x + w / 2;
    }

    public int centerY() {
        return y + h / 2;
    }

    public boolean isEmpty() {
        return w == 0 || h == 0;
    }

    /** {@code true} iff the point lies inside this rect. */
    public boolean contains(double px, double py) {
        // Right and bottom edges are exclusive, so two rects that share an edge never both claim a
        // point on it.
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    /** This rect shifted by {@code (dx, dy)}. Size unchanged. */
    public Rect offset(int dx, int dy) {
        return new Rect(x + dx, y + dy, w, h);
    }

    /** A new rect shrunk inward by {@code d} on every side (grown if {@code d < 0}). Never negative size. */
    public Rect inset(int d) {
        return inset(d, d, d, d);
    }

    /** Inset with independent left/top/right/bottom margins. Size clamps at 0. */
    public Rect inset(int left, int top, int right, int bottom) {
        // Clamping keeps the constructor from throwing when the margins exceed the size: w=10 with
        // left=right=8 gives nw 0, not -6.
        int nw = Math.max(0, w - left - right);
        int nh = Math.max(0, h - top - bottom);
        return new Rect(x + left, y + top, nw, nh);
    }

    /** A {@code cw x ch} rect centered on this one. */
    public Rect centered(int cw, int ch) {
        // A child larger than this rect gets a negative offset and hangs over both sides evenly;
        // w=10, cw=14 puts it at x-2.
        return new Rect(x + (w - cw) / 2, y + (h - ch) / 2, cw, ch);
    }
}
