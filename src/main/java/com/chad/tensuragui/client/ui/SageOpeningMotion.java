/*
 * Turns the time elapsed since the opening began into every animation value the pane needs. `at`
 * clamps that time, and each accessor maps it through `smooth` ramps over fixed windows in
 * seconds, giving either a 0..1 weight or a pixel value blended with `mix`. `window()` morphs a
 * 268-pixel square whose corner radius is 134, so it starts as a circle, into the final rectangle.
 * `Window.outline` turns that rectangle into a closed polyline for filling and stroking. With
 * reduced motion, time snaps to 0 or `END`, so each ramp reads as fully off or fully on.
 */
package com.chad.tensuragui.client.ui;

/**
 * One normalized opening timeline. Every pixel decision is a pure function of
 * elapsed time so reduced-motion and frame-rate jumps share the same final
 * shape.
 */
public record SageOpeningMotion(float time, boolean reduced) {

    /**
     * Upper bound for the clamped time, so ramps that finish at or before 2.60 s are complete once
     * `settled()` is true.
     */
    public static final float END = 2.60F;
    /**
     * Centre of the lock flash pulse in `lock()`.
     */
    public static final float LOCK = 1.12F;

    // Final Sage window rectangle.
    public static final float X = 90.0F, Y = 36.0F, W = 780.0F, H = 468.0F;
    public static final float CX = 96.0F, CY = 66.0F, SCALE = 0.80F;

    public static SageOpeningMotion at(float elapsedSeconds, boolean reduced) {
        // With reduced motion, any positive elapsed time jumps straight to END (0.01 → 2.60),
        // skipping every intermediate frame. Otherwise time is clamped to [0, END].
        float clamped = reduced
                ? (elapsedSeconds <= 0.0F ? 0.0F : END)
                : Math.clamp(elapsedSeconds, 0.0F, END);
        return new SageOpeningMotion(clamped, reduced);
    }

    public static float smooth(float x, float a, float b) {
        // Smoothstep: u is x's clamped position between a and b, eased with 3u²−2u³. For example,
        // x=1.2 with a=1.03 and b=1.83 gives u≈0.2125 and a result of about 0.116. The bounds a
        // and b must differ.
        float u = Math.clamp((x - a) / (b - a), 0.0F, 1.0F);
        return u * u * (3.0F - 2.0F * u);
    }

    public static float mix(float a, float b, float u) {
        return a + (b - a) * u;
    }

    public float fade(float a, float b) {
        return smooth(time, a, b);
    }

    public boolean settled() {
        return time >= END;
    }

    /** Light darkening of the world behind the opening. */
    public float veil() {
        // Reaches its maximum darkening of 0.18 after 0.22 s.
        return fade(0.0F, 0.22F) * 0.18F;
    }

    public float opacity() {
        return fade(0.86F, 1.34F);
    }

    public float scene() {
        return fade(1.03F, 1.83F);
    }

    public float sphere() {
        // Product of a fade-in (0.23–0.73) and a fade-out (1.30–1.94), so the sphere is fully
        // visible between 0.73 and 1.30 and gone after 1.94.
        return fade(0.23F, 0.73F) * (1.0F - fade(1.300F, 1.940F));
    }

    public float sphereX() {
        // The sphere's centre and radius share one 1.20–2.22 ramp, so it shrinks from radius 157
        // at (617,246) to radius 108 at (405,258) in a single motion.
        return mix(617.0F, 405.0F, fade(1.20F, 2.22F));
    }

    public float sphereY() {
        return mix(246.0F, 258.0F, fade(1.20F, 2.22F));
    }

    public float sphereRadius() {
        return mix(157.0F, 108.0F, fade(1.20F, 2.22F));
    }

    public float header() {
        return fade(1.350F, 2.480F);
    }

    public float detail() {
        return fade(1.380F, 2.460F);
    }

    public float roster() {
        return fade(1.650F, 2.550F);
    }

