package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.layout.Rect;

/**
 * Layout of the Prestige tab for every window mode: a section column, a content well with cards,
 * requirement and information rows, a lock list with search and detail panel, and three action buttons.
 *
 * <p>Styles other than {@link InvUiStyle#CODEX} rearrange the zones after the code layout is built.
 */
public final class PrestigeTabLayout {
    public TabFrame f;
    /** Text band size: 13 in regular/tall modes, 11 in compact mode, 10 otherwise. */
    public int band;

    // Section column.
    public Rect sectionWell;
    public int secX, secY0, secW, secH, secPitch, secRows;
    public int secIconDx, secIconDy, secTitleDx, secTitleDy, secTitleW;
    public int secBarDx, secBarDy, secBarW, secBarH;
    public int secTagRight, secTagDy;
    /** Styled section boxes; null means the code layout is used. */
    Rect[] styleSections;

    // Content well and cards. Smaller modes use the sheet as the content well.
    public Rect contentWell;
    public int cardX, cardW, cardY0, cardGap, cardH, cardLineH, cardsBottom;
    /** Card anatomy offsets: gem, title, right-aligned text, description and bar. */
    public int cGemDx, cGemDy, cGemSize, cTitleDx, cTitleDy, cRightDx, cDescDy;
    public int cBarW, cBarH, cBarDy;
    public int raceHeadH, raceGridH, raceCols;
    public Rect sheet;   // page sheet in smaller modes; empty otherwise
    public Rect back;    // back button on the sheet; empty otherwise

    // Requirement and information rows.
    public int reqY0, reqPitch, reqIconCx, reqIconDy, reqLabelX, reqTextDy, reqValueRight;
    public int reqBarDy, reqBarH, infoY0, infoPitch;
    public boolean stackedRequirementValues;
    public int reqValueDy;

    // Lock list: search field, list and detail panel.
    public Rect lockSearch, lockList, lockDetail; public int lockRowH, lockRows;
    Rect[] styleRequirements;
    Rect[] styleInformation;

    // Item slot size.
    public int slotSize;
    /** Summary area; drawn as a block in regular/tall modes. */
    public Rect summary; public boolean summaryBlock;
    // Action buttons in one row.
    public Rect button1, button2, button3;

    /** Layout style; any style other than {@link InvUiStyle#CODEX} is arranged by {@link StylePrestigeLayout}. */
    public InvUiStyle style = InvUiStyle.CODEX;

    public boolean styled() { return style != InvUiStyle.CODEX; }

    /** Styled requirement box {@code i}, clamped to the available boxes. */
    public Rect requirement(int i) {
        // Throws if no styled boxes exist; only call when styled() is true. Any index past the end
        // returns the last box, and a negative index returns the first.
        return styleRequirements[Math.clamp(i, 0, styleRequirements.length - 1)];
    }

    /** Styled information box {@code i}, clamped the same way. */
    public Rect information(int i) {
        // Same rule as requirement: needs the styled boxes, and out-of-range indices return the
        // first or last box.
        return styleInformation[Math.clamp(i, 0, styleInformation.length - 1)];
    }

    /**
     * Unlike requirement(i), this is safe before styling and gives 0, so callers can check it
     * first.
     */
    public int requirementCount() { return styleRequirements == null ? 0 : styleRequirements.length; }

    /** Height of one card: the base height, or grown by one line (two with {@code extraLine}) when expanded. */
    public int cardHeight(boolean expanded, boolean extraLine) {
        // Worked example in regular mode: expanded with an extra line is 30 + 11 + 11 + 2 = 54,
        // expanded alone is 43, collapsed stays 30. The 2 adds a small padding only when expanded.
        return expanded ? cardH + cardLineH + (extraLine ? cardLineH : 0) + 2 : cardH;
    }

    /** Section box {@code i}: the code layout, or the styled box clamped to the available ones. */
    public Rect section(int i) {
        // The code layout has no row bound, so i past secRows still gives a box below the column.
        // Callers limit i to secRows themselves.
        return styleSections == null
                ? new Rect(secX, secY0 + i * secPitch, secW, secH)
                : styleSections[Math.clamp(i, 0, styleSections.length - 1)];
    }

