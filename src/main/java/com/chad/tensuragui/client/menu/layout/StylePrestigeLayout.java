/*
 * Computes every rectangle and spacing value of the Prestige tab and stores it on the layout
 * object `t`, from `t.f`'s body area, its survival flag and `t.style`. `arrange` first cuts a
 * content area above the footer. It then places the well of seven section buttons and the mode
 * well that holds the cards. The choice depends on survival, on whether the style is round, on the
 * body width and on the style itself. From the mode well it derives the footer buttons, the
 * summary strip, the card and requirement metrics, and the lock list and detail panes. It finishes
 * with `overview`, which reads the card fields just set to lay out the focus block, the five
 * requirement tiles and the three information tiles.
 */
package com.chad.tensuragui.client.menu.layout;

import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.layout.Rect;

/**
 * Mode-aware Prestige geometry.
 */
public final class StylePrestigeLayout {
    private StylePrestigeLayout() {}
    private static final int SECTIONS = 7;
    private static final int REQUIREMENTS = 5;


    static void arrange(PrestigeTabLayout t) {
        Rect body = t.f.area(); boolean survival = t.f.survival();
        int footer = survival ? 20 : 22;
        // Keeps 7 px between the content and the footer buttons, which start at `body.bottom() -
        // footer`; for example, a survival body 240 high leaves content 240 - 20 - 7 = 213 high.
        Rect content = new Rect(body.x(), body.y(), body.w(), body.h() - footer - 7);
        Rect mode;
        if (survival) {
            /* Survival shares one well between the section buttons and the
             * content sheet. */
            t.sectionWell = content;
            // Round styles get the hexagonal sigil cluster; the others get a grid of one column
            // for CATALOGUE and two otherwise, with diagonal lean only for SLASH.
            t.styleSections = round(t.style) ? sigils(content)
                    : grid(content, t.style == InvUiStyle.CATALOGUE ? 1 : 2, SECTIONS, t.style == InvUiStyle.SLASH);
            mode = content;
        } else if (round(t.style) && body.w() >= 500) {
            t.sectionWell = new Rect(body.x(), body.y(), 208, content.h());
            t.styleSections = sigils(t.sectionWell);
            mode = new Rect(t.sectionWell.right() + 8, content.y(), content.w() - 216, content.h());
        } else {
            switch (t.style) {
                case CATALOGUE -> {
                    // The well is a third of the body width capped at 122, e.g. 100 for a 300 px
                    // body and 122 for a 400 px body.
                    int w = Math.min(122, body.w() / 3);
                    t.sectionWell = new Rect(content.x(), content.y(), w, content.h());
                    t.styleSections = grid(t.sectionWell, 1, SECTIONS, false);
                    mode = new Rect(t.sectionWell.right() + 8, content.y(), content.w() - w - 8,
                            content.h());
                }
                case ARMORY -> {
                    // A third of the body width clamped to 132..178, so a 360 px body gives 120,
                    // raised to 132.
                    int w = Math.min(178, Math.max(132, body.w() / 3));
                    t.sectionWell = new Rect(content.x(), content.y(), w, content.h());
                    t.styleSections = grid(t.sectionWell, 2, SECTIONS, false);
                    mode = new Rect(t.sectionWell.right() + 8, content.y(), content.w() - w - 8,
                            content.h());
                }
                case BORDER_BELT -> {
                    // Indices 0-3 fill the left column and 4-6 the right, with the mode well
                    // between them. The height fits four rows with three 7 px gaps and is capped
                    // at 43; content 190 high gives (190 - 21) / 4 = 42.
                    int w = Math.min(88, body.w() / 5);
                    t.sectionWell = content; t.styleSections = new Rect[SECTIONS];
                    int h = Math.min(43, (content.h() - 3 * 7) / 4);
                    for (int i = 0; i < SECTIONS; i++) {
                        int side = i < 4 ? 0 : 1, row = i < 4 ? i : i - 4;
                        t.styleSections[i] = new Rect(side == 0 ? content.x() : content.right() - w,
                                content.y() + row * (h + 7), w, h);
                    }
                    // Removes both side columns and a 7 px gap on each side.
                    mode = new Rect(content.x() + w + 7, content.y(), content.w() - 2 * w - 14, content.h());
                }
                case BUILDERS_DOCK -> {
                    // The section well sits along the bottom of the content and the mode well sits
                    // above it, separated by 7 px.
                    int h = body.w() < 480 ? 62 : 66;
                    t.sectionWell = new Rect(content.x(), content.bottom() - h, content.w(), h);
                    t.styleSections = grid(t.sectionWell, 4, SECTIONS, false);
                    mode = new Rect(content.x(), content.y(), content.w(), content.h() - h - 7);
                }
                case TREASURY_SHELVES -> {
                    // On wide bodies three columns give three rows, so the strip is 85 high;
                    // narrow bodies use four columns in two rows, 62 high.
                    int h = body.w() >= 480 ? 85 : 62;
                    t.sectionWell = new Rect(content.x(), content.y(), content.w(), h);
                    t.styleSections = grid(t.sectionWell, body.w() >= 480 ? 3 : 4, SECTIONS, false);
                    mode = new Rect(content.x(), t.sectionWell.bottom() + 7, content.w(),
                            content.h() - h - 7);
                }
                default -> {
                    int h = body.w() < 480 ? 62 : 66;
                    t.sectionWell = new Rect(content.x(), content.y(), content.w(), h);
                    t.styleSections = grid(t.sectionWell, 4, SECTIONS, t.style == InvUiStyle.SLASH);
                    mode = new Rect(content.x(), t.sectionWell.bottom() + 7, content.w(),
                            content.h() - h - 7);
                }
            }
        }
        t.secRows = 7;
        // The title width is the section width less 12 for tall buttons (height of at least 35) or
        // less 30 otherwise, with a floor of 20; a 60x30 button gives 30.
        t.secTitleW = Math.max(20, t.styleSections[0].w() - (t.styleSections[0].h() >= 35 ? 12 : 30));
        // The sheet and back button exist only in survival; otherwise they are `Rect.EMPTY`.
        t.band = 18; t.contentWell = mode; t.sheet = survival ? mode : Rect.EMPTY;
        t.back = survival ? new Rect(mode.x() + 4, mode.y() + 3, 45, 14) : Rect.EMPTY;

        int y = body.bottom() - footer;
        // Buttons take 43% and 29% of the width (floors 90 and 70), and the third fills the rest
        // after two 5 px gaps. A 400 px body gives 172, 116 and 400 - 293 - 5 = 102.
        int w1 = Math.max(90, (int) (body.w() * 0.43));
        int w2 = Math.max(70, (int) (body.w() * 0.29));
        t.button1 = new Rect(body.x(), y, w1, footer);
        t.button2 = new Rect(t.button1.right() + 5, y, w2, footer);
        t.button3 = new Rect(t.button2.right() + 5, y, body.right() - t.button2.right() - 5, footer);
        /* The summary strip is reserved only outside survival and only when
         * the content well is tall enough. */
        t.summary = !survival && mode.h() >= 190
                ? new Rect(mode.x() + 6, mode.bottom() - 20, mode.w() - 12, 16) : Rect.EMPTY;
        t.summaryBlock = false;

        t.cardX = mode.x() + 6;
        t.cardW = mode.w() - 12;
        t.cardY0 = mode.y() + 23;
        // Cards stop 5 px above the summary strip when there is one, else 6 px above the mode
        // well's bottom.
        t.cardsBottom = t.summary.isEmpty() ? mode.bottom() - 6 : t.summary.y() - 5;
        t.cardH = 30; t.cardGap = 5; t.cardLineH = 10;
        t.cGemDx = 5; t.cGemDy = 8; t.cGemSize = 8; t.cTitleDx = 22; t.cTitleDy = 4;
        // The progress bar is a quarter of the card width, clamped to 42..80.
        t.cRightDx = t.cardW - 6; t.cDescDy = 16; t.cBarW = Math.min(80, Math.max(42, t.cardW / 4));
        t.cBarH = 3; t.cBarDy = 19;
        t.raceCols = t.cardW >= 330 ? 3 : 2; t.raceHeadH = 16; t.raceGridH = 16;

        t.reqY0 = t.cardY0; t.reqPitch = 24; t.reqIconCx = t.cardX + 8;
        t.reqLabelX = t.cardX + 20; t.reqValueRight = mode.right() - 9;
        // Information rows begin below the five requirement rows, 5 * 24 = 120 px under `reqY0`.
        t.infoPitch = 13; t.infoY0 = t.reqY0 + REQUIREMENTS * t.reqPitch;

        int listW = Math.max(76, (t.cardW - 7) / 2);
        // Outside survival the list starts 20 px lower to leave room for the search box at
        // `cardY0`.
        int listY = t.cardY0 + (survival ? 1 : 20);
        t.lockSearch = new Rect(survival ? mode.right() - Math.min(132, t.cardW / 2) - 6 : t.cardX,
                survival ? mode.y() + 3 : t.cardY0,
                Math.min(150, Math.max(90, listW)), 14);
        // In survival the search box sits at the top right of the sheet, level with the back
        // button at `mode.y() + 3`. Its width is half the card width, capped at 132.
        if (survival) t.lockSearch = new Rect(mode.right() - Math.min(132, t.cardW / 2) - 6, mode.y() + 3,
                Math.min(132, t.cardW / 2), 14);
        t.lockList = new Rect(t.cardX, listY, listW, t.cardsBottom - listY);
        t.lockDetail = new Rect(t.lockList.right() + 7, listY, t.cardW - listW - 7,
                t.cardsBottom - listY);
        // Integer division gives whole rows only; a list 150 high holds 9 rows.
        t.lockRowH = 16; t.lockRows = t.lockList.h() / t.lockRowH;
        t.slotSize = t.lockDetail.w() < 140 ? 14 : 18;
        // Must run after the card fields above are set, because it reads `cardX`, `cardY0`,
        // `cardW` and `cardsBottom`.
        overview(t);
    }

