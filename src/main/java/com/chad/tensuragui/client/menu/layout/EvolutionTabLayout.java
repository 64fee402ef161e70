package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.layout.Rect;

/**
 * Positions for the evolution tab, one table per frame mode. Values are resolved through the
 * {@link TabFrame} so they are absolute screen coordinates.
 */
public final class EvolutionTabLayout {

    public TabFrame f;
    public int band;

    // --- the left well: portrait, codex line, progress, the two contract chips ---------------
    public Rect formWell;
    /** The gate seal's centre, and its size as a scale: 1.0 full, 0.75 COMPACT, 0 SURVIVAL. */
    public boolean seal;
    public float sealCx, sealCy, sealScale;
    public int formCx, pctCy, towardY, raceY, alignY;
    // The description block: SURVIVAL drops it (descLines=0).
    public int descY, descPitch, descLines, descW;
    public float ruleY;
    // COMPACT and SURVIVAL have no awaken header.
    public int awakenHeaderY;
    // The chips: icon, name, then a sub line.
    public int dlIconX, dlIconY, dlNameX, dlNameY, dlSubY;
    public int thIconX, thIconY, thNameX, thNameY, thSubY;

    // --- the circuit well: where the path's graph is drawn -----------------------------------
    public Rect circuitWell;
    public float busX;
    public int busTop, busBottom, rowY0, rowPitch, rows;
    public int nodeDy;                // node-disc centre, measured from the row top
    public boolean nodeFull;          // true: full node plate (regular/tall); false: glyph
    public int boxX, boxDy, boxW, boxH; // the KIND plate the node sits on: x, y-off, w, h
    public int nameX, nameDy, nameW, pctRight; // kind name, from the row top
    public int barX, barDy, barW, barH;        // the stage bar, from the row top
    public int summaryDy, summaryW, chipDy;    // reward / rite summary lines, from the row top
    public boolean summaries;                  // only the full layouts draw them

    /** The button that opens the journey tree. */
    public Rect treeButton;
    // Journey tree trunk position; NaN where the layout has none.
    public float trunkX0;
    public float trunkY;

    // --- the right well: the selected KIND's requirements ------------------------------------
    public Rect reqWell;
    public int reqX, reqY0, reqPitch, reqRows;
    public int statusCx, statusDy, reqTextW, reqPctRight, reqSubDy, reqBarDy, reqBarW;
    public boolean reqPctOnSub; // COMPACT: the percentage moves to the guidance sub-line
    public Rect sageBox, track, evolve;
    public int captionCx, captionY, captionPitch;

    // --- the over sheet (EMPTY outside SURVIVAL) ---------------------------------------------
    public Rect sheet, back;