    /**
     * Empty by default and not set by either constructor here, so anything that reads it must
     * handle an empty rect.
     */
    public Rect soulFocus = Rect.EMPTY;

    /**
     * Row width leaves 7 pixels at the right: the 5-pixel track from lockTrack plus a 2-pixel gap.
     * In regular mode that gives 150 - 7 = 143.
     */
    public Rect lockRow(int i) {
        return new Rect(lockList.x(), lockList.y() + i * lockRowH, lockList.w() - 7, lockRowH);
    }
    public Rect lockTrack() {
        // Track height is whole rows only, so it can be shorter than the list. Regular, not tall:
        // 148 / 14 = 10 rows = 140 of 148 pixels.
        return new Rect(lockList.right() - 5, lockList.y(), 5, lockRows * lockRowH);
    }

    public Rect cardTrack() {
        // The 5-pixel track sits inside the right edge of the cards and spans from the first
        // card's top to cardsBottom.
        return new Rect(cardX + cardW - 5, cardY0, 5, cardsBottom - cardY0);
    }

    /**
     * Builds the code layout first; StylePrestigeLayout.arrange rearranges those values, so the
     * order matters. A null style or CODEX leaves the code layout as it is.
     */
    public PrestigeTabLayout(TabFrame f, InvUiStyle style) {
        this(f);
        if (style != null && style != InvUiStyle.CODEX) {
            this.style = style;
            StylePrestigeLayout.arrange(this);
        }
    }