    private static boolean round(InvUiStyle style) {
        return style == InvUiStyle.ORB_FAN || style == InvUiStyle.ASTRAL_MAP
                || style == InvUiStyle.MAGIC_CIRCLE;
    }

    /**
     * Places seven equal cells in a hexagon around the area's centre: index 0 in the middle, then
     * left, upper left, upper right, right, lower right and lower left. An area of 208x200 gives
     * 64x44 cells with `dx = 69` and `dy = 51`.
     */
    private static Rect[] sigils(Rect area) {
        int w = Math.min(64, (area.w() - 12) / 3);
        int h = Math.min(44, (area.h() - 20) / 3);
        int cx = area.centerX(), cy = area.centerY(), dx = w + 5, dy = h + 7;
        int[][] p = {{0, 0}, {-dx, 0}, {-dx / 2, -dy}, {dx / 2, -dy},
                {dx, 0}, {dx / 2, dy}, {-dx / 2, dy}};
        Rect[] out = new Rect[p.length];
        for (int i = 0; i < out.length; i++) out[i] = new Rect(cx + p[i][0] - w / 2,
                cy + p[i][1] - h / 2, w, h);
        return out;
    }

    private static Rect[] grid(Rect area, int cols, int count, boolean diagonal) {
        // Rows round up, so 7 sections in 2 columns take 4 rows and the last row is partly empty.
        int rows = (count + cols - 1) / cols, lean = diagonal ? 4 : 0;
        // With lean, each row moves right by 4 px per row below it, so the bottom row is flush
        // left; the width shrinks by `(rows - 1) * lean` so the top row still fits inside the 4 px
        // inset.
        int w = (area.w() - 8 - (cols - 1) * 5 - (rows - 1) * lean) / cols;
        int h = Math.min(44, (area.h() - 8 - (rows - 1) * 5) / rows);
        Rect[] out = new Rect[count];
        for (int i = 0; i < count; i++) {
            out[i] = new Rect(area.x() + 4 + (i % cols) * (w + 5) + (rows - 1 - i / cols) * lean,
                    area.y() + 4 + (i / cols) * (h + 5), w, h);
        }
        return out;
    }

