/*
 * Computes the pixel geometry for the GRAND and REGULAR tiers: a registry well on the left, a
 * shrine column in the centre and a revelation well on the right, plus Paths, evolution and
 * confirm layouts. The constructor builds two SideRects, one for the primary state and one for
 * Paths. It then fills the fields top-down, with later values built on earlier ones: summaryY
 * feeds pillarTop, which feeds base, which feeds fogBand. Grand scales most positions by fractions
 * of the width or height, while regular uses fixed pixel offsets. The public methods combine these
 * stored fields with text widths or state to produce button, paths and confirm rects, and all
 * rounding goes through jsRound.
 */
package com.chad.tensuragui.client.rebirth.layout;

import com.chad.tensuragui.client.layout.Rect;

/**
 * GRAND and REGULAR geometry.
 */
public final class WideRects {
    /**
     * Upper clamp for bodyBase on GRAND; BASE_MAX_REGULAR is the REGULAR cap.
     */
    public static final int BASE_MAX_GRAND = 220;
    public static final int BASE_MAX_REGULAR = 120;

    public final Tier tier;
    public final int w;
    public final int h;
    /**
     * True only for GRAND; almost every field below picks its grand or regular value from this
     * flag.
     */
    public final boolean g;
    public final int m;
    // ── Registry well ───────────────────────────────────────────────
    public final int regW;
    public final Rect reg;
    public final int headerY;
    public final Rect search;            // inset on grand
    public final int chipsY;
    public final int chipH;
    public final Rect well;
    public final int captionY;
    public final int legendY;
    public final int rowX;
    public final int rowW;
    public final Rect randomRow;
    public final Rect viewport;
    public final Rect scrollbar;
    public final int rowH;
    public final int grpH;
    public final int barX;
    public final int barW;
    public final int markX;
    /**
     * Width left for a row name: the gap between rowX and markX, less a 24 px lead and 3 px of
     * padding.
     */
    public final int nameMax;
    // ── Shrine ──────────────────────────────────────────────────────
    public final int ax;                 // centre column x
    public final int aw;                 // centre column width
    public final int cx;
    public final int feet;
    public final boolean epithet;        // short regular layouts drop the epithet
    public final int bannerW;
    public final int bannerY;
    public final Rect strip;             // regular only; empty on grand
    public final int nameTop;
    public final int nameSize;           // grand hero name / regular headline size
    public final int taglineY;
    public final int epithetY;
    public final int summaryY;
    public final Rect summary;
    public final int pillarTop;          // hero text ends here
    public final Rect fogBand;
    public final int base;               // auto column base width
    public final float ledgerX;          // evolution ledger inside the body
    public final float ledgerW;
    public final float ruleTop;
    public final float ruleBottom;
    public final float labelY;
    public final float valueY;
    public final boolean ledgerNarrow;
    public final int energyY;
    public final float energyRuleBottom;
    public final int noteY;
    public final int chooseY;
    public final int chooseH;
    public final int keyHintsY;
    // ── Revelation well ─────────────────────────────────────────────
    public final int revW;
    public final Rect rev;
    public final Rect revHeader;
    public final Rect revArea;           // scroll area
    public final Rect revButton;         // end-journey
    // ── Paths state ─────────────────────────────────────────────────
    public final int gap;
    public final SideRects main;         // primary geometry, toggles included
    public final SideRects pathsSides;   // Paths geometry
    public final Rect regToggle;
    public final int pillRight;          // regular pill cluster right edge
    public final boolean listOpen;
    public final boolean infoOpen;

    /**
     * Opens the list and info sides for both the primary and the Paths geometry.
     */
    public WideRects(Tier tier, int w, int h) {
        this(tier, w, h, true, true, true, true);
    }

