package com.chad.tensuragui.client.rebirth.state;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

/**
 * Hold-to-accept state for one surface: a key or the mouse over the dial owns at most one hold at
 * a time, or two clicks within ARM_MS complete in two-click mode.
 */
public final class HoldMachine {

    /**
     * Full hold length; progress climbs 0 to 1 across it, so 600 ms held reads 0.5.
     */
    public static final long HOLD_MS = 1200L;

    /**
     * A release drains the reached fill back to zero over this span instead of snapping.
     */
    public static final long DRAIN_MS = 300L;

    /**
     * Window after the first two-click press in which a second click completes.
     */
    public static final long ARM_MS = 3000L;

    public static final int[] HOLD_KEYS = {GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE};

    private static final int SRC_NONE = 0;
    private static final int SRC_KEY = 1;
    private static final int SRC_MOUSE = 2;

    private final Set<Integer> held = new HashSet<>();
    private boolean twoClick;
    private boolean opened;

    private boolean mouseBlocked;
    private boolean mouseDown;

    /**
     * Which input owns the running hold; SRC_NONE means no hold is running.
     */
    private int source = SRC_NONE;
    private int sourceKey = -1;
    private long t0;
    private boolean draining;
    private float drainFrom;
    private long drainT0;
    private boolean completed;

    private boolean completionConsumed;
    /**
     * Long.MIN_VALUE marks "not armed"; armed() checks for it before subtracting, so now - armedAt
     * cannot overflow.
     */
    private long armedAt = Long.MIN_VALUE;

    public static boolean isHoldKey(int keyCode) {
        return keyCode == HOLD_KEYS[0] || keyCode == HOLD_KEYS[1] || keyCode == HOLD_KEYS[2];
    }

    public void open(long now, int[] heldKeys, boolean mouseStillDown) {
        opened = true;
        source = SRC_NONE;
        sourceKey = -1;
        draining = false;
        drainFrom = 0f;
        completed = false;
        completionConsumed = false;
        armedAt = Long.MIN_VALUE;
        // Seed the held set: a key that was already down when the surface opened
        // must not look freshly pressed.
        held.removeIf(HoldMachine::isHoldKey);
        reseed(heldKeys);
        // A button still down from the opening click must not start a hold until it is released.
        mouseBlocked = mouseStillDown;
        mouseDown = mouseStillDown;
    }

    public void reseed(int[] heldKeys) {
        if (heldKeys == null) {
            return;
        }
        for (int key : heldKeys) {
            held.add(key);
        }
    }

    public void close(long now) {
        cancel(now);
        opened = false;
    }

    public boolean isOpen() {
        return opened;
    }

    public void setTwoClick(boolean twoClick) {
        this.twoClick = twoClick;
    }

    public boolean twoClick() {
        return twoClick;
    }

    /**
     * Records a key as down without starting a hold; returns true only if it was not already
     * tracked.
     */
    public boolean noteDown(int keyCode) {
        return held.add(keyCode);
    }

    public boolean keyPressed(int keyCode, long now) {
        // Every key is tracked, not just hold keys, so a later press of a key that was down at
        // open is not taken as fresh.
        boolean fresh = held.add(keyCode);
        if (!isHoldKey(keyCode)) {
            return false;
        }
        // Swallow an autorepeat of a key already tracked as held, and never start a hold
        // after the accept fired.
        if (!fresh || !opened || completed) {
            return true;
        }
        if (twoClick) {
            click(now);
            return true;
        }
        // While the mouse owns the hold an Accept key press does NOT restart it or steal
        // ownership - an accidental re-press must not reset a nearly-full hold.
        if (source == SRC_NONE) {
            start(SRC_KEY, keyCode, now);
        }
        return true;
    }

    /** Only the key that started this hold may stop it. */
    public void keyReleased(int keyCode, long now) {
        held.remove(keyCode);
        if (source == SRC_KEY && sourceKey == keyCode) {
            release(now);
        }
    }

    public boolean mousePressed(boolean onDial, long now) {
        mouseDown = true;
        if (!opened || completed || mouseBlocked || !onDial || twoClick) {
            return false;
        }
        // With a hold already running the press is ignored and the hold stands; starting a
        // second source there would steal the hold from an Accept key.
        if (source == SRC_NONE) {
            start(SRC_MOUSE, -1, now);
            return true;
        }
        return false;
    }

