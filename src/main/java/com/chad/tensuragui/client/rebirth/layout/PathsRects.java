package com.chad.tensuragui.client.rebirth.layout;

import com.chad.tensuragui.client.layout.Rect;

/**
 * Canvas-absolute rectangles for the paths view of one tier; the small tiers build it in
 * SmallRects.paths with side columns NONE.
 */
public record PathsRects(
        Tier tier,
        Rect back,
        // The header title is text, left-aligned at titleX and placed on titleY.
        int titleX,
        int titleY,
        int titleSize,
        boolean ofLine,
        Rect canvas,       // the path canvas
        Rect strip,        // strip under the canvas — Rect.EMPTY on Tier.SURVIVAL
        Rect panel,        // detail box
        boolean drawer,    // SURVIVAL: the panel is a drawer below the canvas
        boolean small,
        SideRects sides) {

    /** Layout without side columns ({@link SideRects#NONE}). */
    public PathsRects(
            Tier tier, Rect back, int titleX, int titleY, int titleSize, boolean ofLine,
            Rect canvas, Rect strip, Rect panel, boolean drawer, boolean small) {
        // Delegates with SideRects.NONE, so callers can read sides without a null check.
        this(tier, back, titleX, titleY, titleSize, ofLine, canvas, strip, panel, drawer, small, SideRects.NONE);
    }
}