    public EvolutionTabLayout(TabFrame f) {
        this.f = f;
        // Extra height of the TALL frame; every y below the description block shifts down by it so
        // the lower chips and buttons follow the taller window.
        int tall = f.tall();
        switch (f.mode()) {
            case REGULAR, TALL -> {
                band = 13;
                formWell = f.r(10, 36, 180, 280 + tall);
                seal = true;
                sealCx = f.x(100f);
                sealCy = f.y(106f);
                sealScale = 1f;
                formCx = f.x(100);
                pctCy = f.y(158);
                towardY = f.y(171);
                raceY = f.y(185);
                alignY = f.y(196);
                descY = f.y(210);
                descPitch = 10;
                // TALL gets room for 8 description lines, REGULAR for 3; at 10px pitch that is 80
                // against 30 pixels.
                descLines = (tall > 0 ? 8 : 3);
                descW = 160;
                ruleY = f.y(244f + tall);
                awakenHeaderY = f.y(249 + tall);
                dlIconX = f.x(16);
                dlIconY = f.y(260 + tall);
                dlNameX = f.x(38);
                dlNameY = f.y(260 + tall);
                dlSubY = f.y(270 + tall);
                thIconX = f.x(16);
                thIconY = f.y(286 + tall);
                thNameX = f.x(38);
                thNameY = f.y(286 + tall);
                thSubY = f.y(296 + tall);
                circuitWell = f.r(196, 36, 150, 280 + tall);
                // The bus is drawn at a half-pixel offset; rowHit floors this value, so the hit
                // band starts 12px left of the bus's integer column.
                busX = f.x(211.4f) + 0.6f;
                rowY0 = f.y(56);
                rowPitch = 42;
                // One row per 42px pitch; the extra TALL height buys a sixth row and the
                // requirement list two more lines.
                rows = (tall > 0 ? 6 : 5);
                busTop = f.y(74);
                busBottom = f.y(242 + tall);
                nodeDy = 18;
                nodeFull = true;
                boxX = f.x(222);
                boxDy = 1;
                boxW = 120;
                boxH = 40;
                nameX = f.x(228);
                nameDy = 4;
                nameW = 84;
                pctRight = f.x(340);
                barX = f.x(228);
                barDy = 15;
                barW = 112;
                barH = 3;
                summaries = true;
                summaryDy = 21;
                summaryW = 112;
                chipDy = 31;

                treeButton = f.r(202, 288 + tall, 138, 22);
                trunkX0 = f.x(146f);
                trunkY = f.y(105.5f);
                reqWell = f.r(352, 36, 158, 280 + tall);
                reqX = f.x(372);
                reqY0 = f.y(56);
                reqPitch = 28;
                reqRows = (tall > 0 ? 7 : 5);
                statusCx = f.x(363);
                statusDy = 6;
                reqTextW = 106;
                reqPctRight = f.x(504);
                reqSubDy = 12;
                reqBarDy = 23;
                reqBarW = 132;
                reqPctOnSub = false;
                sageBox = f.r(358, 200 + tall, 146, 48);
                track = f.r(358, 256 + tall, 70, 18);
                evolve = f.r(432, 256 + tall, 72, 18);
                captionCx = f.x(468);
                captionY = f.y(280 + tall);
                captionPitch = 11;
                sheet = Rect.EMPTY;
                back = Rect.EMPTY;
            }
            case COMPACT -> {
                band = 11;
                formWell = f.r(34, 24, 140, 234);
                seal = true;
                sealCx = f.x(104f);
                sealCy = f.y(82f);
                sealScale = 0.75f;
                formCx = f.x(104);
                pctCy = f.y(122);
                towardY = f.y(134);
                raceY = f.y(147);
                alignY = f.y(158);
                descY = f.y(172);
                descPitch = 10;
                descLines = 3;
                descW = 130;
                ruleY = Float.NaN;
                // Integer.MIN_VALUE marks "not drawn" for int positions; dlRow and thRow test the
                // chip icon x against exactly this value, so keep the sentinel identical.
                awakenHeaderY = -0x80000000;
                dlIconX = f.x(40);
                dlIconY = f.y(212);
                dlNameX = f.x(62);
                dlNameY = f.y(213);
                dlSubY = f.y(223);
                thIconX = f.x(40);
                thIconY = f.y(234);
                thNameX = f.x(62);
                thNameY = f.y(239);
                // The hero chip in this frame has no sub line, only icon and name.
                thSubY = -0x80000000;
                circuitWell = f.r(178, 24, 140, 234);
                busX = f.x(192f);
                rowY0 = f.y(38);
                rowPitch = 36;
                rows = 5;
                busTop = f.y(52);
                busBottom = f.y(196);
                nodeDy = 14;
                nodeFull = false;
                boxX = f.x(202);
                boxDy = 1;
                boxW = 112;
                boxH = 33;
                nameX = f.x(206);
                nameDy = 4;
                nameW = 80;
                pctRight = f.x(312);
                barX = f.x(206);
                barDy = 15;
                barW = 106;
                barH = 3;
                summaries = false;
                // Written as 0x80000000, this is the same Integer.MIN_VALUE sentinel as
                // -0x80000000; summaries is false here, so it should never be used as a position.
                summaryDy = 0x80000000;
                summaryW = 0;
                chipDy = 22;

                treeButton = f.r(184, 226, 128, 18);
                // NaN marks the absence of a journey tree trunk; any comparison with it is false,
                // so callers need an explicit isNaN check.
                trunkX0 = Float.NaN;
                trunkY = Float.NaN;
                reqWell = f.r(322, 24, 144, 234);
                reqX = f.x(338);
                reqY0 = f.y(40);
                reqPitch = 26;
                reqRows = 5;
                statusCx = f.x(330);
                statusDy = 5;
                reqTextW = 120;
                reqPctRight = f.x(460);
                reqSubDy = 11;
                reqBarDy = 21;
                reqBarW = 122;
                reqPctOnSub = true;
                sageBox = f.r(328, 172, 132, 38);
                track = f.r(328, 218, 62, 16);
                evolve = f.r(394, 218, 66, 16);
                captionCx = f.x(394);
                captionY = f.y(240);
                captionPitch = 0;
                sheet = Rect.EMPTY;
                back = Rect.EMPTY;
            }
            default -> {
                // SURVIVAL: the requirements open in a sheet over the circuit well.
                band = 10;
                formWell = f.r(24, 20, 288, 30);
                seal = false;
                // The seal is off and its scale is 0 here, so this centre only matters if a caller
                // draws the seal regardless.
                sealCx = f.x(38f);
                sealCy = f.y(35f);
                sealScale = 0f;
                formCx = f.x(168);
                pctCy = f.y(24);
                towardY = f.y(36);
                raceY = f.y(24);
                alignY = -0x80000000;
                descY = -0x80000000;
                descPitch = 0;
                descLines = 0;
                descW = 0;
                ruleY = Float.NaN;
                awakenHeaderY = -0x80000000;
                // Only the icon x carries the sentinel; the other chip fields are zero and are
                // never read once dlRow or thRow returns EMPTY.
                dlIconX = -0x80000000;
                dlIconY = 0;
                dlNameX = 0;
                dlNameY = 0;
                dlSubY = 0;
                thIconX = -0x80000000;
                thIconY = 0;
                thNameX = 0;
                thNameY = 0;
                thSubY = 0;
                circuitWell = f.r(24, 54, 288, 164);
                busX = f.x(40f);
                rowY0 = f.y(66);
                rowPitch = 30;
                rows = 5;
                busTop = f.y(72);
                busBottom = f.y(212);
                nodeDy = 14;
                nodeFull = false;
                boxX = f.x(56);
                boxDy = 0;
                boxW = 252;
                boxH = 28;
                nameX = f.x(60);
                nameDy = 3;
                nameW = 180;
                pctRight = f.x(304);
                barX = f.x(60);
                barDy = 14;
                barW = 244;
                barH = 3;
                summaries = false;
                summaryDy = 0x80000000;
                summaryW = 0;
                chipDy = 20;
                // No journey tree button at this size.
                treeButton = Rect.EMPTY;
                trunkX0 = Float.NaN;
                trunkY = Float.NaN;
                sheet = f.r(24, 54, 288, 164);
                back = f.r(28, 57, 50, 14);
                // The requirements well and the over sheet are the same rect, which is also the
                // circuit well's area, so the sheet fully covers the graph.
                reqWell = sheet;
                reqX = f.x(44);
                reqY0 = f.y(76);
                reqPitch = 22;
                reqRows = 4;
                statusCx = f.x(35);
                statusDy = 5;
                reqTextW = 200;
                reqPctRight = f.x(304);
                reqSubDy = 10;
                reqBarDy = 19;
                reqBarW = 260;
                reqPctOnSub = false;
                sageBox = Rect.EMPTY;
                track = f.r(170, 199, 66, 16);
                evolve = f.r(240, 199, 66, 16);
                captionCx = f.x(100);
                captionY = f.y(203);
                captionPitch = 0;
            }
        }
    }