    public WideRects(Tier tier, int w, int h, boolean listOpen, boolean infoOpen,
                     boolean pathsListOpen, boolean pathsInfoOpen) {
        // Only tiers whose wide() is true are accepted; any other tier fails here before any field
        // is set.
        if (!tier.wide()) throw new IllegalArgumentException("WideRects is for GRAND / REGULAR, not " + tier);
        this.tier = tier;
        this.w = w;
        this.h = h;
        this.g = tier == Tier.GRAND;
        this.m = g ? 8 : 6;
        this.regW = SideRects.registryWidth(tier, w);
        this.revW = SideRects.revelationWidth(tier, w);
        this.chipH = g ? 22 : 12;
        this.gap = g ? 8 : 6;

        this.listOpen = listOpen;
        this.infoOpen = infoOpen;

        // Primary geometry uses the given side state; Paths geometry has its own.
        this.main = new SideRects(tier, w, h, true, listOpen, infoOpen);
        this.pathsSides = new SideRects(tier, w, h, false, pathsListOpen, pathsInfoOpen);
        this.regToggle = main.leftToggle;
        // The pill cluster stops short of whichever is closer: the registry
        // toggle or the registry tower's right edge.
        this.pillRight = Math.min(regToggle.x(), main.left.right()) - 3;

        // ── Registry well ───────────────────────────────────────────
        this.reg = new Rect(m, m, regW, Math.max(0,
                (g ? evolutionTop(h) + evolutionH(h) : h - m) - m));
        // On grand the registry tower above ends where the evolution band ends. For h=800 that is
        // 616+110=726, giving a height of 718. On regular it runs to h - m.
        this.headerY = m;
        // Grand places the search at 7.5% of the height (h=800 → 60); regular places it 13 px
        // below the margin.
        int searchY = g ? jsRound(h * 0.075) : m + 13;
        int searchH = g ? 24 : 12;
        this.search = new Rect(m + (g ? 9 : 0), searchY, regW - (g ? 18 : 0), searchH);
        // Chips, then the well, stack under the search with 7/8 px gaps on grand and 4/4 on
        // regular. The well then fills down to the registry bottom, clamped at zero.
        this.chipsY = searchY + searchH + (g ? 7 : 4);
        int wellY = chipsY + chipH + (g ? 8 : 4);
        this.well = new Rect(m, wellY, regW, Math.max(0, reg.bottom() - wellY));
        this.captionY = wellY + 4;
        this.legendY = wellY + 12;
        this.rowX = m + (g ? 9 : 3);
        this.rowW = regW - (g ? 30 : 11);
        // Grand reserves a 64 px bar 4 px in from the row's right edge. Regular has no bar, so
        // barX falls back to rowX + rowW - 4.
        this.barW = g ? 64 : 0;
        this.barX = rowX + rowW - barW - 4;
        this.markX = g ? barX - 11 : rowX + rowW - 10;
        this.nameMax = markX - rowX - 24 - 3;
        // On grand the random row sits at the well top, shares its top with the viewport and takes
        // half of rowW less a 6 px gutter. On regular it spans the full row width, sits 21 px
        // down, and the viewport starts 4 px below it.
        int randomRowY = wellY + (g ? 0 : 21);
        int randomRowH = g ? 24 : 16;
        this.randomRow = new Rect(rowX, randomRowY, g ? (rowW - 6) / 2 : rowW, randomRowH);
        int viewportY = g ? randomRowY : randomRowY + randomRowH + 4;
        this.viewport = new Rect(rowX, viewportY, rowW, Math.max(0, wellY + well.h() - viewportY - 4));
        // The grand scrollbar is 4 px wide and stops 12 px short of the viewport bottom; the
        // regular one is 5 px wide and matches the viewport height.
        this.scrollbar = g
                ? new Rect(m + regW - 13, viewportY, 4, Math.max(0, viewport.h() - 12))
                : new Rect(m + regW - 7, viewportY, 5, viewport.h());
        this.rowH = g ? 25 : 16;
        this.grpH = g ? 13 : 11;

        // ── Shrine ──────────────────────────────────────────────────
        this.ax = main.cL;
        this.aw = main.cR - main.cL;
        // Worked example: ax=300 and aw=401 give 500.5, which rounds to 501.
        this.cx = jsRound(ax + aw / 2.0);
        // Grand stands the body on a height-relative baseline; regular sits a fixed distance above the bottom.
        this.feet = g ? jsRound(h * 0.635) : h - 84;
        // Grand always shows the epithet; regular shows it only when h is at least 400.
        this.epithet = g || h >= 400;
        // The banner keeps 8 px clear on each side and is capped at 376 px.
        this.bannerW = Math.max(0, Math.min(376, aw - 16));
        this.bannerY = 6;
        this.strip = g ? Rect.EMPTY : new Rect(ax, m, Math.max(0, aw), 12);
        this.nameTop = g ? jsRound(h * 0.041) : 20;
        this.nameSize = g ? 44 : 12;
        // Grand takes the larger of 11.9% of h and a slot under the name at 80% of its size. For
        // h=800, nameTop is 33, 33+35+7=75 against 95, so the result is 95.
        this.taglineY = g ? Math.max(jsRound(h * 0.119), nameTop + jsRound(nameSize * 0.8) + 7) : nameTop + nameSize + 4;
        this.epithetY = g ? Math.max(jsRound(h * 0.167), taglineY + 18 + 11) : taglineY + 12;
        // Regular measures the summary from the epithet line when one is shown, otherwise from the
        // tagline.
        this.summaryY = (g ? jsRound(h * 0.213) : epithet ? epithetY : taglineY) + 14;
        this.summary = new Rect(ax + (g ? 4 : 2), summaryY,
                Math.max(0, aw - (g ? 8 : 4)), 11);
        this.pillarTop = summaryY + (g ? 4 : 14);
        // Depends on pillarTop, so pillarTop must be set first; fogBand below depends on base in
        // turn.
        this.base = bodyBase(tier, w, feet, pillarTop);
        // Fog spans from under the summary down to above the body's base.
        this.fogBand = new Rect(summary.x(), summaryY + 12, summary.w(), Math.max(0, feet - base - 12 - (summaryY + 12)));

        // ── Evolution ledger inside the body ────────────────────────
        if (g) {
            // Grand places the ledger rules at 68.8% of h plus a 7.2% band, and the choose row at
            // 92.2% with 6% height; the note sits 10 px above it.
            this.ledgerW = Math.max(0, Math.min(380, aw - 12));
            this.ruleTop = jsRound(h * 0.688);
            this.ruleBottom = ruleTop + jsRound(h * 0.072);
            this.labelY = ruleTop + 7f;
            this.valueY = ruleTop + 19f;
            this.ledgerNarrow = false;
            this.energyY = jsRound(ruleBottom + h * 0.020);
            this.chooseY = jsRound(h * 0.922);
            this.chooseH = jsRound(h * 0.060);
            this.noteY = chooseY - 10;
            this.keyHintsY = jsRound(h * 0.947);
        } else {
            // Regular anchors the ledger at fixed distances from the bottom and marks it narrow
            // under a 300 px column. It has no note or key-hint line, so those are set to -1.
            this.ledgerW = Math.max(0, Math.min(380, aw - 8));
            this.ruleTop = h - 68.5f;
            this.ruleBottom = h - 46.5f;
            this.labelY = h - 64;
            this.valueY = h - 56;
            this.ledgerNarrow = aw < 300;
            this.energyY = h - 42;
            this.noteY = -1;
            this.chooseY = h - 28;
            this.chooseH = 18;
            this.keyHintsY = -1;
        }
        // Centres the ledger on cx; cx=501 with ledgerW=380 gives 311.
        this.ledgerX = jsRound(cx - ledgerW / 2.0);
        // On regular the energy rule reaches 14 px below the ledger's bottom rule.
        this.energyRuleBottom = ruleBottom + (g ? 0 : 14);

        // ── Revelation well ─────────────────────────────────────────
        this.rev = g
                ? new Rect(main.right.x(), jsRound(h * 0.065), revW, jsRound(h * 0.695))
                : main.right;
        // Grand builds its own revelation rect from 6.5% to 76% of the height at main.right's x,
        // while regular reuses main.right. Both take the header from the primary SideRects.
        this.revHeader = main.rightHeader;
        int buttonH = g ? 28 : 16;
        int revInset = g ? 8 : 0;
        // Regular's scroll area starts 4 px under the header and stops buttonH + 6 above the well
        // bottom; grand uses the whole rev rect.
        int revAreaY = revHeader.bottom() + (g ? 12 : 4);
        this.revArea = g ? rev : new Rect(rev.x() + revInset, revAreaY,
                rev.w() - 2 * revInset, Math.max(0, rev.bottom() - buttonH - 6 - revAreaY));
        // Grand's end-journey button shares the choose row and runs from 85% of the width to the
        // right margin; w=1000 gives x=850 and width 142.
        this.revButton = g
                ? new Rect(jsRound(w * 0.850), chooseY, (w - m) - jsRound(w * 0.850), chooseH)
                : new Rect(rev.x() + revInset, rev.bottom() - buttonH - 0, rev.w() - 2 * revInset, buttonH);
    }

