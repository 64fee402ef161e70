package com.chad.tensuragui.client.chronicle;

/**
 * The keyframes of the opening motion: one clock, with every stage expressed as a progress value
 * over that clock. The swing and the lift overlap for most of the span.
 */
final class ChronicleCover {

    static final float END = 1.4f;
    static final float LOCK = 0.92f;

    /** Horizontal distance the cover travels during the swing. */
    private static final float CENTRE = 286.0f;

    /** Initial upward offset of the cover, eased away early in the opening. */
    private static final float RISE = 14.794465f;

    final float t;

    ChronicleCover(float t) {
        // Clamping keeps every stage in range: below zero nothing has started, and above END every
        // stage is complete.
        this.t = Math.clamp(t, 0f, END);
    }

    /** The fading wash beneath everything. */
    float veil() {
        return ChronicleLeaf.smooth(t, 0f, 0.24f);
    }

    /** The page surfacing out of the darkness. */
    float appear() {
        return ChronicleLeaf.smooth(t, 0f, 0.22f);
    }

    private float swing() {
        // Runs from t = 0.30 to 0.92, so it finishes exactly at LOCK (0.30 + 0.62 = 0.92).
        return ChronicleLeaf.inOutCubic((t - 0.30f) / 0.62f);
    }

    /** Swing angle, from 0 to π as the swing completes. */
    float psi() {
        return (float) Math.PI * swing();
    }

    /** True once the swing has finished. */
    boolean landed() {
        return swing() >= 1f;
    }

    /** Horizontal offset, shrinking to zero as the swing completes. */
    float dx() {
        // Starts at -286 and reaches zero as the swing completes; at half the swing it is -143.
        return -CENTRE * (1f - swing());
    }

    /** Upward lift, eased out over the start of the opening. */
    float dy() {
        // The lift is gone by t = 0.28, before the swing starts at 0.30.
        return RISE * (1f - ChronicleLeaf.outCubic(t / 0.28f));
    }

    /** The spread's body. */
    float page() {
        return ChronicleLeaf.smooth(t, 0.36f, 0.80f);
    }

    /** Chrome over the edges, arriving after the swing. */
    float chrome() {
        return ChronicleLeaf.smooth(t, 0.96f, 1.22f);
    }

    /** The left leaf's content fading in. */
    float leftPage() {
        return ChronicleLeaf.smooth(t, 0.98f, 1.26f);
    }

    /** A short pulse peaking at {@link #LOCK} and fading out on either side. */
    float lock() {
        // The pulse is triangular and lasts 0.09 on each side: at t = 0.92 it is 1, at 0.875 it is
        // 0.5, and outside 0.83 to 1.01 it is 0.
        return Math.max(0f, 1f - Math.abs(t - LOCK) / 0.09f);
    }
}