    public float nav(int row) {
        // Each row starts 0.085 s after the previous one; row 2, for example, fades in over
        // 0.72–1.05.
        return fade(0.550F + row * 0.085F, 0.880F + row * 0.085F);
    }

    public float navX(int row) {
        // Horizontal offset that decays from 134 to 0. `navY` uses the same ramp from 40−12·row,
        // so row 3 starts only 4 pixels down.
        return 134.0F * (1.0F - fade(1.160F + row * 0.035F, 2.200F + row * 0.030F));
    }

    public float navY(int row) {
        return (40 - row * 12) * (1.0F - fade(1.160F + row * 0.035F, 2.200F + row * 0.030F));
    }

    public float camera() {
        return 1.0F - fade(0.55F, 2.42F);
    }

    public float lock() {
        // Triangular pulse peaking at 1 at LOCK and reaching 0 at 0.09 s either side; at 1.165 it
        // is 0.5. It is always 0 with reduced motion.
        return reduced ? 0.0F : Math.max(0.0F, 1.0F - Math.abs(time - LOCK) / 0.09F);
    }

    public float voice() {
        return fade(1.180F, 1.260F) * (1.0F - fade(1.980F, 2.300F));
    }

    public Window window() {
        // At u=0 the shape is a 268×268 box with radius 134, a circle centred at (589.6, 262.8).
        // At u=1 it is the final rectangle with radius 7. Roundness falls from 1 to 0 as u rises.
        float u = fade(0.86F, 1.98F);
        return new Window(mix(455.6F, X, u), mix(128.8F, Y, u), mix(268.0F, W, u),
                mix(268.0F, H, u), mix(134.0F, 7.0F, u), 1.0F - u);
    }

    public record Window(float x, float y, float w, float h, float radius, float roundness) {
        /**
         * Corner curves are quadratic Béziers between anchors that sit r in from each corner. With
         * roundness 1 the control point is the box corner, which gives a rounded corner. With
         * roundness 0 it lies on the chord at (corner − r/2), which gives a straight chamfer. The
         * straight edges are the segments between one curve's end and the next curve's start.
         */
        public float[][] outline() {
            float r = radius;
            float right = x + w;
            float bottom = y + h;
            float[][] anchors = {
                    {x + r, y}, {right - r, y}, {right, y + r}, {right, bottom - r},
                    {right - r, bottom}, {x + r, bottom}, {x, bottom - r}, {x, y + r}, {x + r, y}
            };
            float[][] controls = {
                    {mix(right - r / 2.0F, right, roundness), mix(y + r / 2.0F, y, roundness)},
                    {mix(right - r / 2.0F, right, roundness), mix(bottom - r / 2.0F, bottom, roundness)},
                    {mix(x + r / 2.0F, x, roundness), mix(bottom - r / 2.0F, bottom, roundness)},
                    {mix(x + r / 2.0F, x, roundness), mix(y + r / 2.0F, y, roundness)}
            };
            // 53 points: the leading anchor, then for each of 4 corners its start anchor plus 12
            // curve samples. The final sample at t=1 lands on anchors[8], the same position as
            // anchors[0], which closes the loop.
            float[][] points = new float[4 * 12 + 5][2];
            int index = 0;
            points[index++] = anchors[0];
            for (int c = 0; c < 4; c++) {
                // Corner c runs from anchor 2c+1 to anchor 2c+2; corner 0 is top-right, and the
                // corners proceed clockwise.
                float[] start = anchors[c * 2 + 1];
                float[] end = anchors[c * 2 + 2];
                float[] control = controls[c];
                points[index++] = start;
                for (int step = 1; step <= 12; step++) {
                    float t = step / 12.0F;
                    float inv = 1.0F - t;
                    points[index++] = new float[]{
                            inv * inv * start[0] + 2 * inv * t * control[0] + t * t * end[0],
                            inv * inv * start[1] + 2 * inv * t * control[1] + t * t * end[1]
                    };
                }
            }
            return points;
        }
    }
}
