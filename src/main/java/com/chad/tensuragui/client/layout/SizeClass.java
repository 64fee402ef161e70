package com.chad.tensuragui.client.layout;

/**
 * The responsive size ladder.
 *
 * <p>This enum buckets the logical GUI canvas so a menu can adapt from a tiny canvas up to a large
 * one. A layout resolves against one of these tiers rather than raw pixels, so a new surface needs
 * only a {@link LayoutProvider} that fills in per-tier values, and resizing the game re-flows the UI
 * by re-resolving for the new tier.
 *
 * <p>Thresholds are in <em>logical</em> pixels (already divided by the GUI scale), so a larger GUI
 * scale on the same monitor drops a tier. {@code minWidth}/{@code minHeight} are the floor to enter
 * the tier; a canvas is assigned to the <em>largest</em> tier whose floors it meets, and anything
 * smaller than {@code S} falls back to {@code XS}.
 */
public enum SizeClass {
    /** Roomy: ~960x540 logical. */
    L(960, 540),
    /** Standard: ~640x360 logical. */
    M(640, 360),
    /** Compact: ~480x270 logical. */
    S(480, 270),
    /** Tiny: ~320x240 logical; also the fallback for anything smaller. */
    XS(320, 240);

    /** Min logical width to enter this tier. */
    public final int minWidth;
    /** Min logical height to enter this tier. */
    public final int minHeight;

    SizeClass(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /** The largest tier a {@code width x height} logical canvas qualifies for. */
    public static SizeClass of(int width, int height) {
        // This relies on declaration order running from largest to smallest tier, so the first
        // match is the largest one the canvas qualifies for.
        for (SizeClass s : values()) {
            // XS has no floor check, so a canvas below even 320x240, for example 200x150, still
            // resolves to XS.
            if (s == XS) break;
            // Both floors must be met, so a wide but short canvas drops a tier: 1000x400 fails L
            // on height and lands on M.
            if (width >= s.minWidth && height >= s.minHeight) return s;
        }
        return XS;
    }

    /**
     * Whether this tier is at least as large as {@code other} — e.g. "show the two-pane layout only
     * when we have L or M".
     */
    public boolean atLeast(SizeClass other) {
        // A smaller ordinal means a larger tier, so L.atLeast(M) is true and S.atLeast(M) is
        // false; reordering the constants would invert this.
        return this.ordinal() <= other.ordinal();
    }
}
