package com.chad.tensuragui.client.ui;

import java.util.LinkedHashMap;
import java.util.Objects;

/// Small state machine for normalised two-state motion.
///
/// Produces one normalised progress value for binary transitions; [Store] keeps
/// one state per identity so several toggles animate independently.
public final class ToggleMotion {
    /// Transition duration in milliseconds.
    public static final long DURATION_MS = 220L;

    private boolean initialized;
    private float from;
    private float target;
    private long changedAt;

    /// Sample the current transition progress.
    public float sample(boolean on, long timeMs, boolean reduced) {
        float end = on ? 1f : 0f;
        // On the first sample, or under reduced motion, it snaps to the end value with no
        // animation.
        if (!this.initialized || reduced) {
            this.initialized = true;
            this.from = end;
            this.target = end;
            this.changedAt = timeMs;
            return end;
        }

        float value = value(timeMs);
        // A retarget mid-flight starts from the current value, so reversing never jumps.
        if (end != this.target) {
            this.from = value;
            this.target = end;
            this.changedAt = timeMs;
        }
        return value;
    }

    private float value(long now) {
        float t = Math.max(0f, Math.min(1f, (now - this.changedAt) / (float) DURATION_MS));
        // Smootherstep, 6t^5 - 15t^4 + 10t^3: zero slope at both ends. Example: t = 0.5 gives 0.5.
        float eased = t * t * t * (10f + t * (-15f + 6f * t));
        return this.from + (this.target - this.from) * eased;
    }

    /// Explicitly identified motion states with bounded retention.
    public static final class Store<K> {
        private final int capacity;
        /**
         * An access-ordered map, so the first key in iteration is the least recently used.
         */
        private final LinkedHashMap<K, ToggleMotion> states = new LinkedHashMap<>(16, 0.75f, true);

        public Store(int capacity) {
            if (capacity < 1) throw new IllegalArgumentException("Positive toggle capacity required");
            this.capacity = capacity;
        }

        public ToggleMotion state(K key) {
            Objects.requireNonNull(key, "Toggle identity required");
            ToggleMotion state = this.states.computeIfAbsent(key, ignored -> new ToggleMotion());
            // At most one entry is evicted per call, since only one can be added. The returned
            // state stays valid even if its own key was the one evicted, which can happen only
            // when capacity is 1.
            if (this.states.size() > this.capacity) this.states.remove(this.states.keySet().iterator().next());
            return state;
        }
    }
}
