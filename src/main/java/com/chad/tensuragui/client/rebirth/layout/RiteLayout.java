package com.chad.tensuragui.client.rebirth.layout;

import com.chad.tensuragui.client.layout.Rect;

/** The rite screen, laid out on a 960×540 base scaled to fit and centred. */
public record RiteLayout(float unit, float x, float y) {
    /**
     * Base size; the rects below are in these units, not screen pixels.
     */
    public static final int W = 960, H = 540;
    public static final Rect PANEL = new Rect(452, 52, 484, 474);
    public static final Rect RETURN = new Rect(474, 476, 74, 24);
    public static final Rect CONTRACT = new Rect(474, 182, 440, 104);
    public static final Rect ROADS = new Rect(474, 308, 440, 102);
    public static final Rect SUMMARY = new Rect(474, 128, 440, 45);

    /** Centre X of one of the summary row's three columns. */
    public static float factCenter(int col) {
        if (col < 0 || col >= 3) throw new IllegalArgumentException("Unknown summary column");
        // Splits the 440-wide summary into thirds: column 1 centres at 474 + 1.5 * 440 / 3 = 694.
        return SUMMARY.x() + (col + 0.5F) * SUMMARY.w() / 3;
    }

    /**
     * Uses the smaller axis ratio so the whole base fits; e.g. 1920×1200 gives unit 2.0 and a
     * vertical offset of (1200 - 1080) / 2 = 60.
     */
    public static RiteLayout of(int screenW, int screenH) {
        float unit = Math.min(screenW / (float) W, screenH / (float) H);
        return new RiteLayout(unit, (screenW - W * unit) / 2, (screenH - H * unit) / 2);
    }

    /**
     * Inverse of the scale-and-centre transform: screen point to base units, for hit tests against
     * the rects above.
     */
    public double bx(double px) { return (px - x) / unit; }
    public double by(double py) { return (py - y) / unit; }

    /** Whether a screen point hits the seal, a circle of radius 29 around (884, 488) in base units. */
    public boolean seal(double px, double py) {
        // Distance is measured in base units, so the hit radius scales with the screen.
        return Math.hypot(bx(px) - 884, by(py) - 488) <= 29;
    }
}
