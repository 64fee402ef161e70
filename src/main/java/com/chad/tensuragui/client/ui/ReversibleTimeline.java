/*
 * Tracks a position in seconds along a fixed-length span that runs forward or backward from a
 * stored anchor, so callers read it from a millisecond clock instead of ticking it each frame.
 * Every read is clamped to 0..duration, and changing direction or rate re-anchors at the current
 * position.
 */
package com.chad.tensuragui.client.ui;

public final class ReversibleTimeline {
    private final float duration;
    private float anchor;
    private long changedAt;
    private boolean forward;
    private float rate = 1f;

    public ReversibleTimeline(float duration) {
        if (!Float.isFinite(duration) || duration <= 0f) throw new IllegalArgumentException("Positive duration required");
        this.duration = duration;
    }

    public void reset(float position, boolean forward, long now) {
        this.anchor = Math.max(0f, Math.min(duration, position));
        this.forward = forward;
        this.changedAt = now;
        this.rate = 1f;
    }

    public float seconds(long now) {
        // A clock earlier than the last change counts as zero elapsed; millisecond differences
        // become seconds here.
        float elapsed = Math.max(0L, now - changedAt) / 1000f;
        float value = anchor + (forward ? elapsed : -elapsed) * rate;
        return Math.max(0f, Math.min(duration, value));
    }

    public void to(boolean nextForward, long now) {
        to(nextForward, 1f, now);
    }

    public void to(boolean nextForward, float nextRate, long now) {
        if (!Float.isFinite(nextRate) || nextRate <= 0f) throw new IllegalArgumentException("Positive rate required");
        if (nextForward != forward || nextRate != rate) {
            // Re-anchoring keeps the value continuous: with anchor 0 moving forward, reversing at
            // 400 ms fixes the anchor at 0.4, so a read at 600 ms gives 0.2.
            reset(seconds(now), nextForward, now);
            // Set after reset because reset puts the rate back to 1.
            rate = nextRate;
        }
    }

    public boolean forward() { return forward; }
    public boolean atStart(long now) { return seconds(now) <= 0f; }
    public boolean atEnd(long now) { return seconds(now) >= duration; }
}
