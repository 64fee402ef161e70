/*
 * Fills three mutable tab layout objects with fixed chronicle-book positions so the skills,
 * evolution and prestige tabs draw onto a two-page spread. Every horizontal value is an offset
 * from the left page's x or the right page's x or right edge, while vertical values are absolute
 * GUI coordinates, so only the two page rectangles move the content sideways. Each method
 * overwrites the fields it sets on the object passed in and returns nothing; callers must run it
 * before that layout is drawn or hit-tested. On each page the content starts at y 210 and the
 * wells, lists and bottom buttons end at y 612.
 */
package com.chad.tensuragui.client.chronicle;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.layout.AbilitiesLayout;
import com.chad.tensuragui.client.menu.layout.EvolutionTabLayout;
import com.chad.tensuragui.client.menu.layout.PrestigeTabLayout;

/** Chronicle page coordinates for the skills, evolution and prestige tabs. */
public final class ChroniclePageLayouts {
    private ChroniclePageLayouts() {}

    public static void skills(AbilitiesLayout v) {
        Rect l = ChronicleLayout.LEFT_PAGE;
        Rect sheet = ChronicleLayout.RIGHT_PAGE;
        int l0 = l.x(), r0 = sheet.x(), r1 = sheet.right();
        // Three 140-wide tabs at a 148 pitch span exactly 436, the width of the left page's wells.
        v.subtabs[0] = new Rect(l0, 210, 140, 30);
        v.subtabs[1] = new Rect(l0 + 148, 210, 140, 30);
        v.subtabs[2] = new Rect(l0 + 296, 210, 140, 30);
        v.subtabHeadingSize = 14;
        v.subtabLabels = true;
        // The search field, filter and lock buttons with 8-unit gaps add up to 436: 364+8+28+8+28.
        v.search = new Rect(l0, 250, 364, 28);
        v.searchGlyphX = l0 + 340; v.searchGlyphY = 256;
        v.filterButton = new Rect(l0 + 372, 250, 28, 28);
        v.lockButton = new Rect(l0 + 408, 250, 28, 28);
        v.categoryDropdown = true;
        v.chipX = l0; v.chipY = 287; v.chipH = 24; v.chipMaxRight = l.right();
        v.listWell = new Rect(l0, 320, 436, 292);
        v.firstRow = new Rect(l0 + 2, 322, 422, 34);
        // Eight rows at a 36 pitch starting at 322 end at 608, inside the well ending at 612, and
        // the scroll track spans 324 to 608.
        v.rowPitch = 36; v.rows = 8; v.scrollTrack = new Rect(l0+428,324,4,284);
        v.rowIcon = 22; v.iconDx = 6; v.iconDy = 6; v.iconFrame17 = false;
        v.nameDx = 38; v.nameDy = 9; v.nameW = 234; v.barDx = 38; v.barDy = 26; v.barW = 376; v.barH = 3;
        v.pillDx = 280; v.keycapDx = 318; v.keycapDy = 4; v.lockDx = 348; v.tagDx = 372; v.tagDy = 11;
        v.dotDx = 27; v.dotDy = 8;
        // The detail well runs from 210 to 500, and the sage box below (336 plus 164) ends on the
        // same line.
        v.detailWell = new Rect(r0, 210, 460, 290);
        v.skillLens = new Rect(r0 + 4, 216, 64, 64);
        v.iconFrame = v.skillLens.inset(8); v.iconSize = 32;
        v.nameX = r0 + 80; v.nameY = 221; v.typeY = 245; v.masteryBar = new Rect(r0 + 80, 271, 236, 4);
        v.toggle = new Rect(r1 - 54, 216, 54, 16); v.lockDetail = new Rect(r1 - 78, 240, 78, 24);
        v.modesHeaderX = r0; v.modesHeaderY = 284; v.modesHeaderW = 460;
        v.modeChipX = r0; v.modeChipY = 304; v.modeChipH = 24; v.modeChipRight = r1; v.modeChipGap = 6;
        v.sageBox = new Rect(r0, 336, 460, 164); v.sageHeading = false;
        // sageMaxRows is set to zero rather than a row count.
        v.sageRowX = r0 + 14; v.sageRowValueRight = r1 - 22; v.sageRowY = 354; v.sageRowPitch = 17; v.sageMaxRows = 0;
        v.descX = r0 + 14; v.descW = 418; v.descPitch = 17; v.descScroll = new Rect(r1-10,354,4,140);
        v.dockWell = new Rect(r0, 510, 460, 102);
        v.presetLabelX = r0 + 12; v.presetLabelY = 520; v.presetX = r0 + 84; v.presetY = 514; v.presetPitch = 26; v.presetSize = 20; v.presetCountRight = r1 - 12; v.presetCountY = 520;
        // Medallion x, pip y and deep-label centre x are set to Integer.MIN_VALUE rather than
        // positions, and warnStrip and presetChip to Rect.EMPTY.
        v.slotY = 539; v.slotSize = 30; v.medallionX = Integer.MIN_VALUE; v.medallionY = 539;
        // Eight 30-wide slots at a 38 pitch end at r0+308, left of the divider at r0+325.
        for (int i = 0; i < 8; i++) v.slotX[i] = r0 + 12 + i * 38;
        v.warnStrip = Rect.EMPTY; v.pipY = Integer.MIN_VALUE;
        v.deepDividerX = r0 + 325; v.deepDividerY = 541; v.deepDividerH = 26; v.deepSize = 30;
        // Three deep slots from r0+342 at a 38 pitch end at r0+448.
        for (int i = 0; i < 3; i++) v.deepX[i] = r0 + 342 + i * 38;
        v.deepY = 539; v.deepLabelCx = Integer.MIN_VALUE; v.deepLabelY = 520;
        // The name field, set-active and clear buttons sit side by side on the dock's last line,
        // 584 to 608, inside the dock well ending at 612.
        v.nameField = new Rect(r0+12,584,164,24); v.setActive = new Rect(r0+186,584,128,24); v.clearBar = new Rect(r0+320,584,128,24); v.presetChip = Rect.EMPTY;
    }

