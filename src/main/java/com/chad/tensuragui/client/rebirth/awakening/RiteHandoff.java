/*
 * Turns elapsed time into a snapshot of a staged handoff animation. at returns a Frame of progress
 * values, mostly 0 to 1, plus a waterline that moves from 318 to 330. name blends the name's x,
 * top, size and room through two stages driven by the frame's lift and settle. The reduced path
 * drops motion and simply crossfades around 1.08. mix, smooth, ease and out are the shared easing
 * helpers, and all of them clamp their progress through clamp.
 */
package com.chad.tensuragui.client.rebirth.awakening;

public final class RiteHandoff {
    public static final float LOCK = 1.0F;
    public static final float DARK = 0.4F;
    public static final float END = 2.4F;

    public record Frame(
            float waterline,
            float browser,
            float darkness,
            float circleAlpha,
            float medallionAlpha,
            float rise,
            float rite,
            float lift,
            float settle,
            float inscription,
            float write,
            boolean reduced
    ) {
    }

    public record Name(float x, float top, float size, float room) {
    }

    private RiteHandoff() {
    }

    public static Frame at(float elapsed, boolean reduced) {
        float t = Math.max(0.0F, elapsed);
        // Without motion, browser fades out over 0 to 1.08 and circle, medallion and rite fade in
        // from 1.08 to END. The waterline jumps from 318 to 330 at 1.08, rise stays 1, and the
        // other values stay 0.
        if (reduced) {
            float in = smooth(t, 1.08F, END);
            float out = 1.0F - smooth(t, 0.0F, 1.08F);
            return new Frame(
                    t < 1.08F ? 318.0F : 330.0F,
                    out,
                    0.0F,
                    in,
                    in,
                    1.0F,
                    in,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    true
            );
        }
        // Darkness rises from 0.08 to DARK and falls from 1.1 to 1.65, so at t = 1.0 it is 1 × (1
        // − 0) = 1. Inscription rises and falls the same way over its own window.
        return new Frame(
                mix(318.0F, 330.0F, ease((t - 0.18F) / 0.82F)),
                1.0F - smooth(t, 0.0F, 0.28F),
                smooth(t, 0.08F, DARK)
                        * (1.0F - smooth(t, 1.1F, 1.65F)),
                smooth(t, 0.5F, 1.0F),
                smooth(t, 1.05F, 1.4F),
                out((t - 1.0F) / 0.55F),
                smooth(t, 1.15F, 1.5F),
                ease(t / 0.55F),
                ease((t - 1.0F) / 0.45F),
                smooth(t, 0.35F, 0.95F)
                        * (1.0F - smooth(t, 1.02F, 1.3F)),
                out((t - 0.35F) / 0.6F),
                false
        );
    }

    /**
     * In the first stage lift carries the centred values to 480, 184, 82 and 800, and in the
     * second stage settle carries those to 220, 62, 40 and 405. For example, with lift = 1 and
     * settle = 0.5 the size is mix(82, 40, 0.5) = 61.
     */
    public static Name name(
            Frame frame,
            float centeredX,
            float centeredTop,
            float centeredSize,
            float workingRoom
    ) {
        return new Name(
                mix(mix(centeredX, 480.0F, frame.lift()),
                        220.0F, frame.settle()),
                mix(mix(centeredTop, 184.0F, frame.lift()),
                        62.0F, frame.settle()),
                mix(mix(centeredSize, 82.0F, frame.lift()),
                        40.0F, frame.settle()),
                mix(mix(workingRoom, 800.0F, frame.lift()),
                        405.0F, frame.settle())
        );
    }

    public static float mix(float left, float right, float amount) {
        return left + (right - left) * amount;
    }

    /**
     * Smoothstep of value between low and high, which must differ. For example, smooth(0.7, 0.5,
     * 1.0) gives x = 0.4 and a result of 0.16 × 2.2 = 0.352.
     */
    public static float smooth(float value, float low, float high) {
        float x = clamp((value - low) / (high - low));
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Cubic ease-in-out: ease(0.25) = 0.0625 and ease(0.5) = 0.5.
     */
    public static float ease(float value) {
        float x = clamp(value);
        return x < 0.5F
                ? 4.0F * x * x * x
                : 1.0F - (float) Math.pow(-2.0F * x + 2.0F, 3.0) / 2.0F;
    }

    /**
     * Cubic ease-out: out(0.5) = 1 − 0.125 = 0.875.
     */
    public static float out(float value) {
        return 1.0F - (float) Math.pow(1.0F - clamp(value), 3.0);
    }

    public static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
