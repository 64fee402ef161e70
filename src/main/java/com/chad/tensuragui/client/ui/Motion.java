package com.chad.tensuragui.client.ui;

import net.minecraft.Util;

/** Animation helpers timed against {@link Util#getMillis}. With reduced motion
 *  enabled, animations settle at their end state instead of moving. */
public final class Motion {
    private Motion() {}

    /** Milliseconds from Minecraft's clock. */
    public static long now() {
        return Util.getMillis();
    }

    /** Whether reduced motion is enabled. */
    public static boolean reduced() {
        return Ui.reducedMotion();
    }

    /* ── shaping ────────────────────────────────────────────────────── */

    public static float clamp01(float t) {
        return t < 0 ? 0 : t > 1 ? 1 : t;
    }

    /** Out-cubic easing. */
    public static float out(float t) {
        float u = 1 - clamp01(t);
        return 1 - u * u * u;
    }

    public static float io(float t) {
        return (float) (0.5 - 0.5 * Math.cos(Math.PI * clamp01(t)));
    }

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Linear progress of a one-shot tween; 1 when motion is off. */
    public static float progress(long start, long durationMs) {
        // Long.MIN_VALUE stands for no start time, and an unset tween counts as finished.
        if (reduced() || durationMs <= 0 || start == Long.MIN_VALUE) return 1;
        return clamp01((now() - start) / (float) durationMs);
    }

    /** 0→1→0 across attack hold release. */
    public static float envelope(long start, long attackMs, long holdMs, long releaseMs) {
        long t = now() - start;
        long total = attackMs + holdMs + releaseMs;
        // Before start and after the end the envelope is 0, even when reduced motion is on.
        if (t < 0 || t > total) return 0;
        if (reduced()) return 1; // a flash with no motion is simply present
        if (t < attackMs) return out(t / (float) attackMs);
        if (t < attackMs + holdMs) return 1;
        // The release fades out along the cosine curve from 1 to 0; a releaseMs of 0 only gets
        // here when t is exactly total.
        return 1 - io((t - attackMs - holdMs) / (float) releaseMs);
    }

    /** Characters revealed so far by a typewriter effect. */
    public static int typed(long start, int totalChars, int msPerChar, int capMs) {
        if (reduced() || totalChars <= 0) return Math.max(0, totalChars);
        long elapsed = now() - start;
        if (elapsed >= capMs) return totalChars;
        // The time per character is capped so that the full text is shown by capMs; with 100
        // characters, 30 ms each and a cap of 1000, each character takes 10 ms.
        return (int) Math.min(totalChars, Math.max(0, elapsed / Math.min(msPerChar, Math.max(1, capMs / Math.max(1, totalChars)))));
    }

    /** Damped horizontal shake offset. */
    public static float shake(long start, long durationMs, float amplitudePx, int cycles) {
        long t = now() - start;
        if (reduced() || t < 0 || t >= durationMs) return 0;
        float u = t / (float) durationMs;
        return (float) (Math.sin(u * cycles * 2 * Math.PI) * amplitudePx * (1 - u * 0.3f));
    }

    /** 0..1..0 over the period; {@code floor} when motion is off. */
    public static float pulse(long periodMs, float floor) {
        if (reduced()) return floor;
        // floor only applies with reduced motion; while animating, the value runs over the full
        // range 0 to 1.
        double p = (double) (now() % periodMs) / periodMs;
        return (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * p));
    }

    public static float pulse(long periodMs, float min, float max) {
        // Reduced motion passes floor 1, so the result stays at max.
        return lerp(min, max, pulse(periodMs, 1f)) ;
    }

    /** Binary blink (caret): on for even periods. */
    public static boolean blink(long periodMs) {
        return reduced() || now() / periodMs % 2 == 0;
    }

    /** Two close beats then rest. */
    public static float heartbeat(long periodMs) {
        if (reduced()) return 1;
        long p = now() % periodMs;
        return Math.max(beat(p, 0), beat(p, 120));
    }

    private static float beat(long p, long at) {
        long q = p - at;
        if (q < 0 || q > 260) return 0;
        // Two half-sine beats, each lasting 260 ms, start 120 ms apart, and max joins the overlap
        // where they meet.
        return (float) Math.sin(Math.PI * q / 260.0);
    }

    /** Progress 0..1 of a one-shot sweep, then rest; -1 when resting or when
     *  motion is off. */
    public static float sweep(long periodMs, long sweepMs, long offset) {
        if (reduced()) return -1;
        long t = Math.floorMod(now() - offset, periodMs);
        return t < sweepMs ? t / (float) sweepMs : -1;
    }

    /** Angle in degrees, one full turn per period. */
    public static float rotation(long periodMs) {
        if (reduced()) return 0;
        return (now() % periodMs) * 360f / periodMs;
    }

    /** Marching-ant phase 0..1. */
    public static float march(long periodMs) {
        return reduced() ? 0 : (float) (now() % periodMs) / periodMs;
    }

    public static float seconds() {
        // Keep large elapsed milliseconds out of float precision; repeat hourly.
        return reduced() ? 0 : (now() % 3_600_000L) / 1000f;
    }

    /* ── retargeting tween ─────────────────────────────────────────── */

    /** A scalar that eases to whatever it is handed, restarting from its current
     *  eased value only when the target changes. */
    public static final class Tween {
        private float from, to;
        private long start = Long.MIN_VALUE;
        private final long duration;

        public Tween(float initial, long durationMs) {
            from = to = initial;
            duration = durationMs;
        }

        public void to(float target) {
            // Handing over the same target again does not restart the tween, so it can be called
            // every frame.
            if (target != to) {
                from = value();
                to = target;
                start = now();
            }
        }

        /** Instant adoption without animation. */
        public void snap(float value) {
            from = to = value;
            start = Long.MIN_VALUE;
        }

        public float value() {
            if (start == Long.MIN_VALUE) return to;
            return lerp(from, to, out(progress(start, duration)));
        }

        public boolean running() {
            return start != Long.MIN_VALUE && progress(start, duration) < 1;
        }
    }

    /* ── exponential follower ──────────────────────────────────────── */

    /** Frame-rate-independent smoothing with a finite time constant; it follows
     *  a moving target, closing the gap over ~tau milliseconds. */
    public static final class Exp {
        private final float tauMs;
        private float value = Float.NaN;
        private long last;

        public Exp(float tauMs) {
            this.tauMs = tauMs;
        }

        public float update(float target) {
            long now = now();
            if (Float.isNaN(value) || reduced()) {
                value = target;
            } else {
                // dt is limited to 250 ms so a stall moves the value at most about 1-e^(-250/tau)
                // of the gap and does not jump the rest of the way.
                float dt = Math.max(0, Math.min(250, now - last));
                float alpha = 1 - (float) Math.exp(-dt / tauMs);
                value += (target - value) * alpha;
                // Snap once the remaining error is tiny so the value settles exactly.
                if (Math.abs(target - value) < 1e-4f) value = target;
            }
            last = now;
            return value;
        }

        public float value() {
            return Float.isNaN(value) ? 0 : value;
        }

        /** Instant adoption with no momentum. */
        public void snap(float target) {
            value = target;
            last = now();
        }
    }
}
