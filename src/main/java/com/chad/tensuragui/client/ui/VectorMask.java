/*
 * Rasterises line paths into a float coverage grid in software. Path flattens move, line,
 * quadratic and cubic commands into runs of points, and segments() hands each consecutive point
 * pair in a run to a callback. stroke, glow and fill measure per-pixel distance to each segment
 * through near() and turn it into coverage. They merge that coverage into the shared alpha array
 * by keeping the larger value, so overlapping marks never add up past their strongest coverage.
 * Drawing only reads a Path, so one path can be drawn into several masks.
 */
package com.chad.tensuragui.client.ui;

import java.util.Arrays;

/**
 * A small pure-software anti-aliased rasteriser. Geometry is set down as analytic coverage (a
 * per-pixel distance to the filament).
 */
public final class VectorMask {
    public final int width;
    public final int height;
    /**
     * Row-major coverage at index y * width + x; it starts at zero and only ever rises, since
     * every draw keeps the maximum.
     */
    private final float[] alpha;

    public VectorMask(int width, int height) {
        this.width = width;
        this.height = height;
        this.alpha = new float[width * height];
    }

    /**
     * Hands out the live backing array, so writes by the caller show up in later draws.
     */
    public float[] alpha() {
        return alpha;
    }

    /**
     * Uses the same y * width + x layout as the indices near() reports.
     */
    public float at(int x, int y) {
        return alpha[y * width + x];
    }

    /**
     * Anti-aliased stroke of constant width. Coverage is a 1px ramp around the filament core.
     */
    public void stroke(Path path, float strokeWidth, float strength) {
        float half = strokeWidth / 2f;
        float reach = half + 1f;
        path.segments((ax, ay, bx, by) -> near(ax, ay, bx, by, reach, (i, d) -> {
            // Full coverage out to half + 0.5 from the core, then falling by one per pixel; with
            // strokeWidth 2, a pixel centre 1.8 away gets (1 + 1.5) - 1.8 = 0.7.
            float c = Math.min(1f, Math.max(0f, (half + 1.5f) - d)) * strength;
            if (c > alpha[i]) {
                alpha[i] = c;
            }
        }));
    }

    /**
     * Faint glow radiating from the filament.
     */
    public void glow(Path path, float radius, float strength) {
        // At 2.6 radii the Gaussian is e^-6.76, about 0.001, so farther pixels are not visited.
        float reach = radius * 2.6f;
        path.segments((ax, ay, bx, by) -> near(ax, ay, bx, by, reach, (i, d) -> {
            // Gaussian falloff: at d = radius the glow is e^-1, about 0.37 of strength.
            float g = (float) Math.exp(-((d / radius) * (d / radius))) * strength;
            if (g > alpha[i]) {
                alpha[i] = g;
            }
        }));
    }

