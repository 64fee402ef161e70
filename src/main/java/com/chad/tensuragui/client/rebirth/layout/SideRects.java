package com.chad.tensuragui.client.rebirth.layout;

import com.chad.tensuragui.client.layout.Rect;

/**
 * Side columns of the GRAND and REGULAR tiers: a left and a right panel that are either
 * open or collapsed to a rail of tabs. One record, so no renderer or input case
 * re-derives a column edge.
 */
public final class SideRects {

    /** No side columns: drawn nowhere, hit nowhere. */
    public static final SideRects NONE = new SideRects();

    /** Minimum centre width for REGULAR. */
    public static final int MIN_CANVAS = 360;
    /** Minimum centre width for GRAND. */
    public static final int GRAND_MIN_CANVAS = 600;

    public static final int CHEVRON = 12;
    /** Height of the right column's header band, overlapping its top. */
    public static final int HEADER_H = 12;

    /**
     * Every field is final and is set in each constructor, so NONE has zero widths and Rect.EMPTY
     * everywhere.
     */
    public final boolean present, g, leftOpen, rightOpen;
    /** Rail width. */
    public final int railW;
    /** open → expanded panel, closed → collapsed rail */
    public final Rect left, leftToggle;
    public final Rect[] leftTabs;
    /** the left rail, spanning all three tabs */
    public final Rect leftRail;
    public final float leftHairX;
    /** the right panel, its header band and toggle */
    public final Rect right, rightHeader, rightToggle;
    /** one or two tabs, depending on the constructor flag */
    public final Rect[] rightTabs;
    public final Rect rightRail;
    public final float rightHairX;
    /** the hairlines' vertical extent */
    public final int railTop, railBottom;
    /** left and right edges of the centre area */
    public final int cL, cR;

    private SideRects() {
        // NONE draws nothing and hits nothing, and cL = cR = 0 makes centreW() 0.
        present = g = leftOpen = rightOpen = false;
        railW = 0;
        left = leftToggle = leftRail = right = rightHeader = rightToggle = rightRail = Rect.EMPTY;
        leftTabs = rightTabs = new Rect[0];
        leftHairX = rightHairX = 0;
        railTop = railBottom = cL = cR = 0;
    }

    public SideRects(Tier tier, int gw, int gh, boolean rightPanelHasTabs,
            boolean leftOpen, boolean rightOpen) {
        // COMPACT and SURVIVAL use the fixed rects in SmallRects instead.
        if (!tier.wide()) throw new IllegalArgumentException("SideRects is for GRAND / REGULAR, not " + tier);
        this.present = true;
        this.g = tier == Tier.GRAND;
        this.leftOpen = leftOpen;
        this.rightOpen = rightOpen;

        // ── shared rail geometry ───────────────────────────────────────────
        final int inset = g ? 8 : 6;
        // GRAND widths follow gw, e.g. gw 1000 gives a 320 px left panel and a 315 px right one.
        final int lw = registryWidth(tier, gw);
        final int rw = revelationWidth(tier, gw);
        final int gap = g ? 8 : 6;
        // This is 6 on GRAND and 4 on REGULAR.
        final int col = inset - 2; // the right column starts 2 px above the inset

        // vertical pitch between rail tabs
        final int tab = g ? 25 : 18;
        // The rail is wider than the tab pitch's gap (22 on a 25 pitch), so neighbouring tabs
        // leave 3 px between them on GRAND and 2 px on REGULAR.
        this.railW = g ? 22 : 16;
        final int hairInset = g ? 6 : 3; // rail offset from the canvas edge

        // ── left ───────────────────────────────────────────────────────────
        this.left = new Rect(inset, inset, lw, Math.max(0, gh - 2 * inset));
        final int tSize = g ? 16 : 12;
        // GRAND places the toggle just right of the left panel, REGULAR inside its right edge.
        this.leftToggle = new Rect(g ? left.right() + gap : left.right() - tSize,
                (g && !rightPanelHasTabs) ? 11 : inset - 2, tSize, tSize);
        this.leftTabs = tabs(hairInset, inset, 3, tab);
        // The rail reaches from the first tab's top to the third tab's bottom, which is two
        // pitches plus one tab, e.g. 2 * 25 + 22 = 72 on GRAND.
        this.leftRail = new Rect(hairInset, inset, railW, 2 * tab + railW);
        this.leftHairX = hairInset + railW + 2;

        // ── right ──────────────────────────────────────────────────────────
        this.right = new Rect(gw - inset - rw, col, rw, Math.max(0, gh - col - inset));
        this.rightHeader = new Rect(right.x(), right.y(), right.w(), HEADER_H);
        this.rightToggle = new Rect(right.x(), right.y(), tSize, tSize);
        final int rn = rightPanelHasTabs ? 2 : 1;
        this.rightTabs = tabs(gw - hairInset - railW, inset, rn, tab);
        // With one tab the rail is exactly one tab tall.
        this.rightRail = new Rect(gw - hairInset - railW, inset, railW, (rn - 1) * tab + railW);
        this.rightHairX = gw - hairInset - railW - 3;

        this.railTop = inset;
        this.railBottom = gh - inset;

        // The centre edges follow the open state; an open column leaves it narrower than a
        // collapsed rail does.
        this.cL = leftOpen ? inset + lw + gap : hairInset + railW + gap;
        this.cR = rightOpen ? gw - inset - rw - gap : gw - hairInset - railW - gap;
    }

    /**
     * Stacks n tabs of side railW down from top, one pitch apart.
     */
    private Rect[] tabs(int x, int top, int n, int tab) {
        Rect[] out = new Rect[n];
        for (int i = 0; i < n; i++) out[i] = new Rect(x, top + i * tab, railW, railW);
        return out;
    }

    /** Width of the centre between the side columns. */
    public int centreW() { return Math.max(0, cR - cL); }

    /** The area each side keeps clear: the whole open panel, or the collapsed rail. */
    public Rect leftExclusion() { return leftOpen ? left : leftRail; }
    public Rect rightExclusion() { return rightOpen ? right : rightRail; }

    /** Whether both columns fit beside a centre of at least {@link #minCanvas}. */
    public static boolean bothFit(Tier tier, int gw) {
        if (!tier.wide()) return false;
        int off = tier == Tier.GRAND ? 20 : 12;
        // Checks fixed offsets of 20 (GRAND) or 12 (REGULAR) per side instead of the constructor's
        // insets. For REGULAR at 620 it is 620 - 12 - 196 - 12 - 176 = 224, under 360, so it
        // returns false.
        return gw - off - revelationWidth(tier, gw) - (off + registryWidth(tier, gw)) >= minCanvas(tier);
    }

    /** GRAND side columns scale with the canvas width; REGULAR uses fixed widths. */
    public static int registryWidth(Tier tier, int canvasW) {
        // Math.round on the float product; 0.32 × 900 = 288.
        return tier == Tier.GRAND ? Math.round(canvasW * 0.32f) : 176;
    }

    public static int revelationWidth(Tier tier, int canvasW) {
        return tier == Tier.GRAND ? Math.round(canvasW * 0.315f) : 196;
    }

    /** The per-tier minimum centre width. */
    public static int minCanvas(Tier tier) {
        return tier == Tier.GRAND ? GRAND_MIN_CANVAS : MIN_CANVAS;
    }
}
