/*
 * Works out where each part of the rebirth tree screen goes for a given tier and screen size.
 * GRAND and REGULAR stretch a left canvas and strip across the screen and pin a right-hand panel
 * to the right edge. COMPACT and every other tier place a fixed-size block at the tier's own
 * canvas origin. No state is kept; each call builds a new set of rectangles.
 */
package com.chad.tensuragui.client.rebirth.tree;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.layout.Tier;

/**
 * Coordinates are absolute screen pixels. drawer is true only in the fallback layout, and small is
 * true for COMPACT and the fallback.
 */
public record TreeRects(Tier tier,
                 Rect back, int titleX, int titleY, int titleSize, boolean ofLine,
                 Rect canvas, Rect strip, Rect panel, Rect body,
                 Rect track, Rect evolve, boolean drawer, boolean small) {

    public static TreeRects of(Tier tier, int w, int h) {
        return switch (tier) {
            case GRAND -> {
                // The canvas and strip get the width left after the 256-wide panel and its
                // margins. This is clamped at zero so narrow screens give empty widths, not
                // negative ones; for example w=1000 gives pw=712, and the panel starts at x=732.
                int pw = Math.max(0, w - 288);
                // body is the panel made 30 px shorter, which leaves room below it for the two
                // 119-wide buttons side by side at h-36.
                yield new TreeRects(tier,
                        new Rect(12, 10, 72, 18), 116, 16, 14, true,
                        new Rect(12, 40, pw, Math.max(0, h - 70)),
                        new Rect(12, h - 24, pw, 12),
                        new Rect(w - 268, 40, 256, Math.max(0, h - 52)),
                        new Rect(w - 268, 40, 256, Math.max(0, h - 82)),
                        new Rect(w - 262, h - 36, 119, 20),
                        new Rect(w - 137, h - 36, 119, 20),
                        false, false);
            }
            case REGULAR -> {
                // Same scheme at smaller sizes: w=600 gives pw=386 and puts the 196-wide panel at
                // x=398.
                int pw = Math.max(0, w - 214);
                yield new TreeRects(tier,
                        new Rect(6, 5, 54, 14), 88, 12, 10, true,
                        new Rect(6, 24, pw, Math.max(0, h - 46)),
                        new Rect(6, h - 18, pw, 12),
                        new Rect(w - 202, 24, 196, Math.max(0, h - 30)),
                        new Rect(w - 202, 24, 196, Math.max(0, h - 56)),
                        new Rect(w - 196, h - 28, 89, 18),
                        new Rect(w - 101, h - 28, 89, 18),
                        false, false);
            }
            case COMPACT -> {
                // Lays out a fixed 472 by 262 block from the tier's origin, with the panel at
                // x+324 to the right of the 320-wide canvas.
                int x = tier.canvasX(w);
                int y = tier.canvasY(h);
                yield new TreeRects(tier,
                        new Rect(x, y, 44, 12), x + 48, y + 2, 8, false,
                        new Rect(x, y + 14, 320, 232),
                        new Rect(x, y + 250, 320, 12),
                        new Rect(x + 324, y + 14, 148, 248),
                        new Rect(x + 324, y + 14, 148, 230),
                        new Rect(x + 327, y + 246, 69, 14),
                        new Rect(x + 400, y + 246, 69, 14),
                        false, true);
            }
            default -> {
                int x = tier.canvasX(w);
                int y = tier.canvasY(h);
                // The tier is reported as SURVIVAL whatever was passed in. There is no strip, the
                // panel sits under a shorter canvas, and the two buttons are stacked on its right.
                yield new TreeRects(Tier.SURVIVAL,
                        new Rect(x, y, 40, 12), x + 44, y + 2, 8, false,
                        new Rect(x, y + 14, 316, 150),
                        Rect.EMPTY,
                        new Rect(x, y + 168, 316, 68),
                        new Rect(x, y + 168, 250, 68),
                        new Rect(x + 254, y + 172, 60, 14),
                        new Rect(x + 254, y + 190, 60, 14),
                        true, true);
            }
        };
    }
}