    /** Top y of the row for {@code row}; path cards override the metric rows. */
    public int rowTop(int row) {
        // With pathCards set, row indexes into that array and must be within its length; without
        // them the row is just rowY0 + rowPitch * row, e.g. row 2 in REGULAR is rowY0 + 84.
        return pathCards != null ? pathCards[row].y()
                : (rowY0 + rowPitch * row);
    }

    /** Node plate for {@code row} (kind ordinal). */
    public Rect rowBox(int row) {
        return pathCards != null ? pathCards[row]
                : new Rect(boxX, rowTop(row) + boxDy, boxW, boxH);
    }

    /** {@link #rowBox(int)} grown left past the bus: the whole clickable band. */
    public Rect rowHit(int row) {
        if (pathCards != null) return pathCards[row];
        // The hit band spans from 12px left of the bus to the plate's right edge and covers the
        // boxDy gap above the plate, so clicks on the node disc and the bus stub also select the
        // row.
        int left = (int) Math.floor(busX) - 12;
        return new Rect(left, rowTop(row), boxX + boxW - left, boxH + boxDy);
    }

    /** Top y of requirement line {@code line}, from {@code reqY0}. */
    public int reqTop(int line) {
        return reqY0 + reqPitch * line;
    }

    /** The demon-lord chip's hit rect; EMPTY where the layout has no chip. */
    public Rect dlRow() {
        // An override rect takes precedence over the computed one; otherwise the chip runs from
        // its icon to 6px inside the form well's right edge, 22px tall.
        return customDemonLord != null ? customDemonLord
                : (dlIconX == -0x80000000 ? Rect.EMPTY
                : new Rect(dlIconX, dlIconY, formWell.right() - 6 - dlIconX, 22));
    }

    public Rect thRow() {
        return customHero != null ? customHero : (thIconX == -0x80000000 ? Rect.EMPTY
                : new Rect(thIconX, thIconY, formWell.right() - 6 - thIconX, 22));
    }

    /** Non-null → click targets use these instead of the regular metric rows. */
    public Rect[] pathCards;
    public Rect pathTrack;
    /** Non-null → replaces the computed chip hit rects. */
    public Rect customDemonLord;
    public Rect customHero;
}