    // ── Shrine button widths (text-dependent) ───────────────────────

    /** CHOOSE button width for a label of {@code labelW} px. */
    public int chooseW(int labelW) {
        // Grand ignores the label and uses 23.4% of the width. Regular uses label + 30, at least
        // 140, and the aw - 40 cap is applied last. So labelW=80 gives 140, but with aw=160 it
        // gives 120.
        return g ? jsRound(w * 0.234)
                : Math.min(aw - 40, Math.max(140, labelW + 30));
    }

    public Rect choose(int chooseW) {
        // Grand pins the button at 60.4% of the width; regular centres it on cx.
        int x = g ? jsRound(w * 0.604) : jsRound(cx - chooseW / 2.0);
        return new Rect(x, chooseY, Math.max(0, chooseW), chooseH);
    }

    /** Enter keycap x relative to the CHOOSE button. */
    public int enterKeycapX(int chooseW) {
        // Both tiers measure from the right end of a chooseW span centred on cx: grand 31 px
        // inside it, regular 4 px beyond it.
        return g ? jsRound(cx + chooseW / 2.0 - 31) : jsRound(cx + chooseW / 2.0 + 4);
    }

    public int enterKeycapY() {
        // Grand centres an 8 px keycap in the choose row; regular fixes it 23 px above the bottom.
        return g ? chooseY + (chooseH - 8) / 2 : h - 23;
    }

