package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.layout.Rect;

/**
 * Layout of the Quests tab for every window mode: a chapter column, a card well with quest cards,
 * a summary area and three action buttons (open book, auto pin, world map).
 *
 * <p>Regular and tall modes show the chapter title and reward columns on the cards; smaller modes
 * put chapters and cards on one sheet with a back button.
 */
public final class QuestsTabLayout {
    public final TabFrame f;
    /** Text band size: 13 in regular/tall modes, 11 in compact mode, 10 otherwise. */
    public final int band;

    // Chapter column.
    public final Rect chapterWell;
    public final int chX, chY0, chW, chH, chPitch, chRows;
    public final int chIconDx, chIconDy, chTitleDx, chTitleDy, chTitleW;
    public final int chBarDx, chBarDy, chBarW, chBarH, chTagRight, chTagDy;
    /** Chapter badge offsets: lock mark and dot. */
    public final int chLockDx, chLockDy, chDotDx, chDotDy;

    // Card well and quest cards.
    public final Rect cardWell;
    public final int cardX, cardW, cardY0, cardGap, cardBaseH, cardTaskH, cardRewardsH, cardsBottom;
    /** Card anatomy offsets: icon, title, right-aligned percent, gem, task line, bar and count. */
    public final int cIconDx, cIconDy, cTitleDx, cTitleDy, cPctRight, cGemDx, cGemDy;
    public final int cTaskDy, cBarDx, cBarW, cCountRight;
    public final boolean chapterInTitle;
    public final int rewardsLabelDx, rewardIconsDx, rewardTextDx;

    // Summary and action buttons.
    public final Rect summary, openBook, autoPin, worldMap;
    public final boolean summaryBlock;

    // Page sheet and back button in smaller modes; empty otherwise.
    public final Rect sheet, back;