    /**
     * Everything is in frame coordinates through f.x, f.y and f.r. The value t is the extra height
     * of tall mode and adds only to heights and lower edges.
     */
    public PrestigeTabLayout(TabFrame f) {
        this.f = f;
        int t = f.tall();
        switch (f.mode()) {
            case REGULAR, TALL -> {
                band = 13;
                sectionWell = f.r(10, 36, 160, 280 + t);
                secX = f.x(14); secY0 = f.y(56); secW = 152; secH = 27; secPitch = 30;
                // With extra height, two more rows fit: 10 * 30 = 300 pixels instead of 240.
                secRows = t > 0 ? 10 : 8;
                secIconDx = 4; secIconDy = 2; secTitleDx = 24; secTitleDy = 3; secTitleW = 106;
                secBarDx = 24; secBarDy = 15; secBarW = 100; secBarH = 4; secTagRight = f.x(162); secTagDy = 14;
                contentWell = f.r(176, 36, 334, 236 + t);
                cardX = f.x(182); cardW = 322; cardY0 = f.y(56); cardGap = 4; cardH = 30; cardLineH = 11;
                cardsBottom = f.y(222 + t);
                cGemDx = 5; cGemDy = 9; cGemSize = 8; cTitleDx = 24; cTitleDy = 4; cRightDx = 316; cDescDy = 16;
                cBarW = 80; cBarH = 4; cBarDy = 18;
                raceHeadH = 16; raceGridH = 12; raceCols = 3;
                reqY0 = f.y(56); reqPitch = t > 0 ? 26 : 22; reqIconCx = f.x(190); reqIconDy = 8; reqLabelX = f.x(200); reqTextDy = 2;
                // Information rows start below room for five requirement rows plus a 6-pixel gap.
                // Regular: 56 + 5 * 22 + 6 = 172.
                reqValueRight = f.x(498); reqBarDy = 13; reqBarH = 2; infoY0 = reqY0 + 5 * reqPitch + 6; infoPitch = t > 0 ? 14 : 12;
                lockSearch = f.r(182, 56, 150, 14);
                lockList = f.r(182, 74, 150, 148 + t);
                // Integer division keeps only whole rows: 148 / 14 = 10. This must match the list
                // height in the line above.
                lockRowH = 14; lockRows = (148 + t) / 14;
                lockDetail = f.r(340, 56, 164, 166 + t); slotSize = 18;
                summary = f.r(182, 226 + t, 322, 44); summaryBlock = true;
                button1 = f.r(176, 278 + t, 150, 24); button2 = f.r(332, 278 + t, 92, 24); button3 = f.r(430, 278 + t, 80, 24);
                sheet = Rect.EMPTY; back = Rect.EMPTY;
            }
            case COMPACT -> {
                band = 11;
                sectionWell = f.r(34, 24, 120, 234);
                secX = f.x(36); secY0 = f.y(38); secW = 116; secH = 25; secPitch = 27;
                secRows = 8; secIconDx = 2; secIconDy = 1; secTitleDx = 20; secTitleDy = 2; secTitleW = 96;
                secBarDx = 20; secBarDy = 14; secBarW = 70; secBarH = 3; secTagRight = f.x(148); secTagDy = 13;
                contentWell = f.r(158, 24, 308, 204);
                cardX = f.x(164); cardW = 296; cardY0 = f.y(40); cardGap = 3; cardH = 26; cardLineH = 10;
                cardsBottom = f.y(194);
                cGemDx = 4; cGemDy = 8; cGemSize = 6; cTitleDx = 20; cTitleDy = 3; cRightDx = 290; cDescDy = 14;
                cBarW = 70; cBarH = 3; cBarDy = 16;
                raceHeadH = 13; raceGridH = 11; raceCols = 3;
                reqY0 = f.y(40); reqPitch = 18; reqIconCx = f.x(172); reqIconDy = 6; reqLabelX = f.x(181); reqTextDy = 1;
                reqValueRight = f.x(454); reqBarDy = 11; reqBarH = 2; infoY0 = reqY0 + 5 * reqPitch + 4; infoPitch = 11;
                lockSearch = f.r(164, 40, 140, 13);
                lockList = f.r(164, 56, 140, 138);
                lockRowH = 14; lockRows = 138 / 14;
                lockDetail = f.r(310, 40, 150, 154); slotSize = 16;
                summary = f.r(164, 196, 296, 30); summaryBlock = false;
                button1 = f.r(158, 234, 150, 20); button2 = f.r(312, 234, 78, 20); button3 = f.r(394, 234, 68, 20);
                sheet = Rect.EMPTY; back = Rect.EMPTY;
            }
            // Any mode other than REGULAR, TALL or COMPACT ends up here. The tall offset t is not
            // used in this branch.
            default -> {
                band = 10;
                // Smaller modes: sections and content share one sheet with a back button.
                sectionWell = f.r(24, 20, 288, 176);
                secX = f.x(26); secY0 = f.y(32); secW = 276; secH = 21; secPitch = 23;
                secRows = 7; secIconDx = 2; secIconDy = 2; secTitleDx = 22; secTitleDy = 2; secTitleW = 190;
                secBarDx = 22; secBarDy = 13; secBarW = 220; secBarH = 3; secTagRight = f.x(300); secTagDy = 3;
                sheet = f.r(24, 20, 288, 176);
                back = f.r(28, 23, 50, 14);
                // The same instance as sheet, so the cards and the sections share one area.
                contentWell = sheet;
                cardX = f.x(28); cardW = 280; cardY0 = f.y(42); cardGap = 3; cardH = 24; cardLineH = 10;
                cardsBottom = f.y(192);
                cGemDx = 3; cGemDy = 7; cGemSize = 6; cTitleDx = 18; cTitleDy = 2; cRightDx = 275; cDescDy = 13;
                cBarW = 60; cBarH = 3; cBarDy = 15;
                raceHeadH = 13; raceGridH = 11; raceCols = 2;
                reqY0 = f.y(42); reqPitch = 16; reqIconCx = f.x(34); reqIconDy = 6; reqLabelX = f.x(42); reqTextDy = 1;
                reqValueRight = f.x(304); reqBarDy = 11; reqBarH = 2; infoY0 = reqY0 + 5 * reqPitch + 3; infoPitch = 11;
                lockSearch = f.r(168, 23, 140, 13);
                lockList = f.r(28, 42, 138, 150);
                // 150 / 14 = 10 whole rows, which uses 140 of the 150-pixel list.
                lockRowH = 14; lockRows = 150 / 14;
                lockDetail = f.r(170, 42, 138, 150); slotSize = 14;
                // No summary in this mode; callers must not draw into it.
                summary = Rect.EMPTY; summaryBlock = false;
                button1 = f.r(24, 200, 120, 16); button2 = f.r(148, 200, 80, 16); button3 = f.r(232, 200, 80, 16);
            }
        }
    }
}
