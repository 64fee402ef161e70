package com.chad.tensuragui.client.chronicle;

/**
 * The opening, as a timeline.
 *
 * <p>Everything here is a pure function of one number — the elapsed seconds,
 * clamped to [0, END]. There is no animation state to advance, reset, or leak;
 * a frame can be recomputed exactly, and a dropped frame only means one more
 * sample of the same curve.
 */
final class ChronicleOpening {

    // ── The shot ────────────────────────────────────────────────────────────────

    static final float END = 2.60f;
    static final float LOCK = 1.12f;

    // ── The board ───────────────────────────────────────────────────────────────

    private static final float BOARD = 0.6759285f;
    private static final float BX = 54, BY = 24;

    static final float CORE_X = 748.5999f;
    static final float CORE_Y = 358.02606f;
    static final float RING = 136.10907f;
    /** The nucleus's own radius. */
    static final float CORE = 50.30118f;

    static final float MENU_X = 210.0814f;
    static final float ROW_Y = 358.02606f;
    static final float ROW_STEP = 39.945053f;
    static final float ROW_LINE = 221.91698f;
    static final float ROW_UNDER = 14.794465f;

    static final float BEAM_X = 440.87506f;
    static final float BAR_X = 183.45137f;
    static final float BAR = 17.753357f;

    static final float LABEL_TOP = 260.30862f;
    static final float LABEL_SCALE = 0.8013668f;
    static final float NAME_TOP = 288.63998f;
    static final float NAME_SCALE = 1.5851213f;

    static final float ROW_SCALE = 0.90410614f;


    // ── The light (blocks) ──────────────────────────────────────────────────────

    static final float FLARE = 621.3675f;
    static final float WAVE_FAR = 769.3122f;
    static final float WAVE_NEAR = 399.45056f;
    static final float MOTE_REACH = 221.91698f;
    static final float MOTE_SPREAD = 532.6007f;


    final float t;

    ChronicleOpening(float elapsedSeconds) {
        // Everything below reads only t, so clamping here bounds every curve. Negative or overlong
        // elapsed times hold the first or last frame.
        this.t = Math.clamp(elapsedSeconds, 0, END);
    }

    // ── Easings ─────────────────────────────────────────────────────────────────

    static float clamp(float v) { return Math.clamp(v, 0, 1); }

    static float lerp(float a, float b, float k) { return a + (b - a) * k; }

    /** Smoothstep over [a,b], cubic and C1 at both ends. */
    static float smooth(float v, float a, float b) {
        // If a equals b, the division gives ±infinity or NaN. Every caller here passes a < b.
        float k = clamp((v - a) / (b - a));
        return k * k * (3 - 2 * k);
    }

    static float outCubic(float k) {
        k = clamp(k);
        return 1 - (1 - k) * (1 - k) * (1 - k);
    }

    static float inOutCubic(float k) {
        k = clamp(k);
        return k < 0.5f ? 4 * k * k * k : 1 - (float) Math.pow(-2 * k + 2, 3) / 2;
    }

    /** Smooth ramp of the elapsed time over [from,to]. */
    private float fade(float from, float to) { return smooth(t, from, to); }

    // ── The run ─────────────────────────────────────────────────────────────────

    /** 0 → 1: the curtain. */
    float veil() { return fade(0.05f, 1.05f); }

    float focus() {
        return fade(0.20f, 1.0f) * (1 - fade(1.30f, 2.20f));
    }

    float halo() {
        return fade(0.10f, 1.00f) * (1 - fade(1.12f, 1.50f));
    }

    /** The spark that becomes the eye: one sine hump over the first 0.45 s. */
    float flare() {
        return t < 0.45f ? (float) Math.sin(Math.PI * t / 0.45f) : 0;
    }

    /** Iris radius, opening from {@code core} to RING between 0.18 and 0.84; -1 outside. */
    float iris(float core) {
        if (t <= 0.18f) return -1;
        if (t >= 0.84f) return -1;
        // The divisor 0.62 is the window 0.84 - 0.18, so the easing runs exactly 0 → 1 while the
        // iris is shown.
        return lerp(core, RING, inOutCubic((t - 0.18f) / 0.62f));
    }

    float irisAlpha() {
        return fade(0.18f, 0.30f) * (1 - fade(0.74f, 0.84f));
    }