    /**
     * All fields are final and set once per mode branch. The value t grows only the heights and
     * lower edges in regular and tall modes.
     */
    public QuestsTabLayout(TabFrame f) {
        this.f = f;
        int t = f.tall();
        switch (f.mode()) {
            case REGULAR, TALL -> {
                band = 13;
                chapterWell = f.r(10, 36, 160, 280 + t);
                // Tall mode fits two more chapters: 10 * 30 = 300 pixels instead of 240.
                chX = f.x(14); chY0 = f.y(56); chW = 152; chH = 27; chPitch = 30; chRows = t > 0 ? 10 : 8;
                chIconDx = 4; chIconDy = 2; chTitleDx = 24; chTitleDy = 3; chTitleW = 106;
                chBarDx = 24; chBarDy = 15; chBarW = 100; chBarH = 4; chTagRight = f.x(162); chTagDy = 14;
                // The chapter lock and dot offsets are relative to the chapter box, not to the
                // frame.
                chLockDx = 132; chLockDy = 1; chDotDx = 20; chDotDy = 3;
                cardWell = f.r(176, 36, 334, 236 + t);
                // The extra rows a card needs are added by the caller. cardRewardsH is 0 outside
                // regular and tall modes, so no reward row is reserved there.
                cardX = f.x(182); cardW = 322; cardY0 = f.y(56); cardGap = 4; cardBaseH = 18; cardTaskH = 12; cardRewardsH = 20;
                cardsBottom = f.y(222 + t);
                // cPctRight and cCountRight are absolute frame positions, unlike the other c*
                // offsets, which are relative to the card.
                cIconDx = 4; cIconDy = 2; cTitleDx = 24; cTitleDy = 3; cPctRight = f.x(484);
                cGemDx = 314; cGemDy = 7; cTaskDy = 15; cBarDx = 198; cBarW = 80; cCountRight = f.x(500);
                chapterInTitle = true; rewardsLabelDx = 24; rewardIconsDx = 66; rewardTextDx = 124;
                summary = f.r(182, 226 + t, 322, 44); summaryBlock = true;
                openBook = f.r(176, 278 + t, 150, 24); autoPin = f.r(332, 278 + t, 92, 24); worldMap = f.r(430, 278 + t, 80, 24);
                sheet = Rect.EMPTY; back = Rect.EMPTY;
            }
            case COMPACT -> {
                band = 11;
                chapterWell = f.r(34, 24, 120, 234);
                chX = f.x(36); chY0 = f.y(38); chW = 116; chH = 25; chPitch = 27; chRows = 8;
                chIconDx = 2; chIconDy = 1; chTitleDx = 20; chTitleDy = 2; chTitleW = 96;
                chBarDx = 20; chBarDy = 14; chBarW = 70; chBarH = 3; chTagRight = f.x(148); chTagDy = 13;
                chLockDx = 100; chLockDy = 9; chDotDx = 17; chDotDy = 2;
                cardWell = f.r(158, 24, 308, 204);
                cardX = f.x(164); cardW = 296; cardY0 = f.y(40); cardGap = 3; cardBaseH = 16; cardTaskH = 11; cardRewardsH = 0;
                cardsBottom = f.y(194);
                cIconDx = 3; cIconDy = 1; cTitleDx = 22; cTitleDy = 3; cPctRight = f.x(440);
                cGemDx = 287; cGemDy = 7; cTaskDy = 14; cBarDx = 176; cBarW = 76; cCountRight = f.x(456);
                // The reward offsets are 0 here. They only mean something when chapterInTitle is
                // true, which is the regular/tall branch.
                chapterInTitle = false; rewardsLabelDx = 0; rewardIconsDx = 0; rewardTextDx = 0;
                summary = f.r(164, 196, 296, 30); summaryBlock = false;
                openBook = f.r(158, 234, 150, 20); autoPin = f.r(312, 234, 78, 20); worldMap = f.r(394, 234, 72, 20);
                sheet = Rect.EMPTY; back = Rect.EMPTY;
            }
            default -> {
                band = 10;
                // Smaller modes: chapters and cards share one sheet with a back button.
                chapterWell = f.r(24, 20, 288, 176);
                chX = f.x(26); chY0 = f.y(32); chW = 276; chH = 22; chPitch = 24; chRows = 6;
                chIconDx = 2; chIconDy = 3; chTitleDx = 22; chTitleDy = 2; chTitleW = 190;
                chBarDx = 22; chBarDy = 13; chBarW = 220; chBarH = 3; chTagRight = f.x(300); chTagDy = 3;
                chLockDx = 250; chLockDy = 1; chDotDx = 18; chDotDy = 2;
                sheet = f.r(24, 20, 288, 176);
                back = f.r(28, 23, 50, 14);
                // The same instance as sheet: chapters and cards take turns on one sheet, and the
                // back button moves between them.
                cardWell = sheet;
                cardX = f.x(28); cardW = 280; cardY0 = f.y(42); cardGap = 3; cardBaseH = 16; cardTaskH = 11; cardRewardsH = 0;
                cardsBottom = f.y(192);
                cIconDx = 3; cIconDy = 1; cTitleDx = 22; cTitleDy = 3; cPctRight = f.x(290);
                cGemDx = 271; cGemDy = 7; cTaskDy = 14; cBarDx = 170; cBarW = 70; cCountRight = f.x(304);
                chapterInTitle = false; rewardsLabelDx = 0; rewardIconsDx = 0; rewardTextDx = 0;
                // No summary area in this mode; it stays empty.
                summary = Rect.EMPTY; summaryBlock = false;
                openBook = f.r(24, 200, 120, 16); autoPin = f.r(148, 200, 80, 16); worldMap = f.r(232, 200, 80, 16);
            }
        }
    }

    /**
     * There is no bound on i, so indices at or past chRows give boxes outside the chapter well.
     * Callers keep i below chRows.
     */
    public Rect chapter(int i) {
        return new Rect(chX, chY0 + i * chPitch, chW, chH);
    }
}