    public static void evolution(EvolutionTabLayout v) {
        Rect l = ChronicleLayout.LEFT_PAGE;
        Rect sheet = ChronicleLayout.RIGHT_PAGE;
        int l0 = l.x(), r0 = sheet.x(), r1 = sheet.right();
        v.band = 0;
        v.formWell = new Rect(l0, 210, 436, 112);
        v.customDemonLord = new Rect(l0, 326, 214, 24);
        // Two 214-wide buttons with an 8 gap fill the 436 width.
        v.customHero = new Rect(l0 + 222, 326, 214, 24);
        v.dlIconX = l0; v.dlIconY = 330; v.thIconX = l0 + 222; v.thIconY = 330;
        v.dlNameX = l0 + 26; v.thNameX = l0 + 248; v.thNameY = 333; v.dlNameY = 333;
        v.circuitWell = new Rect(l0, 364, 436, 206);
        v.busX = l0 + 16; v.busTop = 386; v.busBottom = 568;
        // Three rows at a 62 pitch from 386 start at 386, 448 and 510; the last 58-high box ends
        // at 568, the bus bottom.
        v.rowY0 = 386; v.rowPitch = 62; v.rows = 3; v.nodeDy = 29; v.nodeFull = true;
        v.boxX = l0 + 40; v.boxDy = 0; v.boxW = 386; v.boxH = 58;
        v.nameX = l0 + 52; v.nameDy = 12; v.nameW = 296; v.pctRight = l0 + 414; v.barX = l0 + 52; v.barDy = 30; v.barW = 362; v.barH = 3;
        v.summaryDy = 41; v.summaryW = 268; v.chipDy = 36; v.summaries = true;
        // The trunk coordinates are set to NaN rather than positions.
        v.pathTrack = new Rect(l0+431,388,4,180); v.treeButton = new Rect(l0,582,436,30); v.trunkX0=Float.NaN; v.trunkY=Float.NaN;
        v.reqWell = new Rect(r0, 210, 460, 402);
        // Five requirement rows at a 50 pitch from 218 leave room above the sage box starting at
        // 472.
        v.reqX = r0 + 28; v.reqY0 = 218; v.reqPitch = 50; v.reqRows = 5; v.statusCx = r0 + 9; v.statusDy = 4;
        v.reqTextW = 408; v.reqPctRight = r1 - 14; v.reqSubDy = 19;
        v.reqBarDy = 35; v.reqBarW = 418; v.reqPctOnSub = true; v.sageBox = new Rect(r0, 472, 460, 68);
        // Two 226-wide buttons with an 8 gap fill the 460-wide page, and the caption centre r0+230
        // is its midpoint.
        v.track = new Rect(r0, 552, 226, 30); v.evolve = new Rect(r0 + 234, 552, 226, 30);
        v.captionCx = r0 + 230; v.captionY = 596; v.captionPitch = 0;
    }