    // ── The budget (shared with the reforge shell) ──────────────────────────────

    float ring() {
        return fade(0.72f, 0.84f);
    }

    float marks() {
        return fade(0.80f, 1.00f) * (1 - fade(0.96f, 1.02f));
    }

    /** A triangular peak 0.09 s wide on either side of LOCK. */
    float lock() {
        // At LOCK ± 0.045 this gives 0.5. It is 0 outside LOCK ± 0.09.
        return Math.max(0, 1 - Math.abs(t - LOCK) / 0.09f);
    }

    /** Decays from 1 after LOCK. */
    float lockFlash() {
        // After 0.2 s this is e^-1, about 0.37. Unlike flash() it is never cut off.
        return t > LOCK ? (float) Math.exp(-(t - LOCK) * 5.0f) : 0;
    }

    /** A sharper decay after LOCK, cut off at 1.70. */
    float flash() {
        // At 1.70 the value is about e^-6.96 ≈ 0.001, so the cut-off removes only a tail that is
        // already invisible.
        return t > LOCK && t < 1.70f ? (float) Math.exp(-(t - LOCK) * 12.0f) : 0;
    }

    /** Radius factor: 0 at LOCK, growing until 1.95, -1 outside. */
    float wave() {
        // At 1.95 this reaches (1.95 - 1.12) / 0.80 ≈ 1.04, slightly past 1, before it switches to
        // -1.
        return t > LOCK && t < 1.95f ? (t - LOCK) / 0.80f : -1;
    }

    float motes() {
        return fade(LOCK, 1.30f) * (1 - fade(2.00f, 2.60f));
    }

    // ── The source (blocks) ─────────────────────────────────────────────────────

    float coreFaces() {
        return fade(0.85f, 1.05f);
    }

    float coreHeart() {
        return fade(0.10f, 0.40f);
    }

    /** Grows toward lock, then peaks with {@link #lock}. */
    float corePulse() {
        // The two terms peak at about 0.25 + 0.40 = 0.65 at LOCK.
        return fade(0.90f, 1.12f) * 0.25f + lock() * 0.40f;
    }

    /** Held solid until 1.06, gone by 1.13. */
    float coreAlpha() {
        return 1 - fade(1.06f, 1.13f);
    }

    // ── The board ───────────────────────────────────────────────────────────────

    private float shut() { return inOutCubic((t - 0.96f) / 0.16f); }

    /** The close has begun. */
    boolean folding() { return t >= 0.96f; }

    float squash() {
        // This goes from 1 when open to 0 when fully shut at LOCK. It is the cosine of the same
        // quarter turn phi() uses.
        return (float) Math.cos(shut() * Math.PI / 2);
    }

    /** Fold angle of each side: closes to π/2 until LOCK, then opens again, side&lt;0 first. */
    float phi(int side) {
        if (t < LOCK) return shut() * (float) (Math.PI / 2);

        // Before LOCK both sides share the closing fold; after it each side eases back open over
        // 0.84 s, with side >= 0 starting 0.05 s later. At LOCK itself outCubic(0) = 0, so the
        // angle stays π/2 and there is no jump.
        return (1 - outCubic((t - (side < 0 ? LOCK : LOCK + 0.05f)) / 0.84f)) * (float) (Math.PI / 2);
    }

    float morph() {
        return fade(LOCK, LOCK + 0.40f);
    }

    float paper() {
        return fade(1.14f, 1.42f);
    }

    float edge() {
        // This starts from the ring's own width and settles at 0.42 once the edge tone has fully
        // come in.
        return lerp(0.9f * ring(), 0.42f, fade(1.30f, 2.00f));
    }

    float edgeTone() {
        return fade(1.30f, 2.00f);
    }

    float edgeGlow() {
        // Before LOCK the glow rises from 0.75 to 1.35 as the board shuts. After LOCK it drops
        // back to 0.75 and fades by 1.80, plus a decaying boost from lockFlash.
        return (t < LOCK ? (0.75f + 0.60f * shut()) : 0.75f * (1 - fade(1.20f, 1.80f)))
            + lockFlash() * 0.60f;
    }

    float trace(int side) {
        return clamp((t - (side < 0 ? 1.16f : 1.21f)) / 0.62f);
    }

