package com.chad.tensuragui.client.rebirth.graph;

/** Geometry helpers: point-to-rectangle distance and PAV fitting. */
public final class Geom {
    private Geom() {}

    /** Distance from a point to a rectangle (0 = inside). */
    public static double ptRect(double px, double py, RectD r) {
        return ptRect(px, py, r.x(), r.y(), r.w(), r.h());
    }

    static double ptRect(double px, double py, double x, double y, double w, double h) {
        // Zero on the side where the point is inside, so a point inside the rectangle gives 0.
        return Js.hypot(Math.max(Math.max(x - px, 0), px - (x + w)), Math.max(Math.max(y - py, 0), py - (y + h)));
    }

    /** Pool-adjacent-violators fit: places the values as close to their ideal
     * positions as possible while keeping them in order and at least
     * {@code step} apart. */
    public static double[] pav(double[] ideal, double step) {
        int n = ideal.length;
        if (n == 0) return new double[0];
        // Blocks: value, size, first index.
        double[] bx = new double[n];
        int[] bw = new int[n];
        int[] bfirst = new int[n];
        int c = 0;
        for (int i = 0; i < n; i++) {
            // Subtracting i*step turns the spacing rule into plain non-decreasing order; it is
            // added back on output.
            bx[c] = ideal[i] - i * step;
            bw[c] = 1;
            bfirst[c] = i;
            c++;
            // Merging adjacent out-of-order blocks to their weighted mean restores order. E.g.
            // ideals 10,10 with step 5 give 10,5, merged to 7.5, output 7.5 and 12.5.
            while (c > 1 && bx[c - 2] > bx[c - 1]) {
                double nx = (bx[c - 2] * bw[c - 2] + bx[c - 1] * bw[c - 1]) / (bw[c - 2] + bw[c - 1]);
                bw[c - 2] = bw[c - 2] + bw[c - 1];
                bx[c - 2] = nx;
                c--;
            }
        }
        double[] out = new double[n];
        for (int b = 0; b < c; b++) {
            for (int k = 0; k < bw[b]; k++) out[bfirst[b] + k] = bx[b] + (bfirst[b] + k) * step;
        }
        return out;
    }
}