    public static void prestige(PrestigeTabLayout v) {
        Rect l = ChronicleLayout.LEFT_PAGE; Rect sheet = ChronicleLayout.RIGHT_PAGE;
        int l0 = l.x(), r0 = sheet.x(), r1 = sheet.right();
        v.band = 0;
        v.sectionWell = new Rect(l0, 210, 436, 300);
        // Seven 38-high sections at a 42 pitch from 212 end at 502, inside the section well ending
        // at 510.
        v.secX = l0; v.secY0 = 212; v.secW = 436; v.secH = 38; v.secPitch = 42; v.secRows = 7;
        v.secIconDx = 10; v.secIconDy = 9; v.secTitleDx = 42; v.secTitleDy = 10; v.secTitleW = 300;
        v.secBarDx = 42; v.secBarDy = 28; v.secBarW = 382; v.secBarH = 3; v.secTagRight = l0 + 424; v.secTagDy = 13;
        v.summary = new Rect(l0, 518, 436, 94); v.summaryBlock = true;
        v.contentWell = new Rect(r0, 210, 460, 360);
        // Cards stack from 214 at height 54 plus an 8 gap and must stay above cardsBottom 568,
        // matching the content well's bottom.
        v.cardX = r0; v.cardW = 460; v.cardY0 = 214; v.cardH = 54; v.cardGap = 8; v.cardLineH = 19; v.cardsBottom = 568;
        v.cGemDx = 8; v.cGemDy = 13; v.cGemSize = 10; v.cTitleDx = 28; v.cTitleDy = 9;
        v.cRightDx = 448; v.cDescDy = 30; v.cBarW = 104; v.cBarH = 3; v.cBarDy = 45;
        v.raceHeadH = 28; v.raceGridH = 24; v.raceCols = 2;
        v.reqY0 = 214; v.reqPitch = 44; v.reqIconCx = r0 + 8; v.reqIconDy = 13;
        v.reqLabelX = r0 + 28; v.reqTextDy = 9; v.reqValueRight = r1 - 4;
        v.stackedRequirementValues = false; v.reqValueDy = 0; v.reqBarDy = 30; v.reqBarH = 3;
        v.infoY0 = 452; v.infoPitch = 24;
        // Three 148-wide buttons with 8-unit gaps fill the 460 width.
        v.button1 = new Rect(r0, 582, 148, 30); v.button2 = new Rect(r0+156, 582, 148, 30); v.button3 = new Rect(r0+312, 582, 148, 30);
        // Eleven rows of 28 fill the 308-high lock list exactly.
        v.lockSearch = new Rect(r0, 214, 222, 28); v.lockList = new Rect(r0, 250, 222, 308); v.lockRowH = 28; v.lockRows = 11;
        // The 222-wide list, a 12 gap and the 226-wide detail panel together fill 460.
        v.lockDetail = new Rect(r0 + 234, 214, 226, 344); v.slotSize = 24;
    }
}
