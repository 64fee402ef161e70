package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Progress bar: optional recessed frame, {@link Ramp} fill, optional tick marks and a
 * centred outlined number, plus a "ghost" band showing a recent loss.
 */
public final class Bar {
    private Bar() {
    }

    /** Static paint at an exact fraction, with no ghost band. */
    public static void paint(GuiGraphics g, int x, int y, int w, int h, double frac, Ramp ramp,
                             @Nullable String numeral) {
        paint(g, x, y, w, h, (float) frac, -1f, 0f, ramp, numeral, true);
    }

    /**
     * Low-level paint: fill at {@code frac}; if {@code ghost > frac} a white band whose
     * alpha scales with {@code ghostAlpha} covers the span between them.
     */
    public static void paint(GuiGraphics g, int x, int y, int w, int h, float frac, float ghost,
                             float ghostAlpha, Ramp ramp, @Nullable String numeral,
                             boolean recessed) {
        if (w <= 0 || h <= 0) return;
        if (recessed) Draw.sprite(g, Sprites.Menu.BAR_FRAME, x - 1, y - 1, w + 2, h + 2);
        // NaN is treated as empty; other values are clamped to 0..1.
        frac = Float.isNaN(frac) ? 0f : Math.max(0f, Math.min(1f, frac));
        int filled = Math.round(w * frac);
        // A ghost of -1 or any value not above frac draws no ghost band.
        if (ghost > frac && ghostAlpha > 0f) {
            int gx = Math.round(w * Math.min(1f, ghost));
            if (gx > filled) {
                Draw.fill(g, x + filled, y, x + gx, y + h,
                        Palette.withAlpha(0xFFFFFF, 0.28f * ghostAlpha));
            }
        }
        if (filled > 0) {
            Draw.sprite(g, ramp.fill, x, y, filled, h);
            // A thin highlight marks the fill edge only while the bar is partly filled.
            if (filled < w) {
                Draw.fill(g, x + filled - 0.5f, y, x + filled, y + h, 0x73FFFFFF);
            }
        }
        if (ramp.ticks()) {
            // nine tick marks at each tenth, endpoints excluded
            for (int div = 1; div < 10; div++) {
                // Tick at each tenth of the width, e.g. w 50 puts the first at x + 5.
                float tx = x + w * div / 10f;
                Draw.fill(g, tx, y, tx + 0.5f, y + h, 0xE61A1238);
            }
        }
        // Numeral needs a bar at least 7 tall, the height it is centred in.
        if (numeral != null && h >= 7) {
            TextStyles.numOutlineCentered(g, numeral, x + w / 2f, y + (h - 7) / 2f, 0xFFEFE6CF);
        }
    }

    /**
     * Animated bar fill. When the target drops, the ghost band holds at the previous
     * level for 400 ms, then eases down to the displayed fill over 300 ms. Reduced
     * motion shows no ghost.
     */
    public static final class Animated {
        private final Motion.Exp fill;
        private float ghostFrom = -1f;
        private long lossAt;
        private float last = Float.NaN;

        public Animated(float initial) {
            fill = new Motion.Exp(initial);
        }

        /** Update toward the target; returns the displayed fill. */
        public float update(float target) {
            target = Math.max(0f, Math.min(1f, target));
            // A loss is a drop beyond 1e-4; the first update, with last still NaN, never starts a
            // ghost.
            if (!Float.isNaN(last) && target < last - 1.0e-4f) {
                float shown = fill.value();
                // The ghost starts at the highest of any active ghost, the shown fill and the
                // previous target, so repeated drops keep one band and restart its timer.
                ghostFrom = Math.max(ghostFrom < 0f ? 0f : currentGhost(), Math.max(shown, last));
                lossAt = Motion.now();
            }
            last = target;
            return fill.update(target);
        }

        private float currentGhost() {
            return ghostFrom;
        }

        /** The ghost band's right edge now, or -1 if none. */
        public float ghost() {
            if (ghostFrom < 0f || Motion.reduced()) return -1f;
            long t = Motion.now() - lossAt;
            if (t < 400) return ghostFrom;
            if (t < 700) return Motion.lerp(ghostFrom, fill.value(), Motion.io((t - 400) / 300f));
            // After 700 ms the ghost is cleared, so later calls return -1 without timing.
            ghostFrom = -1f;
            return -1f;
        }

        /** Paint in one call: animate, then draw with the current ghost. */
        public void paint(GuiGraphics g, int x, int y, int w, int h, float target, Ramp ramp,
                          @Nullable String numeral) {
            float shown = update(target);
            float ghost = ghost();
            Bar.paint(g, x, y, w, h, shown, ghost, ghost < 0f ? 0f : 1f, ramp, numeral, true);
        }
    }
}