    public int ledgerCells() {
        return 5;
    }

    // ── Body block ──────────────────────────────────────────────────

    /** Height available to the body preview. */
    public int previewHeight() {
        // Grand takes the smaller of 33.5% of h and 1.4 × base; h=800 with base=200 gives min(268,
        // 280) = 268.
        return g ? Math.min(jsRound(h * 0.335), (int) (base * 1.4f)) : base;
    }

    // ── State geometry ──────────────────────────────────────────────

    public Rect evolution() {
        // With the list open the band starts past the registry plus the gap, otherwise at the
        // centre column; either way it extends to w - m.
        int x = listOpen ? m + regW + gap : main.cL;
        return new Rect(x, evolutionTop(h), Math.max(0, w - m - x), evolutionH(h));
    }

    /**
     * Also bounds the registry height on grand, so this band and the registry bottom stay aligned.
     */
    static int evolutionTop(int height) { return jsRound(height * 0.770); }

    static int evolutionH(int height) { return jsRound(height * 0.137); }

    public PathsRects paths() {
        SideRects pathsSides = this.pathsSides;
        int centreW = pathsSides.centreW();
        // The Paths right area runs from 4 px under its header down to the tower bottom.
        int rightY = pathsSides.rightHeader.bottom() + 4;
        Rect rightArea = new Rect(pathsSides.right.x(), rightY,
                pathsSides.right.w(), Math.max(0, pathsSides.right.bottom() - rightY));
        if (g) {
            // When the Paths list is open, grand shifts the top-left rect 4 px past the left
            // toggle.
            int leftX = pathsSides.leftOpen ? pathsSides.leftToggle.right() + 4 : pathsSides.cL;
            return new PathsRects(tier,
                    new Rect(leftX, 10, 72, 18),
                    leftX + 104, 16, 14, true,
                    new Rect(pathsSides.cL, 40, centreW, Math.max(0, h - 70)),
                    new Rect(pathsSides.cL, h - 24, centreW, 12),
                    rightArea, false, false, pathsSides);
        }
        return new PathsRects(tier,
                new Rect(pathsSides.cL, 5, 54, 14), pathsSides.cL + 82, 12, 10, true,
                new Rect(pathsSides.cL, 24, centreW, Math.max(0, h - 46)),
                new Rect(pathsSides.cL, h - 18, centreW, 12),
                rightArea, false, false, pathsSides);
    }