    /**
     * Even-odd fill of the closed region bounded by {@code path}. Sub-pixel coverage is estimated
     * from the distance to the nearest filament; inside/outside is derived from crossing parity.
     */
    public void fill(Path path, float strength) {
        float aa = 1.5f;
        float[] dist = new float[alpha.length];
        // Pixels farther than aa from every edge keep 2, which the coverage step clamps to fully
        // in or fully out.
        java.util.Arrays.fill(dist, 2f);
        // First pass records each pixel's distance to its nearest edge over all runs.
        path.segments((ax, ay, bx, by) -> near(ax, ay, bx, by, aa, (i, d) -> {
            if (d < dist[i]) {
                dist[i] = d;
            }
        }));

        boolean[] inside = new boolean[width];
        for (int y = 0; y < height; y++) {
            float scanY = y + 0.5f;
            java.util.Arrays.fill(inside, false);
            path.segments((ax, ay, bx, by) -> {
                // Skips edges that don't straddle the pixel-centre scanline; the half-open test
                // drops horizontal edges and counts a shared vertex once.
                if ((ay <= scanY) == (by <= scanY)) {
                    return;
                }
                // X where the edge meets the scanline, rounded to the first pixel whose centre
                // lies at or right of it; a crossing at 3.2 gives ceil(2.7) = 3.
                int toX = (int) Math.ceil(ax + (scanY - ay) * (bx - ax) / (by - ay) - 0.5f);
                // Flipping every pixel from the crossing rightward leaves a pixel inside when an
                // odd number of edges lie to its left; crossings pair up only when each run
                // returns to its start, as close() does.
                for (int x = Math.max(0, toX); x < width; x++) {
                    inside[x] = !inside[x];
                }
            });
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Inside pixels start at 0.5 and rise with edge distance, outside ones fall from
                // 0.5; d = 0 gives half coverage either way, d = 0.5 gives 1 inside and 0 outside.
                float c = (inside[x] ? Math.min(1f, 0.5f + dist[i]) : Math.max(0f, 0.5f - dist[i])) * strength;
                if (c > alpha[i]) {
                    alpha[i] = c;
                }
            }
        }
    }

    @FunctionalInterface
    private interface Mark {
        void at(int index, float distance);
    }

    /**
     * Reports the index and exact distance of every pixel whose centre lies within reach of
     * segment a-b; callers decide how distance becomes coverage.
     */
    private void near(float ax, float ay, float bx, float by, float reach, Mark mark) {
        // Bounding box of the segment grown by reach and clipped to the mask, so off-mask parts of
        // a segment cost nothing.
        int minX = Math.max(0, (int) Math.floor(Math.min(ax, bx) - reach));
        int maxX = Math.min(width - 1, (int) Math.ceil(Math.max(ax, bx) + reach));
        int minY = Math.max(0, (int) Math.floor(Math.min(ay, by) - reach));
        int maxY = Math.min(height - 1, (int) Math.ceil(Math.max(ay, by) + reach));
        float segX = bx - ax;
        float segY = by - ay;
        float len = segX * segX + segY * segY;
        for (int y = minY; y <= maxY; y++) {
            float py = y + 0.5f;
            for (int x = minX; x <= maxX; x++) {
                float px = x + 0.5f;
                // Projects the pixel centre onto the segment, clamped to its endpoints; a
                // zero-length segment uses t = 0, giving plain distance to point a.
                float t = len <= 1e-9f ? 0f : Math.min(1f, Math.max(0f, ((px - ax) * segX + (py - ay) * segY) / len));
                float nx = px - (ax + t * segX);
                float ny = py - (ay + t * segY);
                float d = (float) Math.sqrt(nx * nx + ny * ny);
                if (d <= reach) {
                    mark.at(y * width + x, d);
                }
            }
        }
    }

    @FunctionalInterface
    public interface Segments {
        /**
         * Path.segments calls this once per consecutive point pair within a run.
         */
        void segment(float ax, float ay, float bx, float by);
    }

    /**
     * Builder for filament paths (flattens quadratic and cubic curves).
     */
    public static final class Path {
        /**
         * Each quadratic or cubic curve becomes this many straight segments.
         */
        private static final int CURVE_STEPS = 14;

        /**
         * Flat x, y pairs for the points of all runs; count is the number of floats used, and the
         * array doubles when the next pair would not fit.
         */
        private float[] pts = new float[64];
        private int count;
        /**
         * Offset into pts where each moveTo run starts; a run ends where the next begins, or at
         * count.
         */
        private int[] runs = new int[4];
        private int runCount;
        private float startX;
        private float startY;
        private float lastX;
        private float lastY;

        public Path moveTo(float x, float y) {
            if (runCount == runs.length) {
                runs = java.util.Arrays.copyOf(runs, runCount * 2);
            }
            runs[runCount++] = count;
            startX = x;
            startY = y;
            return add(x, y);
        }

        public Path lineTo(float x, float y) {
            return add(x, y);
        }

        public Path quadTo(float cx, float cy, float x, float y) {
            // The curve starts at the last point added, which is already stored, so sampling
            // begins at t = 1/14 and ends exactly on (x, y).
            float sx = lastX;
            float sy = lastY;
            for (int i = 1; i <= CURVE_STEPS; i++) {
                float t = i / (float) CURVE_STEPS;
                float mt = 1f - t;
                add(mt * mt * sx + 2 * mt * t * cx + t * t * x,
                        mt * mt * sy + 2 * mt * t * cy + t * t * y);
            }
            return this;
        }

        public Path cubicTo(float c1x, float c1y, float c2x, float c2y, float x, float y) {
            float sx = lastX;
            float sy = lastY;
            for (int i = 1; i <= CURVE_STEPS; i++) {
                float t = i / (float) CURVE_STEPS;
                float mt = 1f - t;
                add(mt * mt * mt * sx + 3 * mt * mt * t * c1x + 3 * mt * t * t * c2x + t * t * t * x,
                        mt * mt * mt * sy + 3 * mt * mt * t * c1y + 3 * mt * t * t * c2y + t * t * t * y);
            }
            return this;
        }

        public Path close() {
            return add(startX, startY);
        }

        /**
         * Adds a closed four-point run with corners r away from (cx, cy) along each axis.
         */
        public Path diamond(float cx, float cy, float r) {
            return moveTo(cx, cy - r).lineTo(cx + r, cy).lineTo(cx, cy + r).lineTo(cx - r, cy).close();
        }

        private Path add(float x, float y) {
            if (count + 2 > pts.length) {
                pts = java.util.Arrays.copyOf(pts, pts.length * 2);
            }
            pts[count++] = x;
            pts[count++] = y;
            lastX = x;
            lastY = y;
            return this;
        }

        void segments(Segments segments) {
            for (int r = 0; r < runCount; r++) {
                int runEnd = r + 1 < runCount ? runs[r + 1] : count;
                // Pairs points only within one run, so runs are never joined; a single-point run,
                // or points added before the first moveTo, yields no segment.
                for (int i = runs[r]; i + 3 < runEnd; i += 2) {
                    segments.segment(pts[i], pts[i + 1], pts[i + 2], pts[i + 3]);
                }
            }
        }
    }
}
