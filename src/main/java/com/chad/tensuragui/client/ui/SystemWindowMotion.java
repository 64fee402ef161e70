package com.chad.tensuragui.client.ui;

/**
 * The opening and closing timeline of the System Window. Every layer is a pure
 * function of the open clock {@code time} (0 → 1) and the close clock
 * {@code closing} (0 → 0.36). With {@code reduced} motion both clocks snap to
 * their end states.
 */
public record SystemWindowMotion(float time, float closing, boolean reduced) {

    public static final float OPEN = 1f;
    public static final float LOCK = 0.6f;
    public static final float CLOSE = 0.36f;

    public static final float X = 90;
    public static final float Y = 36;
    public static final float W = 780;
    public static final float H = 468;
    public static final float BAR = 24;
    public static final float CUT = 7;

    public static final float CX = 96;
    public static final float CY = 66;
    public static final float SCALE = 0.8f;

    public static final float MID_X = 480;
    public static final float MID_Y = 270;
    public static final float PART_Y = 255;

    public static SystemWindowMotion at(float t, float c, boolean calm) {
        // Calm mode skips interpolation: any positive open clock is fully open, and any positive
        // close clock jumps straight to the close end.
        if (calm) return new SystemWindowMotion(t <= 0 ? 0 : 1f, c > 0 ? CLOSE : 0, true);
        return new SystemWindowMotion(Math.clamp(t, 0, 1f), Math.clamp(c, 0, CLOSE), false);
    }

    public static float smooth(float t, float a, float b) {
        // a must differ from b; with a equal to b the division gives an infinite or NaN value
        // before the clamp.
        float u = Math.clamp((t - a) / (b - a), 0, 1f);
        return u * u * (3f - 2f * u);
    }

    public static float mix(float a, float b, float u) {
        return a + (b - a) * u;
    }

    // ── easings ──
    private static float outCubic(float u) {
        u = 1f - Math.clamp(u, 0, 1f);
        return 1f - u * u * u;
    }

    private static float outQuart(float u) {
        u = 1f - Math.clamp(u, 0, 1f);
        return 1f - u * u * u * u;
    }

    private static float inCubic(float u) {
        u = Math.clamp(u, 0, 1f);
        return u * u * u;
    }

    /** Eased open clock between {@code a} and {@code b}. */
    public float fade(float a, float b) {
        return smooth(time, a, b);
    }

    /** Eased close clock between {@code a} and {@code b}. */
    private float leave(float a, float b) {
        return smooth(closing, a, b);
    }

    public boolean closingPhase() {
        return closing > 0;
    }

    public boolean settled() {
        return time >= OPEN && closing <= 0;
    }

    /** Backdrop: 0 → 0.18 while open, back down as the panel closes. */
    public float veil() {
        // Closing takes priority. The veil stays full until close 0.22 and is gone by 0.36, the
        // end of the close clock.
        float v = closingPhase() ? 1f - leave(0.22f, 0.36f) : fade(0.0f, 0.14f);
        return v * 0.18f;
    }

    // ── panel ──

    /** Height of the panel, growing and shrinking about its vertical centre. */
    public float height() {
        if (closingPhase()) {
            // The panel holds full height for the first 0.06 of the close, then collapses fully by
            // 0.26.
            return H * (1f - inCubic((closing - 0.06f) / 0.2f));
        }
        // Opening, the height stays 0 until time 0.24 and reaches full height at 0.60, which is
        // LOCK.
        return H * outQuart((time - 0.24f) / 0.36f);
    }

    public Window window() {
        float h = height();
        // Centred on MID_Y, so the panel grows and shrinks symmetrically about the middle.
        return new Window(X, MID_Y - h / 2, W, h);
    }

    /** Panel opacity: hidden until the panel has a visible height. */
    public float opacity() {
        // 0.4px is the threshold below which the panel counts as having no visible height.
        return height() > 0.4f ? 1f : 0f;
    }

    // ── cut corners + frame ──

    public float edge() {
        return closingPhase() ? 1f : fade(0.24f, 0.38f);
    }