    float cover() {
        return outCubic((t - 1.40f) / 0.55f);
    }

    float coverAlpha() {
        return fade(1.40f, 1.70f);
    }

    float sheets() {
        return fade(1.50f, 1.90f);
    }

    float painted() {
        return fade(1.85f, 2.15f);
    }

    float drawn() {
        return 1 - fade(2.00f, 2.25f);
    }

    float tabLine() {
        return fade(2.00f, 2.25f);
    }

    float spineLength() {
        return outCubic((t - LOCK) / 0.28f);
    }

    /** The spine's travel from the core to its rest, over [LOCK, LOCK+0.80]. */
    private float glide() {
        return inOutCubic((t - LOCK) / 0.80f);
    }

    float spineX() {
        // This starts at the core, because glide() is 0 until LOCK, and arrives at SPINE_X by LOCK
        // + 0.80.
        return lerp(CORE_X, SPINE_X, glide());
    }

    float spineY() {
        return lerp(CORE_Y, SPINE_Y, glide());
    }

    /** Where the spine comes to rest. */
    static final float SPINE_X = 630f;
    static final float SPINE_Y = 362f;

    float label() {
        return fade(0.40f, 0.62f);
    }

    float title() {
        return fade(0.46f, 0.75f);
    }

    /** Each row's line, staggered by 0.07 s. */
    float rowLine(int i) {
        // Row i's line begins at 0.55 + 0.07·i s and takes 0.22 s. For example, row 3 runs from
        // 0.76 to 0.98.
        return clamp((t - 0.55f - i * 0.07f) / 0.22f);
    }

    /** Each name settles slightly after its line. */
    float rowText(int i) {
        return clamp((t - 0.62f - i * 0.07f) / 0.35f);
    }

    float rowsOut() {
        return fade(1.20f, 1.50f);
    }

    float chosen() {
        return fade(0.80f, 0.92f) * (1 - fade(1.08f, 1.20f));
    }


    /** The beam: ink rising out of the source. */
    float beam() {
        return fade(0.84f, 0.98f) * (1 - fade(1.02f, 1.12f));
    }

    /** 0 → 1: one card's flight, staggered by 0.045 s per card. */
    private float flight(int i) {
        return clamp((t - 1.40f - i * 0.045f) / 0.62f);
    }

    /** X arrives first and Y follows, so the path curves. */
    float flyX(int i) {
        // Scaling by 1.35 makes X finish when flight reaches about 0.74. Y's argument stays at or
        // below zero until flight is about 0.26, so Y starts late and the path bends instead of
        // running straight.
        return inOutCubic(flight(i) * 1.35f);
    }

    float flyY(int i) {
        // Subtracting 0.35 delays Y relative to X; inOutCubic clamps the negative start to 0.
        return inOutCubic(flight(i) * 1.35f - 0.35f);
    }

    float fly(int i) {
        return inOutCubic(flight(i));
    }

    float flyLabel() {
        return inOutCubic((t - 1.36f) / 0.62f);
    }

    float flyName() {
        return inOutCubic((t - 1.56f) / 0.62f);
    }

    /** A glint per side, decaying from 1.92 s (plus 0.06 s per side). */
    float capGlint(int side) {
        // A side of -1 fires at 1.86, and side 1 fires at 1.98. Peak brightness is 0.9.
        float s = 1.92f + side * 0.06f;
        return t > s ? (float) Math.exp(-(t - s) * 7.0f) * 0.9f : 0;
    }

    /** 0 → 1: a leaf's turn, staggered by 0.07 s per side. */
    float leaf(int side) {
        return clamp((t - 1.62f - side * 0.07f) / 0.42f);
    }

    float spineHot() {
        return t >= LOCK ? (float) Math.exp(-(t - LOCK) * 3.2f) : 0;
    }

    float wordmark() { return fade(1.80f, 2.10f); }

    float close() { return fade(2.00f, 2.30f); }

    float reveal(int side) {
        return clamp((t - (side < 0 ? 1.86f : 1.94f)) / 0.46f);
    }

    /** The reveal's sweep position, from 130 to 700. */
    float sweep(int side) {
        return lerp(130f, 700f, inOutCubic(reveal(side)));
    }

    float voice() { return fade(1.14f, 1.22f); }

}