    public void mouseReleased(long now) {
        mouseDown = false;
        mouseBlocked = false;
        // Only a mouse-owned hold ends on button-up.
        if (source == SRC_MOUSE) {
            release(now);
        }
    }

    /** Moving off the dial ends a mouse-owned hold. */
    public void pointerMoved(boolean onDial, long now) {
        if (source == SRC_MOUSE && !onDial) {
            release(now);
        }
    }

    /** Drains toward zero - never snaps. */
    public void cancel(long now) {
        if (source != SRC_NONE) {
            release(now);
        }
        // A mid-confirm forfeit also forfeits the arm window: the hold that would have satisfied
        // it no longer exists, so a Confirm click must not complete off a stale click.
        armedAt = Long.MIN_VALUE;
    }

    public void focusLost(long now) {
        cancel(now);
        // Releases while unfocused are never seen; do not preserve stale knowledge of the
        // keyboard or block the mouse when focus returns.
        held.clear();
        mouseDown = false;
        mouseBlocked = false;
    }

    public boolean click(long now) {
        if (!opened || completed) {
            return false;
        }
        // The first click arms; a second click within ARM_MS completes. A click with no live
        // arm only records it and does not fire.
        if (armed(now)) {
            completed = true;
            armedAt = Long.MIN_VALUE;
            return true;
        }
        armedAt = now;
        return false;
    }

    /** 0→1 across {@link #HOLD_MS}; 1 once completed; drains after a release. */
    public float progress(long now) {
        if (completed) {
            return 1f;
        }
        if (source != SRC_NONE) {
            // Measured from t0, which start() shifts back when resuming a drain; the result is
            // clamped to 0..1.
            float p = (now - t0) / (float) HOLD_MS;
            return p < 0f ? 0f : (p > 1f ? 1f : p);
        }
        if (draining) {
            float d = (now - drainT0) / (float) DRAIN_MS;
            if (d >= 1f) {
                draining = false;
                return 0f;
            }
            // Linear drain from the released fill, e.g. drainFrom 0.6 at 150 of 300 ms reads 0.3.
            return Math.max(0f, drainFrom * (1f - Math.max(0f, d)));
        }
        return 0f;
    }

    public boolean completed(long now) {
        // Completion is detected lazily when polled, so it fires on the first call after HOLD_MS
        // rather than on a timer.
        if (!completed && source != SRC_NONE && now - t0 >= HOLD_MS) {
            // The bar must read FULL when the accept fires, not hold at the last sampled frame.
            completed = true;
            // After completion, neither key repeat nor button-up may forfeit the accepted hold.
            source = SRC_NONE;
            sourceKey = -1;
            draining = false;
        }
        return completed;
    }

    /** Reports the completion exactly once. */
    public boolean consumeCompletion(long now) {
        if (!completed(now) || completionConsumed) {
            return false;
        }
        completionConsumed = true;
        return true;
    }

    public boolean armed(long now) {
        // now >= armedAt rejects a clock that went backwards; twoClick off means nothing is ever
        // armed.
        return twoClick && !completed && armedAt != Long.MIN_VALUE && now - armedAt <= ARM_MS && now >= armedAt;
    }

    public boolean isHeld(int keyCode) {
        return held.contains(keyCode);
    }

    public boolean holding() {
        return source != SRC_NONE;
    }

    public boolean mouseHolding() {
        return source == SRC_MOUSE;
    }

    private void start(int newSource, int key, long now) {
        // Re-picking up mid-drain compounds rather than snaps: resume from the sampled fill.
        float resume = progress(now);
        source = newSource;
        sourceKey = key;
        draining = false;
        t0 = now - (long) (resume * HOLD_MS);
    }

    private void release(long now) {
        // Checked first so a release after HOLD_MS counts as completion instead of starting a
        // drain.
        if (completed(now)) {
            // The accept already fired.
            return;
        }
        // Fill at release, capped at 1; a zero fill starts no drain.
        float from = source != SRC_NONE ? Math.min(1f, (now - t0) / (float) HOLD_MS) : 0f;
        source = SRC_NONE;
        sourceKey = -1;
        if (from > 0f) {
            draining = true;
            drainFrom = from;
            drainT0 = now;
        }
    }
}