    // ── horizontal rule sweep ──

    public float reach() {
        // The rules reach full length at 0.28 on the open clock. During the close they retract
        // over the last 0.12, between 0.24 and 0.36.
        return closingPhase() ? 1f - inCubic((closing - 0.24f) / 0.12f)
                : outCubic((time - 0.02f) / 0.26f);
    }

    public float line() {
        return closingPhase()
                ? leave(0.06f, 0.22f) * (1f - leave(0.30f, 0.36f))
                : 1f - fade(0.48f, 0.78f);
    }

    public float diamond() {
        return closingPhase()
                ? leave(0.22f, 0.28f) * (1f - leave(0.30f, 0.36f))
                : fade(0.0f, 0.08f) * (1f - fade(0.24f, 0.36f));
    }

    /** One-shot flash peaking at {@link #LOCK}; off with reduced motion and while closing. */
    public float lock() {
        // A triangle 0.09 wide on each side of LOCK, so the flash is nonzero only while time lies
        // between 0.51 and 0.69.
        return !reduced && !closingPhase() ? Math.max(0, 1f - Math.abs(time - LOCK) / 0.09f) : 0;
    }

    // ── contents: ease in while opening, fade out early in the close ──

    private float contents() {
        // Contents are gone by 0.10 on the close clock, before the panel starts collapsing at 0.06
        // + 0.2 = 0.26.
        return 1f - leave(0f, 0.10f);
    }

    public float scene() {
        // When closing, the scene only dims to 0.30 and never fades out completely.
        return closingPhase() ? mix(0.30f, 1f, contents()) : fade(0.30f, 0.72f);
    }

    public float caption() {
        return closingPhase() ? contents() : fade(0.50f, 0.72f);
    }

    public float header() {
        return closingPhase() ? contents() : fade(0.52f, 0.76f);
    }

    public float page() {
        return closingPhase() ? contents() : fade(0.56f, 0.84f);
    }

    public float detail() {
        return closingPhase() ? contents() : fade(0.60f, 0.92f);
    }

    public float roster() {
        return closingPhase() ? contents() : fade(0.64f, 0.96f);
    }

    public float meters() {
        return closingPhase() ? 1f : fade(0.62f, 1.0f);
    }

    /** Nav entries stagger 0.05 apart. */
    public float nav(int i) {
        return closingPhase() ? contents() : fade(0.50f + i * 0.05f, 0.74f + i * 0.05f);
    }

    /** Each nav entry slides in from 6px to the left. */
    public float navX(int i) {
        // For example nav(i) = 0.5 gives an offset of -3px.
        return -6f * (1f - nav(i));
    }

    /** The portrait eases from 0.97 up to 1.0. */
    public float part() {
        float u = closingPhase() ? contents() : fade(0.52f, 0.96f);
        return 1f - 0.03f * (1f - u);
    }

    // ── camera ──

    public float cameraHeight() {
        return closingPhase() ? 0.3f * leave(0f, 0.36f) : 0.5f * (1f - fade(0.3f, 1f));
    }

    public float cameraDistance() {
        return closingPhase() ? 1f * leave(0f, 0.36f) : 1.6f * (1f - fade(0.3f, 1f));
    }

    /** The window panel, with its cut-corner outline. */
    public record Window(float x, float y, float w, float h) {
        public float[][] outline() {
            // The cut is limited to half the shorter side, so the corners cannot cross on a nearly
            // collapsed panel.
            float cut = Math.min(CUT, Math.min(w, h) / 2);
            float x2 = x + w, y2 = y + h;
            // The first point is repeated at the end to close the loop; callers walk consecutive
            // pairs.
            return new float[][]{
                    {x + cut, y},
                    {x2 - cut, y},
                    {x2, y + cut},
                    {x2, y2 - cut},
                    {x2 - cut, y2},
                    {x + cut, y2},
                    {x, y2 - cut},
                    {x, y + cut},
                    {x + cut, y}
            };
        }
    }
}
