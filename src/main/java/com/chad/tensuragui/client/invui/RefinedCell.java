/*
 * Describes the shape of an inventory cell and tests whether a point, given relative to the cell's
 * centre, falls inside it. The factories put the bounding size in w and h and each kind's shape
 * values in a to f, which contains then reads according to kind.
 */
package com.chad.tensuragui.client.invui;

// a..f hold the shape parameters of each kind (radius, skew, wedge centre, radii and angles).
public record RefinedCell(Kind kind, float w, float h, float a, float b,
                          float c, float d, float e, float f) {

    public enum Kind {SQUARE, WEDGE, HEX, ROUND, SLANT, DIAMOND}

    public static RefinedCell square(float s) {
        return new RefinedCell(Kind.SQUARE, s, s, 0f, 0f, 0f, 0f, 0f, 0f);
    }

    public static RefinedCell hex(float r) {
        // Pointy-topped hexagon with width r·√3 and height 2r, so r = 10 gives about 17.3 by 20.
        return new RefinedCell(Kind.HEX, r * 1.7320508f, r * 2f, r, 0f, 0f, 0f, 0f, 0f);
    }

    public static RefinedCell round(float r) {
        return new RefinedCell(Kind.ROUND, r * 2f, r * 2f, r, 0f, 0f, 0f, 0f, 0f);
    }

    public static RefinedCell slant(float s, float skew) {
        // Width adds the horizontal reach of the skew: s = 20 and skew = 0.5 give 30.
        return new RefinedCell(Kind.SLANT, s * (1f + skew), s, s, skew, 0f, 0f, 0f, 0f);
    }

    public static RefinedCell diamond(float r) {
        return new RefinedCell(Kind.DIAMOND, r * 2f, r * 2f, r, 0f, 0f, 0f, 0f, 0f);
    }

    public static RefinedCell wedge(float cx, float cy, float inner, float outer, double from, double to) {
        // Samples nine angles from from to to at both radii to find how far the arc reaches around
        // the origin.
        float lx = 1e9f, ly = 1e9f, hx = -1e9f, hy = -1e9f;
        for (int i = 0; i <= 8; i++) {
            double a = from + (to - from) * i / 8.0;
            for (float d : new float[]{inner, outer}) {
                float x = cx + d * (float) Math.cos(a), y = cy + d * (float) Math.sin(a);
                lx = Math.min(lx, x);
                hx = Math.max(hx, x);
                ly = Math.min(ly, y);
                hy = Math.max(hy, y);
            }
        }
        // Doubles the largest distance from the origin so the box stays centred on the cell, like
        // the boxes of the other kinds.
        float w = 2f * Math.max(Math.abs(lx), Math.abs(hx));
        float h = 2f * Math.max(Math.abs(ly), Math.abs(hy));
        return new RefinedCell(Kind.WEDGE, w, h, cx, cy, inner, outer, (float) from, (float) to);
    }

    public float bound() {
        return Math.max(w, h);
    }

    public boolean contains(double mx, double my) {
        return switch (kind) {
            case SQUARE -> Math.abs(mx) <= w / 2f && Math.abs(my) <= h / 2f;
            case HEX -> {
                // Shrinks the radius to 97%, then tests the half-width r·cos 30° and the slanted
                // edges; r = 20 gives r' = 19.4, and at ax = 10, ay may reach about 13.6.
                double ax = Math.abs(mx), ay = Math.abs(my), r = a * 0.97;
                yield ax <= r * 0.8660254 && ay <= r - ax * 0.5773503;
            }
            case ROUND -> Math.hypot(mx, my) <= a;
            // Undoes the shear by shifting x by b·my before the square test.
            case SLANT -> Math.abs(mx + b * my) <= a / 2f && Math.abs(my) <= a / 2f;
            case DIAMOND -> Math.abs(mx) + Math.abs(my) <= a;
            case WEDGE -> {
                // Moves the point so that the wedge centre (a, b) becomes the origin before
                // measuring its radius and angle.
                double dx = mx - a, dy = my - b;
                double dist = Math.hypot(dx, dy);
                double ang = Math.atan2(dy, dx);
                double s = e, stop = f;
                // bring the angle into [start, start + 2pi]
                while (ang < s) ang += Math.PI * 2;
                while (ang > s + Math.PI * 2) ang -= Math.PI * 2;
                // After normalising, an angle past stop lies outside the wedge; e.g. from = -π/2
                // and to = 0 with a point at angle π gives false.
                yield dist >= c && dist <= d && ang <= stop;
            }
        };
    }
}
