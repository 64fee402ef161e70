/*
 * Tracks the elapsed time of the awakening set piece and maps it to a camera shot. The clock is
 * set by the first start call, and reset by restart or by the first presentationReady call; skip
 * freezes it. The static shot function chains keyframes so that each phase starts exactly where
 * the previous one ended. A skipped timeline reports OVER seconds, which pushes every ramp past
 * its end, so callers draw the final state.
 */
package com.chad.tensuragui.client.rebirth.awakening;

import com.chad.tensuragui.client.rebirth.awakening.AbyssCamera.Shot;

/**
 * The set piece's clock and its camera.
 */
public final class AwakeningTimeline {
    /**
     * Times in seconds on the clock returned by seconds(). BACK comes before SHOULDER, so the
     * blend toward the resting shot overlaps the end of the shoulder move.
     */
    public static final float BLACKOUT = 3.0f;
    public static final float DROP = 3.0f;
    public static final float WAKE = 4.30f;
    public static final float SPAWN = 6.00f;
    public static final float TURN = 7.60f;
    public static final float SHOULDER = 10.40f;
    public static final float BACK = 9.80f;
    public static final float SETTLED = 12.6f;
    public static final float RISE = 10.5f;
    public static final float STAGGER = 0.42f;
    public static final float CHOICES = 13.2f;
    public static final float WAKE_SPEED = 8.5f;
    public static final float OVER = 600.0f;

    private static final Shot DROP_START = new Shot(-6.5f, 3.80f, 3.20f, 0f, 4.88f, 0f);
    private static final Shot DROP_LAND = new Shot(-7.0f, 3.40f, 1.35f, 0f, 0.20f, 0f);
    private static final Shot FACE_A = new Shot(-9.0f, 3.70f, 1.50f, 0f, 1.08f, 0f);
    private static final Shot FACE_B = new Shot(7f, 4.20f, 1.56f, 0f, 1.05f, 0f);
    private static final Shot OVER_SHOULDER = new Shot(157f, 3.00f, 2.05f, 0.55f, 1.20f, 8f);

    private long started = -1;
    private boolean skipped;
    private boolean presentationReady;

    public void start(long now, boolean shouldAnimate) {
        // Only the first call sets the clock; later calls are ignored until restart.
        if (started < 0) {
            started = now;
            skipped = !shouldAnimate;
        }
    }

    public void skip() {
        skipped = true;
    }

    public void restart(long now) {
        started = now;
        skipped = false;
    }

    public boolean skipped() {
        return skipped;
    }

    public boolean presentationReady() {
        return presentationReady;
    }

    /** Marks the presentation ready once; unless skipped, the clock restarts from this moment. */
    public void presentationReady(long now) {
        if (presentationReady) {
            return;
        }
        presentationReady = true;
        if (!skipped) {
            started = now;
        }
    }

    public float seconds(long now) {
        if (skipped) {
            return OVER;
        }
        // Clamped so that a timestamp earlier than the start reads as zero seconds.
        return Math.max(0, now - started) / 1000f;
    }

    public boolean active(long now) {
        // Before the presentation is ready the animation counts as active whatever the time;
        // afterwards it ends at CHOICES (13.2 s).
        return !skipped && started >= 0 && (!presentationReady || seconds(now) < CHOICES);
    }

    public static float ease(float raw) {
        float clamped = Math.clamp(raw, 0f, 1f);
        // Smootherstep 6x^5 - 15x^4 + 10x^3 on the clamped input: 0 maps to 0, 0.5 to 0.5 and 1 to
        // 1, with zero slope at both ends.
        return clamped * clamped * clamped * (clamped * (clamped * 6f - 15f) + 10f);
    }

    public static float ramp(float value, float start, float duration) {
        return ease((value - start) / duration);
    }

    /**
     * The camera path: a drop toward the landing shot, a settle onto face A, a turn from face A to
     * face B that moves out to {@link #OVER_SHOULDER}, and finally a blend toward the given resting shot.
     */
    public static Shot shot(float t, Shot rimIdleA) {
        if (t < WAKE) {
            // fall is linear, not eased. The look height 5.2*(1 - fall*(0.4 + 0.6*fall))*0.9 + 0.2
            // runs from 4.88 at fall 0, matching DROP_START, to 0.2 at fall 1, matching DROP_LAND,
            // and is about 3.24 at fall 0.5.
            float fall = Math.clamp((t - DROP) / (WAKE - DROP), 0f, 1f);
            float vertical = (5.20f * (1f - fall * (0.40f + 0.60f * fall)));
            Shot glide = DROP_START.toward(DROP_LAND, fall);
            return new Shot(glide.azimuth(), glide.distance(), glide.height(), 0f, vertical * 0.90f + 0.20f, 0f);
        }
        if (t < SPAWN) {
            // At WAKE this starts from DROP_LAND, where the drop ended, so the shot does not jump.
            float settle = ramp(t, WAKE, SPAWN - WAKE);
            return DROP_LAND.toward(FACE_A, settle);
        }
        // The azimuth sweeps linearly from -9 to 7 degrees between SPAWN and TURN. At SPAWN every
        // later ramp is still zero, so the result equals FACE_A.
        Shot rim = FACE_A.toward(FACE_B, Math.clamp((t - SPAWN) / (TURN - SPAWN), 0f, 1f));
        float shoulder = ramp(t, TURN, SHOULDER - TURN);
        // The look target follows a little later than the position.
        float look = ramp(t, 8.299999f, 2.2f);
        Shot offShoulder = new Shot(
                rim.azimuth() + (OVER_SHOULDER.azimuth() - rim.azimuth()) * shoulder,
                rim.distance() + (OVER_SHOULDER.distance() - rim.distance()) * shoulder,
                rim.height() + (OVER_SHOULDER.height() - rim.height()) * shoulder,
                rim.tx() + (OVER_SHOULDER.tx() - rim.tx()) * look,
                rim.ty() + (OVER_SHOULDER.ty() - rim.ty()) * look,
                rim.tz() + (OVER_SHOULDER.tz() - rim.tz()) * look);
        // Finally blend toward the caller's resting shot.
        return offShoulder.toward(rimIdleA, ramp(t, BACK, SETTLED - BACK));
    }

}