    // ── Confirm ─────────────────────────────────────────────────────

    public ConfirmLayout confirm() {
        if (g) {
            // Grand starts the panel at 52% of the width, up to 440 wide with a 12 px right
            // margin; w=1000 gives x=520 and panelW=440.
            int x = jsRound(0.520 * w);
            int panelW = Math.max(0, Math.min(440, w - x - 12));
            return new ConfirmLayout(tier, ConfirmLayout.Variant.FULL,
                    new Rect(x, 50, panelW, Math.max(0, h - 58)), jsRound(0.300 * w), 0f, false);
        }
        // Regular centres the panel and uses the compact-content variant below a height of 420.
        int panelW = Math.max(0, Math.min(440, w - 12));
        int x = jsRound((w - panelW) / 2.0);
        return new ConfirmLayout(tier, h < 420 ? ConfirmLayout.Variant.COMPACT_CONTENT : ConfirmLayout.Variant.FULL,
                new Rect(x, 4, panelW, Math.max(0, h - 8)), -1, 0.6f, false);
    }

    /** Preview width a confirm panel offers, capped at 440. */
    public int confirmAltarW(int width, int inset) {
        // Worked example: width 200 and inset 10 give 2 × 170 = 340.
        return Math.max(0, Math.min(440, 2 * (width - 20 - inset)));
    }

    /** Auto column-base width for the reserved body block, clamped 60–120 (90–220 GRAND). */
    static int bodyBase(Tier tier, int width, int feet, int pillarTop) {
        boolean grand = tier == Tier.GRAND;
        // The body base is the smaller of a height limit and a width limit, then clamped. With
        // feet=300 and pillarTop=100, floor(194 / 1.5) = 129, which regular clamps to 120.
        int fromHeight = (int) Math.floor((feet - pillarTop - 6) / 1.5);
        int bodyMargin = grand ? 40 : 24;
        // Takes the width left after both side towers, the body margin and 8 px. A negative value
        // becomes 0, which the clamp then raises to 60, or 90 on GRAND.
        int middle = width - bodyMargin - SideRects.registryWidth(tier, width) - SideRects.revelationWidth(tier, width) - 8;
        int fromWidth = (int) Math.floor(Math.max(0, middle) / 1.5);
        return clamp(Math.min(fromHeight, fromWidth), grand ? 90 : 60, grand ? BASE_MAX_GRAND : BASE_MAX_REGULAR);
    }

    /** JS-style {@code Math.round}: rounds half up. */
    public static int jsRound(double value) {
        // Adds 0.5 and floors, so 2.5 → 3 and -2.5 → -2.
        return (int) Math.floor(value + 0.5);
    }

    private static int clamp(int value, int min, int max) {
        // If min exceeds max, min wins.
        return Math.max(min, Math.min(max, value));
    }
}