    private static void overview(PrestigeTabLayout t) {
        Rect area = new Rect(t.cardX, t.cardY0, t.cardW, t.cardsBottom - t.cardY0);
        /* The first focus block is the selected soul/detail surface; it grows
         * with the available card area. */
        int focusH = area.h() >= 185 ? 56 : area.h() >= 160 ? 42
                : area.h() >= 130 ? 38 : 32;
        int footerH = area.h() >= 185 ? 18 : 12;
        t.soulFocus = new Rect(area.x(), area.y(), area.w(), focusH);
        // Three columns need at least 360 px and give two rows of tiles; otherwise two columns
        // give three rows.
        int cols = area.w() >= 360 ? 3 : 2;
        int rows = (REQUIREMENTS + cols - 1) / cols;
        int y = t.soulFocus.bottom() + 5;
        // Tile height fills the space between the focus block and the information footer,
        // including the 5 px gaps, capped at 40.
        int h = Math.min(40, (area.bottom() - footerH - 5 - y - (rows - 1) * 5) / rows);
        int w = (area.w() - (cols - 1) * 5) / cols;
        t.styleRequirements = new Rect[REQUIREMENTS];
        for (int i = 0; i < REQUIREMENTS; i++) {
            t.styleRequirements[i] = new Rect(area.x() + (i % cols) * (w + 5),
                    y + (i / cols) * (h + 5), w, h);
        }
        t.styleInformation = new Rect[3];
        // The three information tiles share the width with two 4 px gaps and sit flush on the card
        // area's bottom.
        int cw = (area.w() - 8) / 3;
        for (int i = 0; i < 3; i++) {
            t.styleInformation[i] = new Rect(area.x() + i * (cw + 4), area.bottom() - footerH,
                    cw, footerH);
        }
    }
}
